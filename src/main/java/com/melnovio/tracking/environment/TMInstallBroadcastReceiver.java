package com.melnovio.tracking.environment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnovio.tracking.b.TrackingConfig;
import com.melnovio.tracking.b.TrackingEngine;
import com.melnovio.tracking.api.transport.ErrorReporter;
import com.melnovio.tracking.core.util.Logger;

/**
 * Receives the install referrer broadcast and passes the referrer on to the tracking engine.
 */
public class TMInstallBroadcastReceiver extends BroadcastReceiver
{

    /**
     * Strips the debugMode flag from the referrer and passes the remaining pairs to a new
     * TrackingEngine.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // A missing extras bundle or referrer throws here and is reported through the catch.
            String referrer = intent.getExtras().getString("referrer");
            String[] referrerSplit = referrer.split("&");

            StringBuilder referrerBuilder = new StringBuilder();

            // split off the debugMode flag and keep the other key=value parameters
            for (String segment : referrerSplit)
            {
                String[] tokens = segment.split("=");
                // Only segments with exactly one "=" survive. "k=" and "a=b=c" are dropped.
                if (tokens.length == 2)
                {
                    // Only "debugMode=1" is consumed. "debugMode=0" stays in the referrer.
                    // Example: "src=x&debugMode=1&foo" passes on "src=x".
                    if (tokens[0].equals("debugMode") && tokens[1].equals("1"))
                    {
                        //activate debug mode globally
                        TrackingConfig.debugMode = true;
                    }
                    else
                    {
                        //if we had already accumulated params then prepend with an ampersand
                        if (referrerBuilder.length() != 0)
                        {
                            referrerBuilder.append("&");
                        }

                        // Segments are kept raw. Encoding happens later, in the URL builder.
                        referrerBuilder.append(segment);
                    }
                    //segments that are not key=value pairs are dropped
                }
            }
            referrer = referrerBuilder.toString();

            // Logged after the referrer loop, so this line already appears when the referrer
            // turned debug mode on.
            Logger.info("Melnovio broadcast receiver got intent: " + intent.getAction());

            TrackingEngine handler = new TrackingEngine(context);
            handler.trackReferrerStart(referrer);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            // Failures are reported in the background instead of propagating out of onReceive.
            ErrorReporter reporter = new ErrorReporter(context);
            reporter.addError(e, "TMInstallBroadcastReceiver.onReceive", "context-intent");
            reporter.sendInBackground();
        }
    }

}
