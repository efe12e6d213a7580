package com.melnovio.tracking.api.transport;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.melnovio.tracking.core.util.Logger;
import com.melnovio.tracking.core.util.SdkPreferences;

/**
 * Sends queued events one after another on a handler thread.
 * 
 * 
 */
public class EventDispatcher implements EventSendCallback {

	private HandlerThread thread;
	private Handler handler;
	private EventQueue queue;
	/**
	 * Counts failures only while the queue is full; persisted so the count survives restarts.
	 */
	private int failedUrlsInARow;
	private volatile boolean sending;
	private Context context;
	private SdkPreferences storage;

	public EventDispatcher(SdkPreferences storage, Context context) {
		this.storage = storage;
		this.context = context;
		queue = new EventQueue(storage, this.context);
		// check if we currently have no place for more events in the Queue
		if (queue.isFull()) {
			try {
				String failedUrlsinaRowString = this.storage
						.getString("TMFailedUrlsInARow");
				// check if something is stored for the key
				if (failedUrlsinaRowString != null) {
					failedUrlsInARow = Integer
							.valueOf(failedUrlsinaRowString);
				} else {
					setFailedCount(0);
				}
			} catch (NumberFormatException e) {
				setFailedCount(0);
			}
		} else {
			setFailedCount(0);
		}

		// setup handler thread for sending events, not on UI thread!
		sending = false;
		thread = new HandlerThread("TMTandlerThread");
		// Daemon, so it does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
		handler = new Handler(thread.getLooper());

		sendNextEvent();
	}

	/**
	 * Add an appstart event to the queue and start sending.
	 * 
	 */
	public void trackAppStart() {
		queue.addAppStartEvent();
		sendNextEvent();
	}

	public void saveReferrer(String broadCastData) {
		queue.saveReferrer(broadCastData);
	}

	/**
	 * Tracks a custom event to a goal
	 * 
	 * @param eventId
	 *            the id where to send the event and track it
	 * @param eventValue
	 *            the value of the event
	 * @param subId
	 *            used to differentiate the same action
	 */
	public void trackCustomEvent(String eventId, int eventValue, String subId) {
		queue.addCustomEvent(eventId, eventValue, subId);
		sendNextEvent();
	}

	/**
	 * used to get the next event scheduled and started to send
	 */
	private synchronized void sendNextEvent() {
		// Only one send is in flight; the head of the queue is sent first and removed after
		// success.
		if (!sending && queue.size() > 0) {
			sending = true;
			handler.post(new EventSender(queue.getEvent(0), this, storage));
		}
	}

	private void setFailedCount(int failedCount) {
		failedUrlsInARow = failedCount;
		storage.putString("TMFailedUrlsInARow",
				String.valueOf(failedUrlsInARow));
	}

	/**
	 * Handles the result of a sending attempt.
	 * 
	 * @param sender
	 *            the sender, posted again for a retry
	 * @param tmURL
	 *            the event that was sent
	 * @param errorCode
	 *            the callback error code
	 */
	@Override
	public void onEventSent(EventSender sender, String tmURL, int errorCode) {
		switch (errorCode) {
		case 0:
			Logger.info("Done Sending");
			storage.logTrackingEvent(tmURL,
					"Appstart event tracked successfully.",
					"Custom event tracked successfully.");
			queue.removeEvent(tmURL);
			setFailedCount(0);
			// Cleared only here: while a retry is pending, the head event stays in flight.
			sending = false;
			sendNextEvent();
			break;
		case 100:
			storage.logTrackingEvent(tmURL,
					"Appstart event not tracked will retry in 5 minutes.",
					"Custom event not tracked will retry in 5 minutes.");

			// 100 and 200 and unknown codes repost the same sender after 300000 ms, five minutes.
			handler.postDelayed(sender, 300000L);
			break;
		case 200:
			Logger.error("No host reachable at the moment. Maybe device offline? Will retry in 5 minutes.");
			handler.postDelayed(sender, 300000L);
			break;
		case 1000:
			// version not supported anymore: stop the sdk
			synchronized (this) {
				storage.disableSdk();
				queue.clear();
				failedUrlsInARow = 0;
				// After this the handler is null; sending stays set, so no later event is posted
				// to it.
				handler = null;
				thread.getLooper().quit();
			}

			break;
		default:
			handler.postDelayed(sender, 300000L);
			break;
		}

		// After 50 failures in a row with a full queue, all events are dropped and pending retries
		// cancelled.
		if (errorCode != 0 && queue.isFull()) {
			setFailedCount(failedUrlsInARow + 1);
			if (failedUrlsInARow == 50) {
				queue.clear();
				setFailedCount(0);
				handler.removeCallbacksAndMessages(null);
				sending = false;
				Logger.error("Due to permanently failing attempts to send events flushing all events, giving up on them.");
			}
		}
	}
}
