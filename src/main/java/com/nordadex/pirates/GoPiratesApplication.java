package com.nordadex.pirates;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application and its context for the classes that have no activity at hand.
 */
public class GoPiratesApplication extends Application {

	/**
	 * Set in onCreate. Static readers see null until the Application has been created.
	 */
	public static Context appContext;

	public static GoPiratesApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
	}
}
