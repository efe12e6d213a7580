package com.melnovio.tracking.environment;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melnovio.tracking.core.util.SdkPreferences;

/**
 * SIM and network values from TelephonyManager, with "0" as the fallback for null, empty or failed
 * lookups.
 */
public class TelephonyInfo
{
    /**
     * Gets the unique device id based on the TelephonyManager.getDeviceId().
     * 
     * @param ctx context
     * @return Returns the unique device id.
     */
    public static final String getDeviceId(Context ctx)
    {
        String imei = null;
    	if (ctx == null)
            return "0";

        // Requires gate 0 and READ_PHONE_STATE. Otherwise "0" is returned.
        if (FeatureGate.isEnabled(0) 
                && SdkPreferences.hasPermission(ctx, Manifest.permission.READ_PHONE_STATE))
        {
            TelephonyManager telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null)
            {
                try
                {
                    imei = telephony.getDeviceId();
                } catch (Exception ex)
                {
                    // pass through
                }
            }
        }
    	
    	if (TextUtils.isEmpty(imei))
		imei = "0";
    	return imei;
    }

    /**
     * Returns the name of the SIM provider
     * 
     * @param ctx context
     * @return Returns the SIM operator name or "0"
     */
	public static String getSimOperatorName(Context ctx)
    {
        String simOperatorName = null;
        if (ctx == null)
            return "0";
        // Checks the permission only. Feature gate 1 is applied by the caller.
        if (SdkPreferences.hasPermission(ctx, Manifest.permission.READ_PHONE_STATE))
		{
			TelephonyManager telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephony != null)
            {
				try
                {
					// When the SIM is not ready, the name is reported as "0".
					if (telephony.getSimState() == TelephonyManager.SIM_STATE_READY)
					{
                        simOperatorName = telephony.getSimOperatorName();
					}
                }
                catch (Exception ex)
				{
					// pass through
                }
            }
        }
    	
		if (TextUtils.isEmpty(simOperatorName))
			simOperatorName = "0";

		return simOperatorName;
    }

    /**
     * Returns the MCC+MNC (mobile country code + mobile network code) of the
     * provider of the SIM. 5 or 6 decimal digits.
     * 
     * @param ctx context
     * @return Returns the MCC+MNC or "0"
     */
    public static String getSimOperator(Context ctx)
    {
        String simOperator = null;
        if (ctx == null)
        {
        	return "0";
        }
        if (SdkPreferences.hasPermission(ctx, Manifest.permission.READ_PHONE_STATE))
        {
            TelephonyManager telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null)
            {
                try
                {
					// Digits are 3 for the country code plus 2 or 3 for the network code.
					if (telephony.getSimState() == TelephonyManager.SIM_STATE_READY)
                    simOperator = telephony.getSimOperator();
                }
                catch (Exception ex)
				{
					// pass through
                }
            }
			}

		if (TextUtils.isEmpty(simOperator))
			simOperator = "0";

		return simOperator;
	}

    /**
     * Returns the MCC+MNC (mobile country code + mobile network code) of the
     * provider of the network. 5 or 6 decimal digits.
     * 
     * @param ctx context
     * @return Returns the MCC+MNC or "0"
     */
	public static String getNetworkOperator(Context ctx)
    {
        String networkOperator = null;
        if (ctx == null)
        {
            return "0";
        }
        if (SdkPreferences.hasPermission(ctx, Manifest.permission.READ_PHONE_STATE))
        {
            TelephonyManager telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null)
            {
                try
                {
					// Also requires a ready SIM, even though this reads the network operator, not
					// the SIM operator.
					if (telephony.getSimState() == TelephonyManager.SIM_STATE_READY)
                    networkOperator = telephony.getNetworkOperator();
                }
                catch (Exception ex)
				{
					// pass through
				}
		    }

		}
    	
		if (TextUtils.isEmpty(networkOperator))
			networkOperator = "0";

		return networkOperator;
	}

    /**
     * Returns the serial number of the SIM
     * 
     * @param ctx context
     * @return Returns the serial number of the SIM
     */
    public static String getSimSerialNumber(Context ctx)
    {
        String simSerialNumber = null;
        if (ctx == null)
        {
            return "0";
        }
        // Gated like getDeviceId: gate 0 and the permission are both needed.
        if (FeatureGate.isEnabled(0) 
                && SdkPreferences.hasPermission(ctx, Manifest.permission.READ_PHONE_STATE))
        {
            TelephonyManager telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null)
            {
                try
                {
					if (telephony.getSimState() == TelephonyManager.SIM_STATE_READY)
                    simSerialNumber = telephony.getSimSerialNumber();
                }
                catch (Exception ex)
				{
					// pass through
				}
			}
		}

		if (TextUtils.isEmpty(simSerialNumber))
			simSerialNumber = "0";
    	
		return simSerialNumber;
    }
}
