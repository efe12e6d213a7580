/*
 * Stand-in for Google Analytics v3's tracker: each hit sent is kept (with the tracker's set
 * fields and its tracking id) in Tracker.hits and printed instead of going to Google.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {

	/** Every hit sent by any tracker, oldest first. */
	public static final List<Map<String, String>> hits = new CopyOnWriteArrayList<Map<String, String>>();

	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker(String trackingId) {
		fields.put("&tid", trackingId);
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(fields);
		sent.putAll(hit);
		hits.add(sent);
		System.out.println("analytics: " + new TreeMap<String, String>(sent));
	}
}
