package com.nordadex.pirates;

import android.content.DialogInterface;

/**
 * Handle press on NO button on warning dialogs
 */
class NoClickListener implements DialogInterface.OnClickListener {
	/**
	 * Callback to invoke
	 */
	private final com.nordadex.pirates.thirdparty.ValueHolder callback;
	/**
	 * Object that created this object
	 */
	final YesNoDialogRunnable owner;

	/**
	 * Constructor
	 * 
	 * @param owner
	 *            owner of this object
	 * @param callback
	 *            callback
	 */
	NoClickListener(final YesNoDialogRunnable owner,
			final com.nordadex.pirates.thirdparty.ValueHolder callback) {
		this.callback = callback;
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.game.print("on no");

		if (callback != null) {
			// Unlike Yes, this leaves GoPirates.dialogCallBack pointing at the dismissed dialog.
			callback.onUnload();
		}
		dialog.dismiss();
	}
}
