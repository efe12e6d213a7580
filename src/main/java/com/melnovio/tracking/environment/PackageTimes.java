package com.melnovio.tracking.environment;

import android.content.Context;
import android.os.Build;

import com.melnovio.tracking.core.util.SdkPreferences;

/**
 * Install and update times and app size. The modern lookup is preferred, with the legacy one as a
 * fallback.
 */
public class PackageTimes
{
	/**
	 * Gets the time the app was installed
	 * @param ctx to use for package detail query
	 * @return the time
	 */
	public static long getInstallTime(Context ctx)
	{
		if (null == ctx)
			return 0;
		
		long installTime = 0;
		// GINGERBREAD is API level 9.
		if (SdkPreferences.isApiLevelAtLeast(Build.VERSION_CODES.GINGERBREAD))
		{
			try {
				// Any exception from the modern lookup falls through to the legacy lookup, not to
				// 0.
				installTime = PackageTimesModern.getInstallTime(ctx);
			}
			catch (Exception t) {
				// fall back to the legacy lookup
				installTime = PackageTimesLegacy.getInstallTime(ctx);
			}
		}
		else
		{
			// below API level 9 only the legacy lookup is used
			installTime = PackageTimesLegacy.getInstallTime(ctx);
		}
		
		return installTime;

	}

	/**
	 * Gets the time the app was updated
	 * @param ctx to use for package detail query
	 * @return the time
	 */
	public static long getUpdateTime(Context ctx)
	{
		if (null == ctx)
			return 0;
		
		long updateTime = 0;
		if (SdkPreferences.isApiLevelAtLeast(Build.VERSION_CODES.GINGERBREAD))
		{
			try {
				updateTime = PackageTimesModern.getUpdateTime(ctx);
			}
			catch (Exception t) {
				// fall back to the legacy lookup
				updateTime = PackageTimesLegacy.getUpdateTime(ctx);
			}
		}
		else
		{
			// below API level 9 only the legacy lookup is used
			updateTime = PackageTimesLegacy.getUpdateTime(ctx);
		}
		
		return updateTime;
	}
	
	public static long getAppSize(Context ctx)
	{
		if (null == ctx)
			return 0;
		
		// App size always uses the legacy lookup, whatever the API level.
		return PackageTimesLegacy.getAppSize(ctx);
	}

}
