package com.nordadex.pirates;

import android.content.DialogInterface;

/**
 * Dialog click listener to handle "OK" button on warning dialog
 */
class MessageDismissListener implements DialogInterface.OnClickListener {
	/**
	 * Reference to the creating runnable, not used in onClick.
	 */
	final MessageDialogRunnable owner;

	MessageDismissListener(MessageDialogRunnable messageDialogRunnable) {
		owner = messageDialogRunnable;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// OK only closes the dialog.
		dialog.dismiss();
	}

}
