/*
 * Stand-in for Google Analytics v3's MapBuilder: builds hit maps with Measurement Protocol keys.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> map = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
				.set("&el", label).set("&ev", value);
	}

	public static MapBuilder createTransaction(String transactionId, String affiliation,
			Double revenue, Double tax, Double shipping, String currencyCode) {
		return new MapBuilder().set("&t", "transaction").set("&ti", transactionId)
				.set("&ta", affiliation).set("&tr", revenue).set("&tt", tax).set("&ts", shipping)
				.set("&cu", currencyCode);
	}

	public static MapBuilder createItem(String transactionId, String name, String sku,
			String category, Double price, Long quantity, String currencyCode) {
		return new MapBuilder().set("&t", "item").set("&ti", transactionId).set("&in", name)
				.set("&ic", sku).set("&iv", category).set("&ip", price).set("&iq", quantity)
				.set("&cu", currencyCode);
	}

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	/** A null value leaves the field out. */
	public MapBuilder set(String key, Object value) {
		if (value != null) {
			map.put(key, String.valueOf(value));
		}
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
