package com.melnovio.tracking.api.transport;

/**
 * Interface to implement for receiving info about sent events.
 * 
 */
public interface EventSendCallback {

	/**
	 * Will be called when an event was sent, together with the result code
	 * of the attempt.
	 * 
	 * @param sender
	 *            sender who sent the event
	 * @param tmURL
	 *            Url which was processed.
	 * @param errorCode
	 *            result code of the sending attempt
	 */
	public void onEventSent(EventSender sender, String tmURL, int errorCode);

}
