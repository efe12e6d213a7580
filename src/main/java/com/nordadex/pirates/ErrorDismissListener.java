package com.nordadex.pirates;

import android.content.DialogInterface;

/**
 * Handle press on "OK" button on error dialog
 */
class ErrorDismissListener implements DialogInterface.OnClickListener {
	final ErrorDialogRunnable owner;

	ErrorDismissListener(final ErrorDialogRunnable errorDialogRunnable) {
		owner = errorDialogRunnable;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only closes the dialog; no other action on OK.
		dialog.dismiss();
	}

}
