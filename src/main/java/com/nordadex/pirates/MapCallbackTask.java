package com.nordadex.pirates;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback that posts the map dialog, or warns when the user declines
 */
class MapCallbackTask extends com.nordadex.pirates.thirdparty.ValueHolder {
	/**
	 * Pirates instance
	 */
	final GoPirates game;
	/**
	 * Json object with additional information
	 */
	private final JSONObject mapInfo;

	/**
	 * Constructor
	 * 
	 * @param pirateInstance
	 *            Pirates instance
	 * @param json
	 *            Additional data
	 */
	MapCallbackTask(final GoPirates pirateInstance, final JSONObject json) {
		game = pirateInstance;
		mapInfo = json;
	}

	/**
	 * User pressed YES button
	 */
	@Override
	public void onLoad() {
		try {
			// A missing or non-integer "mapNum" throws, and the catch posts map 1 instead, so the
			// dialog is always posted.
			int number = mapInfo.getInt("mapNum");
			com.nordadex.pirates.thirdparty.FacebookManager
					.getInstance()
					.completedLevelPost(game,
							com.nordadex.pirates.thirdparty.FacebookManager.PostType.POST_TYPE_DIALOG,
							number);
		} catch (final JSONException e) {
			// Falls back to map 1 so a malformed payload still opens a dialog.
			com.nordadex.pirates.thirdparty.FacebookManager
					.getInstance()
					.completedLevelPost(game,
							com.nordadex.pirates.thirdparty.FacebookManager.PostType.POST_TYPE_DIALOG,
							1);
			e.printStackTrace();
		}
	}

	/**
	 * User press NO button
	 */
	@Override
	public void onUnload() {
		try {
			// Builds the Title/Content pair that showDialogWarning expects.
			final JSONObject json = new JSONObject();

			json.put("Title", game.getString(R.string.error));
			json.put("Content", game.getString(R.string.disconnect,
					game.getString(R.string.use_facebook)));

			// Any failure building the strings or json is only logged, so declining may show
			// nothing.
			game.showDialogWarning(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
