/*
 * Runs the success branch of a network check, the ValueHolder's onLoad, once NetworkCheckRunnable
 * posts it to the UI thread.
 */
package com.nordadex.pirates.thirdparty;

class SuccessCallbackRunnable implements Runnable {
	
	final NetworkCheckRunnable owner;
	private final ValueHolder callback;
	
	SuccessCallbackRunnable(NetworkCheckRunnable owner, ValueHolder callback) {
		this.owner = owner;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		callback.onLoad();
	}

}
