package com.nordadex.pirates;

import android.app.AlertDialog;

/**
 * Shows a dialog with the given title and message
 */
class MessageDialogRunnable implements Runnable {
	/**
	 * String with title
	 */
	private final String title;
	/**
	 * String with content
	 */
	private final String message;
	/**
	 * Pirates instance
	 */
	final GoPirates game;

	/**
	 * Constructor
	 * 
	 * @param pirateInstance
	 *            Pirates instance
	 * @param titleString
	 *            Title for dialog
	 * @param contentString
	 *            Content for dialog
	 */
	MessageDialogRunnable(final GoPirates pirateInstance,
			final String titleString, final String contentString) {
		game = pirateInstance;
		title = titleString;
		message = contentString;
	}

	@Override
	public void run() {
		// Any failure building or showing the dialog is only logged.
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(game);
			builder.setTitle(title);
			builder.setMessage(message);
			// The only button is OK, in the negative slot; it just dismisses.
			builder.setNegativeButton(game.getString(R.string.ok),
					new MessageDismissListener(this));
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
