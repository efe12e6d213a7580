package com.nordadex.pirates;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Listener of any key that could be pressed on the window
 */
class KeyCancelListener implements DialogInterface.OnKeyListener {
	/**
	 * callback to be invoked when key is pressed
	 */
	private final com.nordadex.pirates.thirdparty.ValueHolder callback;
	/**
	 * Owner of this object
	 */
	final YesNoDialogRunnable owner;

	/**
	 * Constructor
	 * 
	 * @param owner
	 *            Object that created this one
	 * @param callback
	 *            callback to handle press on back key
	 */
	KeyCancelListener(final YesNoDialogRunnable owner,
			com.nordadex.pirates.thirdparty.ValueHolder callback) {
		this.callback = callback;
		this.owner = owner;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		owner.game.print("keycode = " + keyCode);
		boolean state = false;
		// Only the back key is consumed; other keys return false so the dialog handles them
		// normally.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back runs the back key's own callback, whose onLoad is the back action; a null
			// callback throws here.
			callback.onLoad();
			dialog.dismiss();
			state = true;
		}
		return state;
	}
}
