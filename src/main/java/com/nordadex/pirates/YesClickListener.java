package com.nordadex.pirates;

import android.content.DialogInterface;

/**
 * handle event when user pressed YES button
 */
class YesClickListener implements DialogInterface.OnClickListener {
	/**
	 * Callback to invoke
	 */
	private final com.nordadex.pirates.thirdparty.ValueHolder callback;
	/**
	 * Runnable that created and ran this window
	 */
	final YesNoDialogRunnable owner;

	/**
	 * Constructor
	 * 
	 * @param owner
	 *            owner of this object
	 * @param callback
	 *            callback to invoke
	 */
	YesClickListener(final YesNoDialogRunnable owner,
			final com.nordadex.pirates.thirdparty.ValueHolder callback) {
		this.callback = callback;
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.game.print("on yes");
		if (callback != null) {
			// onLoad runs before the dialog closes; a null callback just dismisses.
			callback.onLoad();
		}
		dialog.dismiss();
		// Clears the shared reference so the next run finds no dialog to close.
		GoPirates.dialogCallBack = null;
	}
}
