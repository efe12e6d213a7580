/*
 * Runs the failure branch of a network check, the ValueHolder's onUnload, once
 * NetworkCheckRunnable posts it to the UI thread.
 */
package com.nordadex.pirates.thirdparty;

class FailureCallbackRunnable implements Runnable {
	
	final NetworkCheckRunnable owner;
	private final ValueHolder callback;
	
	FailureCallbackRunnable(NetworkCheckRunnable owner, ValueHolder callback) {
		this.owner = owner;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		callback.onUnload();
	}

}
