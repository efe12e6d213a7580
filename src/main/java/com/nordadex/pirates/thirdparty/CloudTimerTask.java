/*
 * A timer task that calls abortSync on its owner each time it fires, on the Timer's own thread.
 */
package com.nordadex.pirates.thirdparty;

import java.util.TimerTask;

class CloudTimerTask extends TimerTask{
	
	final CloudStateManager owner;
	
	CloudTimerTask(CloudStateManager owner) {
		this.owner = owner;
	}

	@Override
	public void run(){
		owner.abortSync();
   }
}
