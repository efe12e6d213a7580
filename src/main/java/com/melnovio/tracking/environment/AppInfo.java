/*
 * Holds static, lazily filled caches of app metadata shared by every caller in the process.
 * Install time, update time and app size use -1 to mean "not yet loaded", so a lookup that itself
 * returns -1 is retried on the next call. A null context returns 0 or "0" without touching any
 * cache. The install info is built from whichever SdkPreferences reaches it first; later calls
 * reuse it and ignore their argument.
 */
package com.melnovio.tracking.environment;

import android.content.Context;

import com.melnovio.tracking.core.util.SdkPreferences;

public class AppInfo
{
    // caches
	private static AppDetails appInfo;
	
	private static InstallInfo installInfo;
	
	private static long installTime = -1; // -1 => unknown
	
	private static long updateTime = -1; // -1 => unknown
	
	private static long appSize = -1; // -1 => unknown
	
	public static long getInstallTime(Context context)
	{
		if (null == context)
			return 0;
		
		if (-1 == installTime)
		{
			installTime = PackageTimes.getInstallTime(context);
		}
			
		return installTime;
	}
	
	public static long getUpdateTime(Context context)
	{
		if (null == context)
			return 0;
		
		if (-1 == updateTime)
		{
			updateTime = PackageTimes.getUpdateTime(context);
		}
			
		return updateTime;
	}
	
	public static long getAppSize(Context context)
	{
		if (null == context)
			return 0;
		
		if (-1 == appSize)
		{
			appSize = PackageTimes.getAppSize(context);
		}
			
		return appSize;
	}
	
	public static String getInstallId(SdkPreferences sdkState)
	{
        if (null == installInfo)
        {
            // Shared with getNewInstallFlag, so the first of the two to run creates the single
            // instance.
            installInfo = new InstallInfo(sdkState);
        }

        return installInfo.getInstallId();
	}

	public static String getNewInstallFlag(SdkPreferences sdkState)
	{
        if (null == installInfo)
        {
            installInfo = new InstallInfo(sdkState);
        }

        return installInfo.getNewInstallFlag();
	}
	
	public static String getAppName(Context ctx)
	{
		// "0" is returned for a null context or when the details give no name; the same pattern
		// holds for the bundle identifier and the version.
		String appName = "0";

		if (ctx == null)
			return appName;

		// The AppDetails object is built once from the first non-null context and then serves all
		// three getters.
		if (appInfo == null)
			appInfo = new AppDetails(ctx);

		if (appInfo.getAppName() != null)
			appName = appInfo.getAppName();
		
		return appName;
	}


	
	public static String getBundleIdentifier(Context ctx)
	{
		String bundleIdentifier = "0";

		if (ctx == null)
			return bundleIdentifier;

		if (appInfo == null)
			appInfo = new AppDetails(ctx);

		if (appInfo.getBundleIdentifier() != null)
			bundleIdentifier = appInfo.getBundleIdentifier();
		
		return bundleIdentifier;
	}

	/**
	 * 
	 * @return the app version or "0"
	 */
	public static String getAppVersion(Context ctx)
	{
		String appVersion = "0";
		if (ctx == null)
			return appVersion;

		if (appInfo == null)
			appInfo = new AppDetails(ctx);

		if (appInfo.getAppVersion() != null)
			appVersion = appInfo.getAppVersion();
		
		return appVersion;
	}
}
