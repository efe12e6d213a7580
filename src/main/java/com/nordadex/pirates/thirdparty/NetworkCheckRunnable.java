package com.nordadex.pirates.thirdparty;

import android.app.Activity;

class NetworkCheckRunnable implements Runnable {
	
	final NetworkManager owner;
	private final ValueHolder callback;
	
	NetworkCheckRunnable(NetworkManager aNetworkManager, ValueHolder aCallback) {
		owner = aNetworkManager;
		callback = aCallback;
	}

	@Override
	public void run() {
		NetworkManager.log("check network");

		// The check short-circuits, so the HTTP check runs only when the ping fails.
		boolean isOnline = (owner.pingHost("google.com") || owner.isReachable("http://www.google.com"));

		((Activity) owner.context).runOnUiThread(new DismissDialogRunnable(this));

		// The dismissal is posted first, so the UI thread closes the dialog before the callback
		// runs.
		if (isOnline) {
			NetworkManager.log("call success");
			if (callback != null) {
				try {
					((Activity) owner.context).runOnUiThread(new SuccessCallbackRunnable(this, callback));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			NetworkManager.log("failed");
			if (callback != null) {
				try {
					((Activity) owner.context).runOnUiThread(new FailureCallbackRunnable(this, callback));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
