/*
 * Sends analytics hits through the com.google.analytics.tracking.android library. Custom events
 * and in-app purchases go through one Tracker that the constructor builds from the application
 * context. Screen views and activity stops go through the EasyTracker of the given activity.
 * Logging happens only when GoPirates.ENABLE_LOG is set.
 */
package com.nordadex.pirates.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nordadex.pirates.GoPirates;
import com.nordadex.pirates.GoPiratesApplication;

public class AnalyticsTracker {

	private static AnalyticsTracker instance;
	private Context context;
	
	private Tracker tracker;

	public static AnalyticsTracker getInstance() {
		return instance == null ? new AnalyticsTracker() : instance;
	}

	private AnalyticsTracker() {
		
		context = GoPiratesApplication.appContext;
		// The tracker is fetched once here and reused by sendEvent and sendECommerce.
		tracker = GoogleAnalytics.getInstance(context).getTracker("UA-XXXXXXXX-X"); 
		
	}

	public void sendEvent(String category, String action, String label, Long value) {
		tracker.send(MapBuilder.createEvent(
						category,     // Event category (required)
						action,  // Event action (required)
						label,   // Event label
						value)        // Event value
					.build()
	        );
		
	}
	
	public void sendECommerce(String orderID, String itemName, String sku, double price, String currency){
		
		log("sendECommerce:orderId="+orderID+";cost="+price+";currency="+currency+";name="+itemName+";sku="+sku);
		// A purchase is sent as two hits that share orderID, so the item joins the transaction.
		// The transaction carries affiliation "In-app Store", revenue equal to price, and zero tax
		// and shipping. The item carries category "Game expansions" and quantity 1.
		MapBuilder builder = MapBuilder.createTransaction(orderID, "In-app Store", price, 0.0, 0.0, currency);
		tracker.send(builder.build());
		
		builder = MapBuilder.createItem(orderID, itemName, sku, "Game expansions", price, 1L, currency);
		tracker.send(builder.build());
	}

	/**
	 * The "&cd" field is set on the activity's tracker before the app-view hit, so the view is
	 * recorded under aName.
	 */
	public void sendScreenView(Activity aActivity, String aName) {
		Tracker t = EasyTracker.getInstance(aActivity);
		t.set("&cd", aName);
		t.send(MapBuilder.createAppView().build());
		
	}

	public void stopTracking(Activity aActivity) {
		// Here the tracker comes from the application context, while the activity being stopped is
		// passed in.
		EasyTracker.getInstance(context).activityStop(aActivity);
	}
	
	public static void log(String aStr) {
		if(GoPirates.ENABLE_LOG) {
			Log.e("GoogleAnalyticsManager", "GoogleAnalyticsManager -- "+aStr);
		}
	}

}
