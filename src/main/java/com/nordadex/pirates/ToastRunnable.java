package com.nordadex.pirates;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Runnable that reads text from a json object and shows it in a toast window
 */
class ToastRunnable implements Runnable {
	/**
	 * Container for json with text information
	 */
	private final JSONObject payload;
	/**
	 * Pirates instance
	 */
	final GoPirates game;

	/**
	 * Constructor
	 * 
	 * @param pirateInstance
	 *            Pirates instance
	 * @param jsonObj
	 *            json with text info
	 */
	ToastRunnable(final GoPirates pirateInstance, final JSONObject jsonObj) {
		game = pirateInstance;
		payload = jsonObj;
	}

	@Override
	public void run() {
		try {
			// A missing "Content" key throws and no toast is shown.
			String content = payload.getString("Content");
			Toast.makeText(game, content, Toast.LENGTH_LONG).show();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
