package com.melnovio.tracking.environment;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.melnovio.tracking.b.a.EngineException;
import com.melnovio.tracking.core.util.SdkPreferences;

import java.lang.reflect.Method;

/**
 * Device and display properties, with "0" or 0 as the fallback when a value is unavailable.
 */
public class DeviceInfo
{

    /**
     *
     * @param ctx context
     * @return Returns the unique id or "0"
     */
    public static String getAndroidId(Context ctx)
    {
        String androidId = "0";
        if (ctx == null)
        {
            return androidId;
        }

        androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * Returns the serial number of the device
     * 
     * @param ctx context
     * @return Returns the serial number or "0"
     */
    public static String getSerialNumber(Context ctx)
    {
        String serialNumber = "0";
        if (ctx == null)
        {
            return serialNumber;
        }
        // Rechecks gate 0 here, so every caller gets "0" while device identifiers are disabled.
        if (!FeatureGate.isEnabled(0))
        	return serialNumber;
        
        // read ro.serialno through the hidden SystemProperties class
		try
		{
			Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
			if (SystemProperties != null)
			{
				Method getMethod = SystemProperties.getMethod("get", String.class);
				if (getMethod != null)
				{
					// get is static, so the receiver passed to invoke is ignored.
					serialNumber = (String) getMethod.invoke(SystemProperties, "ro.serialno");

					if (TextUtils.isEmpty(serialNumber))
						serialNumber = "0";
				}
			}
		}
		catch (Exception e)
		{
			// pass through exception
		}

		return serialNumber;
    }

    /**
     * Returns the width of the devices screen in pixels
     * 
     * @param ctx context
     * @return Returns the devices screen width or 0
     */
    public static int getScreenWidth(Context ctx)
    {
        int width = 0;
        if (ctx == null)
            return width;

        return ctx.getResources().getDisplayMetrics().widthPixels;
	}

    /**
     * Returns the screen height in pixels
     * 
     * @param ctx context
     * @return Returns the devices screen height or 0
     */
	public static int getScreenHeight(Context ctx)
    {
        int height = 0;
        if (ctx == null)
            return height;

        return ctx.getResources().getDisplayMetrics().heightPixels;
	}

    /**
     * Returns the density of the devices screen
     * @param ctx Context
     * @return A string containing the density information or "0"
     */
    public static String getScreenDensity(Context ctx)
    {
        String density = "0";
        if (ctx==null)
            return density;

        float dens = ctx.getResources().getDisplayMetrics().density;

        // Only these exact factors have names. Other factors, such as 1.33 or 2.625, return "0".
        if (dens == 0.75f)
        {
            density = "ldpi";
        }
        else if (dens == 1.0f)
        {
            density = "mdpi";
        }
        else if (dens == 1.5f)
        {
            density = "hdpi";
        }
        else if (dens == 2.0f)
        {
            density = "xhdpi";
        }
        else if (dens == 3.0f)
        {
            density = "xxhdpi";
        }
        else if (dens == 4.0f)
        {
            density = "xxxhdpi";
        }

        return density;
    }

	/**
	 * Returns the os version
	 * 
	 * @return Returns the os version or "0"
	 */
	public static String getOsVersion()
    {
		return Build.VERSION.RELEASE == null ? "0" : Build.VERSION.RELEASE;
	}

	/**
	 * Returns the device model
	 * 
	 * @return Returns the device model or "0"
	 */
	public static String getDeviceModel()
    {
		return Build.MODEL == null ? "0" : Build.MODEL;
	}

    /**
     * Returns the state of the wifi adapter
     * 
     * @param ctx context
     * @return Returns the state of the wifi adapter
     */
    public static String getWifiState(Context ctx)
    {
        // "disabled" is also returned when gate 2 is off or the permission is missing, not only
        // when the adapter is off.
        if (ctx == null)
        {
            return "disabled";
        }

        boolean isWifiEnabled = false;
        if (FeatureGate.isEnabled(2) 
                && SdkPreferences.hasPermission(ctx, Manifest.permission.ACCESS_WIFI_STATE))
        {
            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null)
            {
                isWifiEnabled = wifi.isWifiEnabled();
            }
        }
        return isWifiEnabled ? "enabled" : "disabled";
    }

    /**
     * Returns the wi-fi mac address of the device
     * 
     * @param ctx context
     * @return Returns the wi-fi mac address of the device or "0"
     */
    public static String getMacAddress(Context ctx)
    {
        String macAddress = null;
        if (ctx == null)
        {
            return "0";
        }

		if (FeatureGate.isEnabled(2) 
		        && SdkPreferences.hasPermission(ctx, Manifest.permission.ACCESS_WIFI_STATE))
        {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null)
            {
				try
				{
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                if (wifiInfo != null)
                {
                    macAddress = wifiInfo.getMacAddress();
					}
				}
				catch (Exception ex)
				{
					// pass through
				}
            }
		}

		// Empty and null addresses, including those from an exception, are both reported as "0".
		if (TextUtils.isEmpty(macAddress))
            macAddress = "0";

		return macAddress;
	}

    /**
     * Returns the ssid of an established wi-fi connection if any.
     * When no connection exists, null is returned.
     * @param context context
     * @return Returns the ssid of an established wi-fi connection if any, else null
     */
    public static String getWifiSsid(Context context)
    {
        // Unlike the other getters, a null context throws instead of returning a fallback.
        if (context == null)
        {
            // This method checks neither the feature gate nor the permission. The caller must do
            // that.
            throw new EngineException("There must be a valid context provided.");
        }

        WifiManager wim = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (wim != null)
        {
            try
            {
                WifiInfo wi = wim.getConnectionInfo();
                if (wi != null)
                {
                    String ssid = wi.getSSID();
                    // "0x" is handled like having no connection.
                    if ("0x".equals(ssid))
                    {
                        return null;
                    }
                    // Strips the surrounding quotes. For example, "\"Home\"" becomes "Home". A
                    // null SSID throws here, lands in the catch and returns null.
                    if (ssid.startsWith("\"") && ssid.endsWith("\""))
                    {
                        ssid = ssid.substring(1, ssid.length() - 1);
                    }
                    return ssid;
                }
            }
            catch (Exception ex)
            {
                // pass through
            }
        }
        return null;
    }
}
