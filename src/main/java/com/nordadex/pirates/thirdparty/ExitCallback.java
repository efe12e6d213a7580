/*
 * Confirms the forced dialog shown for expansion download state 5656. onLoad finishes the activity
 * and then kills the process; onUnload does nothing.
 */
package com.nordadex.pirates.thirdparty;

class ExitCallback extends ValueHolder {
	
	final ExpansionDownloaderClient owner;
	
	ExitCallback(ExpansionDownloaderClient owner) {
		this.owner = owner;
	}
	
	@Override
	public void onLoad() {
		owner.owner.activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public void onUnload() {
		// unused
	}
	
}
