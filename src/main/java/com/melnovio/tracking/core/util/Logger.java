/*
 * Discards debug and verbose messages. Error, warn and info go to the Android log under
 * "TMUniversalSDK", but only while the static TrackingConfig.debugMode is true at the time of the
 * call.
 */
package com.melnovio.tracking.core.util;

import android.util.Log;

import com.melnovio.tracking.b.TrackingConfig;

public class Logger
{
    public static void debug(String msg)
    {

    }

    public static void verbose(String msg)
    {

    }

    public static void error(String msg)
	{
	    if (TrackingConfig.debugMode)
            Log.e("TMUniversalSDK", msg);
	}

    public static void warn(String msg)
	{
        if (TrackingConfig.debugMode)
            Log.w("TMUniversalSDK", msg);
	}
    
    public static void info(String msg)
    {
    	if (TrackingConfig.debugMode)
            Log.i("TMUniversalSDK", msg);
    }

}
