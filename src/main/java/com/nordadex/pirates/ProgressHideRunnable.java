package com.nordadex.pirates;

import android.app.ProgressDialog;

/**
 * Hide progress message
 */
class ProgressHideRunnable implements Runnable {
	/**
	 * Progress message window
	 */
	private final ProgressDialog progress;
	/**
	 * Pirates instance
	 */
	final GoPirates game;

	/**
	 * Constructor
	 * 
	 * @param pirateInstance
	 *            Pirates instance
	 * @param dialog
	 *            Progress message window
	 */
	ProgressHideRunnable(final GoPirates pirateInstance,
			final ProgressDialog dialog) {
		game = pirateInstance;
		progress = dialog;
	}

	@Override
	public void run() {
		// A null dialog is ignored.
		if (progress != null) {
			progress.dismiss();
		}
	}
}
