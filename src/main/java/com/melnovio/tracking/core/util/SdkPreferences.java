/*
 * Wraps a private SharedPreferences file named "global" holding the SDK's persistent state: plain
 * strings, space-joined string lists, per-event counters, the disable marker and the app-scan
 * marker. Every write goes through putString, which commits synchronously. Static helpers cover
 * permission checks and the API level. The time methods give the timestamp and the zone values
 * sent with each event.
 */
package com.melnovio.tracking.core.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Calendar;
import java.util.Vector;

public class SdkPreferences
{
    private final Context context;

    private final SharedPreferences prefs;
    
    // Used for easy enabling/disabling tracking
    private boolean sdkActive = true;

    public SdkPreferences(Context context)
    {
        // Holds the application context rather than the one passed in, and uses it for the
        // preferences and the permission check.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("global", Context.MODE_PRIVATE);
        // init the sdk state.
        // once the TMSDKActive key is stored, the sdk stays disabled
        if (hasKey("TMSDKActive"))
        {
            sdkActive = false;
        }
        else
        {
            sdkActive = true;
        }
    }

    /**
     * Millisecond precision scaled up, not System.nanoTime: 1,500 ms gives 1,500,000,000.
     */
    public final long nanoTime()
    {
        // current time in nanoseconds
        return System.currentTimeMillis() * 1000000;
    }

    // zone offset in seconds
    public final long timeZoneOffset()
    {
        // ZONE_OFFSET is the raw offset without daylight saving; for UTC+1 this gives 3600000 /
        // 1000 = 3600.
        return Calendar.getInstance().get(Calendar.ZONE_OFFSET)/1000;
    }

    public final String timeZone()
    {
        // Rounds to whole hours: 19800 s (UTC+5:30) gives 5.5, which rounds to 6, so "UTC+6".
        // -16200 s gives -4.5, which rounds to -4, so "UTC-4". Negative values carry their own
        // minus sign.
        long offset = Math.round(this.timeZoneOffset() / (60 * 60.0));
        String timezone;
        if (offset < 0)
            timezone = "UTC" + offset;
        else
            timezone = "UTC+" + offset;

        return timezone;
    }

    public boolean hasKey(String key)
    {
        return prefs.contains(key);
    }

    public void putString(String key, String value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        // commit() writes synchronously on the calling thread and returns only after the write.
        editor.putString(key, value).commit();
    }

    public String getString(String key)
    {
        String value = prefs.getString(key, null);
        return value;
    }

    /**
     * Joins entries with single spaces, so an entry containing a space comes back from
     * getStringList as several entries. An empty list is stored as "".
     */
    public void putStringList(String key, Vector<String> list)
    {
        if (list.size() > 0)
        {
            int i = 0;
            StringBuilder builder = new StringBuilder();

            for (i = 0; i < list.size() - 1; i++)
            {
                builder.append(list.elementAt(i)).append(" ");
            }
            builder.append(list.lastElement());
            String value = builder.toString();
            this.putString(key, value);
        }
        else
        {
            this.putString(key, "");
        }
    }

    /**
     * Never returns null; a missing key or a stored "" gives an empty vector.
     */
    public Vector<String> getStringList(String key)
    {
        Vector<String> list = null;

        String raw = this.getString(key);
        if (raw != null && !raw.equals(""))
        {
            String splitted[] = raw.split(" ");
            list = new Vector<String>();
            for (String entry : splitted)
                list.add(entry);
        }
        else
        {
            list = new Vector<String>();
        }
        return list;
    }

    public static boolean hasPermission(Context context, String permission)
    {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void checkInternetPermission()
    {
        // Only logs, and only in debug mode; callers go on regardless.
        if (!SdkPreferences.hasPermission(context, Manifest.permission.INTERNET)) {
            Logger.error("Melnovio Tracking SDK needs android.permission.INTERNET to operate properly.");
            Logger.error("Please add the needed permission(s) to your AndroidManifest.xml");
        }
    }

    /**
     * Stored as a decimal string starting at 1: a stored "4" returns 5 and saves "5".
     */
    public int incrementCounter(String counter)
    {
        int value = 1;
        if (hasKey(counter))
        {
            value = Integer.parseInt(getString(counter)) + 1;
        }
        putString(counter, String.valueOf(value));
        return value;
    }
    
    /**
     * Matches substrings of the query; the two checks are separate, so a query containing both
     * markers logs both messages.
     */
    public void logTrackingEvent(String query, String installMessage, String actionMessage)
    {
        // if it is install data log it as install statement, if its action data its an action statement.
        if (query.contains("TMEvent=14"))
        {
            Logger.info(installMessage);
        }
        if (query.contains("TMEvent=15"))
        {
            Logger.info(actionMessage);
        }
    }
    
    public void disableSdk()
    {
        // set the global variable to false
        sdkActive = false;

        // set the preference
        putString("TMSDKActive", "1");
    }
    
    /**
     * Reflects the in-memory flag, set from the stored marker at construction or by disableSdk.
     */
    public boolean isSdkActive()
    {
    	return sdkActive;
    }

    public static boolean isApiLevelAtLeast(int requiredLevel)
    {
        return getApiLevel() >= requiredLevel;
    }

    public static int getApiLevel()
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Presence-based like the disable marker; markAppScanned stores it.
     */
    public boolean didAppScan() {
        return hasKey("TMDidAppScan");
    }

    public void markAppScanned() {
        putString("TMDidAppScan", "1");
    }
}
