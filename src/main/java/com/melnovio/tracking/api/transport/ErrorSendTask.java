/*
 * Runnable that calls the reporter's sendRequest on the thread that runs it.
 */
package com.melnovio.tracking.api.transport;

class ErrorSendTask implements Runnable{

	final ErrorReporter owner;
	
	ErrorSendTask(ErrorReporter owner){
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.sendRequest();
	}

}
