package com.nordadex.pirates;

import android.app.AlertDialog;

/**
 * Runnable that is responsible for yes/no warning dialogs
 */
class YesNoDialogRunnable implements Runnable {
	/**
	 * Title for warning dialog
	 */
	private final String title;
	/**
	 * Content for warning dialog
	 */
	private final String message;

	/**
	 * Callback that is invoked when the back key is pressed on the warning
	 * window
	 */
	private final com.nordadex.pirates.thirdparty.ValueHolder keyCallback;

	/**
	 * Callback that is to be invoked when user presses yes/no on this warning
	 */
	private final com.nordadex.pirates.thirdparty.ValueHolder yesCallback;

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
	 *            Title for window
	 * @param contentString
	 *            Content for window
	 * @param yes
	 *            Callback to handle press on Yes/No button
	 * @param key
	 *            Callback to handle press on back key
	 */
	YesNoDialogRunnable(final GoPirates pirateInstance,
			final String titleString, final String contentString,
			com.nordadex.pirates.thirdparty.ValueHolder yes,
			com.nordadex.pirates.thirdparty.ValueHolder key) {
		game = pirateInstance;
		title = titleString;
		message = contentString;
		yesCallback = yes;
		keyCallback = key;
	}

	@Override
	public void run() {
		// Only one yes/no dialog is kept; a visible previous one is closed before replacing it.
		if (GoPirates.dialogCallBack != null
				&& GoPirates.dialogCallBack.isShowing()) {
			GoPirates.dialogCallBack.dismiss();
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(game);
		builder.setTitle(title);
		builder.setMessage(message);
		// Yes uses the negative slot and No the neutral slot, so their on-screen order follows
		// those slots.
		builder.setNegativeButton(game.getString(R.string.yes),
				new YesClickListener(this, yesCallback));
		builder.setNeutralButton(game.getString(R.string.no),
				new NoClickListener(this, yesCallback));
		// Stored in the shared static so the next dialog can close this one.
		GoPirates.dialogCallBack = builder.create();
		GoPirates.dialogCallBack.show();
		// Set after show; the back key runs keyCallback, which must not be null.
		GoPirates.dialogCallBack.setOnKeyListener(new KeyCancelListener(this, keyCallback));
	}
}
