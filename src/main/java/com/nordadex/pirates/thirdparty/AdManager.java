/*
 * Static state and helpers for two interstitial ad slots: the enabled flags and server intervals
 * that PrimaryAdTask and SecondaryAdTask read, and the launch counters they keep in
 * SharedPreferences. Ad checks are posted to the UI thread; config loading runs on a single
 * background thread.
 */
package com.nordadex.pirates.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.nordadex.pirates.GoPirates;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdManager {
    static int primaryLaunchCount = 1;
    static int secondaryLaunchCount = 1;
    static boolean primaryEnabled = false;
    static boolean secondaryEnabled = false;
    /**
     * With the default interval of 1 an enabled slot shows an ad on every check.
     */
    static int primaryServerInterval = 1;
    static int secondaryServerInterval = 1;
    private static ExecutorService executor;

    static {
        // A single thread runs config loads one at a time in submission order.
        executor = Executors.newFixedThreadPool(1);
    }

    static void checkPrimaryAd(Activity activity) {
        activity.runOnUiThread(new PrimaryAdTask(activity));
    }

    static void checkSecondaryAd(Activity activity) {
        activity.runOnUiThread(new SecondaryAdTask(activity));
    }

    public static void executeAsync(Activity activity, String catgory) {
        executor.execute(new AdConfigLoader(activity, catgory));
    }

    static void logAd(String msg) {
        if (GoPirates.ENABLE_LOG) {
            Log.e("AdManager", "AdManager -- " + msg);
        }
    }

    public static int readIntPref(Activity activity, String key, int defaultValue) {
        return activity.getSharedPreferences("sharepreference", Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void writeIntPref(Activity activity, String key, int value) {
        SharedPreferences.Editor preference = activity.getSharedPreferences("sharepreference", Context.MODE_PRIVATE).edit();
        preference.putInt(key, value);
        // commit writes synchronously, so the counter is on disk before the next check reads it.
        preference.commit();
    }
}
