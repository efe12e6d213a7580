/*
 * Stand-in for Google Analytics v3's EasyTracker: the tracker of the app's ga_trackingId string;
 * an activity start sends a screen view of the activity, as automatic activity tracking does.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EasyTracker extends Tracker {

	private static EasyTracker instance;

	/** The activities between their start and stop. */
	public static final Set<String> running = ConcurrentHashMap.newKeySet();

	private EasyTracker(String trackingId) {
		super(trackingId);
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			int id = context.getResources().getIdentifier("ga_trackingId", "string", context.getPackageName());
			instance = new EasyTracker(id == 0 ? "" : context.getString(id));
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		running.add(activity.getClass().getName());
		send(MapBuilder.createAppView().set("&cd", activity.getClass().getName()).build());
	}

	public void activityStop(Activity activity) {
		running.remove(activity.getClass().getName());
	}
}
