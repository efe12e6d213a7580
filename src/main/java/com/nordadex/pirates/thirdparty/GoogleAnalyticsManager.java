/*
 * Sends Google Analytics events through a tracker built from the application-wide context and the
 * tracking id string resource, and forwards activity start and stop calls to EasyTracker.
 */
package com.nordadex.pirates.thirdparty;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nordadex.pirates.GoPiratesApplication;
import com.nordadex.pirates.R;

public class GoogleAnalyticsManager {

    private static GoogleAnalyticsManager instance;
    private Context context;
    private Tracker tracker;

    public static GoogleAnalyticsManager getInstance() {
        if (instance == null)
            return new GoogleAnalyticsManager();
        else
            return instance;
    }

    /**
     * GoPiratesApplication.instance has to be set before this runs, since the tracking id is read
     * through it.
     */
    private GoogleAnalyticsManager() {
        this.context = GoPiratesApplication.instance;
        tracker = GoogleAnalytics.getInstance(context).getTracker(
                context.getString(R.string.ga_trackingId));

    }

    public void send(String category, String action, String label, Long value) {
        tracker.send(MapBuilder.createEvent(category, action, label, value).build());

    }

    /**
     * Call onStart and onStop in pairs for the same activity so EasyTracker sees matching start
     * and stop events.
     */
    public void onStart(Activity ac) {
        EasyTracker.getInstance(context).activityStart(ac);
    }

    public void onStop(Activity ac) {
        EasyTracker.getInstance(context).activityStop(ac);
    }
}
