package com.nordadex.pirates;

import android.app.AlertDialog;

import org.json.JSONObject;

/**
 * Class to receive warning dialog json, create dialog and show view
 */
class ErrorDialogRunnable implements Runnable {
	/**
	 * Container for json with content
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
	 * @param jsonObject
	 *            json with error content
	 */
	ErrorDialogRunnable(final GoPirates pirateInstance,
			final JSONObject jsonObject) {
		game = pirateInstance;
		payload = jsonObject;
	}

	@Override
	public void run() {
		try {
			// Both "Title" and "Content" are required; a missing key throws and no dialog is
			// shown.
			final String title = payload.getString("Title");
			final String message = payload.getString("Content");

			final AlertDialog.Builder builder = new AlertDialog.Builder(game);
			builder.setTitle(title);
			builder.setMessage(message);
			// A single OK button, placed in the negative slot.
			builder.setNegativeButton(game.getString(R.string.ok),
					new ErrorDismissListener(this));
			// Must run on the UI thread since it builds and shows a dialog.
			builder.show();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
