/*
 * Posted to the UI thread after each network check to close the checking dialog if one was shown.
 * Exceptions from dismiss are printed and ignored.
 */
package com.nordadex.pirates.thirdparty;

class DismissDialogRunnable implements Runnable {
	
	final NetworkCheckRunnable owner;
	
	DismissDialogRunnable(NetworkCheckRunnable owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		try {
			if (owner.owner.checkingDialog != null) {
				owner.owner.checkingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
