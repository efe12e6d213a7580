package com.melnovio.tracking.api.transport;

import android.content.Context;

import java.util.Vector;

import com.melnovio.tracking.core.util.Logger;
import com.melnovio.tracking.core.util.SdkPreferences;

/**
 * Persisted queue of event urls waiting to be sent.
 * 
 * 
 */
public class EventQueue {
	private Vector<String> events;
	private ConversionUrlBuilder urlBuilder;
	private SdkPreferences storage;
	private Context context;

	public EventQueue(SdkPreferences storage, Context context) {
		this.storage = storage;
		this.context = context;
		this.urlBuilder = new ConversionUrlBuilder(this.storage, this.context);
		events = storage.getStringList("TMPersistedURLS");

		// events stored by another sdk version are dropped
		for (String url : events) {
			// One event lacking this version marker drops the whole persisted queue.
			if (!url.contains("SDKVersion=1.6.3")) {
				this.clear();
				Logger.verbose("Found old events, discarding them.");
				break;
			}
		}
	}

	/**
	 * saves referrer data, which will be added to the next app start event
	 * 
	 * @param broadCastData
	 *            the referrer data to save
	 */
	public void saveReferrer(String broadCastData) {

		// A later call overwrites earlier referrer data; it is never removed here after use.
		storage.putString("TMStoredReferrrerData", broadCastData);
		Logger.info("Saving broadcast data. Will be added to the next app start event");
	}

	/**
	 * Add an app start event to the queue, use the last saved referrer
	 * data.
	 */
	public void addAppStartEvent() {
		synchronized (this) {
			String url;
			String referralData = storage.getString("TMStoredReferrrerData");
			// Without referrer data the install url is built, otherwise the load url carrying that
			// data.
			if (referralData == null || referralData.equals("")) {
				Logger.info("Creating app start event.");
				url = urlBuilder.buildInstallUrl();
			} else {
				Logger.info("Creating app start event with referral data.");
				url = urlBuilder.buildAppLoadUrl(referralData);

			}

			addEvent(url);
		}
	}

	public void addCustomEvent(String eventName, int eventAmount,
			String orderId) {
		synchronized (this) {
			String url = urlBuilder.buildActionUrl(eventName, eventAmount, orderId);
			addEvent(url);
			Logger.info("Creating custom event " + eventName + " with value "
					+ eventAmount + " and sub id " + orderId);
		}
	}

	/**
	 * Returns null when the index is past the end, including on an empty queue.
	 */
	public String getEvent(int sequence) {
		String ret = null;
		if (sequence < this.size()) {
			ret = events.elementAt(sequence);
		}

		return ret;
	}

	/**
	 * Remove an event from the list, after the event was successfully send.
	 */
	public void removeEvent(String event) {
		// Removes the first equal string only, so a duplicate event url stays queued.
		if (events.contains(event)) {
			synchronized (this) {
				Logger.verbose("Deleting event: " + event);
				events.remove(event);
				persist();
			}
		} else {
			Logger.verbose("Event to delete not found.");
		}
	}

	public int size() {
		return events.size();
	}

	public boolean isFull() {
		// The cap is 50 events; further events are dropped, not queued.
		return (events.size() >= 50);
	}

	public void clear() {
		events.clear();
		persist();
	}

	private void addEvent(String url) {
		synchronized (this) {
			if (!isFull()) {
				events.add(url);
				persist();
			} else {
				Logger.warn("Discarding Event, queue has max 50 events and is full.");
			}
		}
	}

	private void persist() {
		Logger.info("Currently " + this.size() + " Events in the Queue");
		// Every change rewrites the whole list to storage.
		storage.putStringList("TMPersistedURLS", events);
	}

}
