/*
 * Shows the checking-internet progress dialog on the UI thread and stores it in checkingDialog, so
 * DismissDialogRunnable can close it. Errors while showing are printed and ignored.
 */
package com.nordadex.pirates.thirdparty;

import android.app.ProgressDialog;

import com.nordadex.pirates.R;

class ShowCheckingDialogRunnable implements Runnable {
	
	final NetworkManager owner;
	
	ShowCheckingDialogRunnable(NetworkManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		try {
			owner.checkingDialog = ProgressDialog.show(owner.context, owner.context.getString(R.string.checking_internet), owner.context.getString(R.string.loading));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
