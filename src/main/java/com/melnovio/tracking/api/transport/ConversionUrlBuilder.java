/*
 * Builds the query strings, each starting with "?", for two tracking events: event 14 for app
 * loads and installs, and event 15 for custom actions. Each public method first puts its event
 * parameters into a StringBuilder. buildDeviceQuery then adds the auth token, SDK version and
 * device, app and environment values, and returns the finished string. Each call also raises a
 * counter stored through SdkPreferences, so building a query has a persistent side effect. The
 * app-load query also gets the install referrer pairs, re-encoded, after the device parameters.
 */
package com.melnovio.tracking.api.transport;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.melnovio.tracking.b.TrackingConfig;
import com.melnovio.tracking.core.util.HashUtils;
import com.melnovio.tracking.core.util.SdkPreferences;
import com.melnovio.tracking.environment.AppInfo;
import com.melnovio.tracking.environment.CountryInfo;
import com.melnovio.tracking.environment.DeviceInfo;
import com.melnovio.tracking.environment.FacebookAttribution;
import com.melnovio.tracking.environment.FeatureGate;
import com.melnovio.tracking.environment.TelephonyInfo;

import java.net.URLEncoder;

class ConversionUrlBuilder
{

    /**
     * Provides the persisted event counters, the install id, the time values and the
     * internet-permission check.
     */
    private SdkPreferences sdkState;

    /**
     * Passed to the device, telephony and app lookups, and used for the permission checks.
     */
    private Context context;
    
    public ConversionUrlBuilder(SdkPreferences sdkState, Context context)
    {
        this.sdkState = sdkState;
        this.context = context;
    }

    /**
     * Builds a url to send data for an installation tracking (New App download)
     */
    public String buildInstallUrl()
    {
    	// Same parameters as the app-load query but without fromMarket or a referrer; it still
    	// raises the shared TMApploadActionCounter.
    	return buildDeviceQuery(buildAppLoadBase());
    }
    
    /**
     * Builds a url to send data for an action like clicked button
     */
    public String buildActionUrl(String customActionKey, int customActionValue, String customActionSubId)
    {
        String internalActionKey = customActionKey;
        String internalActionSubId = customActionSubId;

        // A null or empty key becomes the placeholder, so the customAction parameter is always
        // present.
        if (TextUtils.isEmpty(internalActionKey))
        {
            internalActionKey = "No_Action_Key_Set";
        }

        // The sub id falls back to the same placeholder text as the key.
        if (TextUtils.isEmpty(internalActionSubId))
        {
            internalActionSubId = "No_Action_Key_Set";
        }

        StringBuilder queryData = new StringBuilder();
        appendParam(queryData, "TMEvent", "15");
        appendParam(queryData, "customAction", internalActionKey);
        appendParam(queryData, "customActionValue", customActionValue);
        appendParam(queryData, "customActionSubId", internalActionSubId);
        // Each action query raises the stored counter: the first ever call sends 1, the next 2,
        // and so on, even if the query is never sent.
        appendParam(queryData, "eventTypeCounter", this.sdkState.incrementCounter("TMCustomActionCounter"));

        return buildDeviceQuery(queryData);
    }

    /**
     * Builds a url to send data for an AppLoad tracking
     */
    public String buildAppLoadUrl(String install_referrer)
    {
        StringBuilder queryData = buildAppLoadBase();
        appendParam(queryData, "fromMarket", "androidMarket");
        // encodeReferrer returns its pairs each prefixed with "&", so they continue this query; an
        // empty or null referrer adds nothing.
        return buildDeviceQuery(queryData) + encodeReferrer(install_referrer);
    }
    
    /**
     * Shared by the install and app-load queries, so both raise one counter and carry the same
     * newInstall and openURL values.
     */
    private StringBuilder buildAppLoadBase()
    {
        StringBuilder base = new StringBuilder();

        appendParam(base, "TMEvent", "14");
        appendParam(base, "eventTypeCounter", this.sdkState.incrementCounter("TMApploadActionCounter"));

        // append new install flag or update flag
        appendParam(base, "newInstall", AppInfo.getNewInstallFlag(this.sdkState));

        // attach the openURL token if one is set
        if (!TextUtils.isEmpty(TrackingConfig.lastToken))
        {
        	// lastToken is a static field in TrackingConfig, read at each build, so this is
        	// whatever token was stored last.
        	appendParam(base, "openURL", TrackingConfig.lastToken);
        }
        
        return base;
    }
    
    /**
     * Appends to the caller's builder after the event parameters and returns its text. The three
     * device-identifier groups each need both their FeatureGate index and the matching runtime
     * permission; the remaining parameters are always added.
     */
    private String buildDeviceQuery(StringBuilder queryData)
    {
    	// check internet permission and log an error if it is missing
        this.sdkState.checkInternetPermission();

        // API authentication TOKEN
        appendParam(queryData, "authToken", TrackingConfig.authToken);

        // build version
        appendParam(queryData, "SDKVersion", "1.6.3");

        // feature gate 0: device identifiers
        if (FeatureGate.isEnabled(0)) 
        {
            // The lookups return "0" when a value is unavailable, and HashUtils.hash returns "0"
            // for the input "0", so these parameters are sent as "0" rather than left out.
            if (SdkPreferences.hasPermission(context, Manifest.permission.READ_PHONE_STATE))
            {
                // attach an MD5 of IMEI
                appendParam(queryData, "MD5", HashUtils.hash(TelephonyInfo.getDeviceId(this.context), "MD5"));

                // attach an SHA1 of IMEI
                appendParam(queryData, "SHA1", HashUtils.hash(TelephonyInfo.getDeviceId(this.context), "SHA1"));

                // attach an MD5 of deviceSerial
                appendParam(queryData, "serialMD5", HashUtils.hash(DeviceInfo.getSerialNumber(this.context), "MD5"));

                // attach an SHA1 of deviceSerial
                appendParam(queryData, "serialSHA1", HashUtils.hash(DeviceInfo.getSerialNumber(this.context), "SHA1"));

                // attach an MD5 of simSerial
                appendParam(queryData, "simSerialMD5", HashUtils.hash(TelephonyInfo.getSimSerialNumber(this.context), "MD5"));
            }
        }

        // feature gate 2: wifi data
        if(FeatureGate.isEnabled(2))
        {
            if (SdkPreferences.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE))
            {
                // getWifiState and getMacAddress check the same gate and permission again on their
                // own. The MAC is sent plain and as two hashes, all three "0" when unreadable.
                appendParam(queryData, "wifiStatus", DeviceInfo.getWifiState(context));
                appendParam(queryData, "MACPLAIN", DeviceInfo.getMacAddress(context));
                appendParam(queryData, "MACMD5", HashUtils.hash(DeviceInfo.getMacAddress(context), "MD5"));
                appendParam(queryData, "MACSHA1", HashUtils.hash(DeviceInfo.getMacAddress(context), "SHA1"));

                // only attach SSID if we got one
                String ssid = DeviceInfo.getWifiSsid(context);
                // getWifiSsid returns null when there is no connection info or the SSID reads
                // "0x"; in those cases wifiSSID is left out.
                if (ssid != null)
                {
                    // send a shortened SHA1 of the SSID instead of the plain SSID
                    String shaSsid = HashUtils.hash(ssid, "SHA1");
                    // HashUtils gives 40 upper-case hex digits for SHA-1; only the first 16 (64
                    // bits) are sent.
                    shaSsid = shaSsid.substring(0,16);
                    appendParam(queryData, "wifiSSID", shaSsid);
                }
            }
        }
        // feature gate 1: telephony info
        if(FeatureGate.isEnabled(1))
        {
            // Each of the three lookups returns "0" unless the SIM state is READY.
            if (SdkPreferences.hasPermission(context, Manifest.permission.READ_PHONE_STATE))
            {
                // simNetworkCode aka simOperator
                appendParam(queryData, "simNetworkCode", TelephonyInfo.getSimOperator(context));

                // carrier aka simOperatorName
                appendParam(queryData, "carrier", TelephonyInfo.getSimOperatorName(context));

                // mobileNetworkCode aka networkOperator
                appendParam(queryData, "mobileNetworkCode", TelephonyInfo.getNetworkOperator(context));
            }
        }

        // feature gate 3: android id
        if (FeatureGate.isEnabled(3)) 
        {
        	// Needs only gate 3; no permission is checked for the Android id.
        	appendParam(queryData, "androidID", DeviceInfo.getAndroidId(this.context));
        }
        
        // attach the installId
        appendParam(queryData, "installID", AppInfo.getInstallId(this.sdkState));

        // current time in nanoseconds
        appendParam(queryData, "nanoTime", this.sdkState.nanoTime());

        // country
        appendParam(queryData, "country", CountryInfo.getCountry());

        // screenHeight
        appendParam(queryData, "screenHeight", DeviceInfo.getScreenHeight(this.context));

        // screenWidth
        appendParam(queryData, "screenWidth", DeviceInfo.getScreenWidth(this.context));

        // screenDensity
        appendParam(queryData, "screenDensity", DeviceInfo.getScreenDensity(this.context));

        // appName
        appendParam(queryData, "appName", AppInfo.getAppName(this.context));

        // appVersion
        appendParam(queryData, "appVersion", AppInfo.getAppVersion(this.context));

        // bundleIdentifier
        appendParam(queryData, "bundleIdentifier", AppInfo.getBundleIdentifier(this.context));

        // deviceModel
        appendParam(queryData, "deviceModel", DeviceInfo.getDeviceModel());

        // operatingSystem
        appendParam(queryData, "OS", "android");

        // OSVersion
        appendParam(queryData, "OSVersion", DeviceInfo.getOsVersion());

        // timeZone
        appendParam(queryData, "timeZone", this.sdkState.timeZone());

        // timeZoneOffset
        appendParam(queryData, "timeZoneOffset", this.sdkState.timeZoneOffset());

        // debugMode
        if (TrackingConfig.debugMode)
        {
        	// debugMode is always sent, as "1" or "0".
        	appendParam(queryData, "debugMode", "1");
        }
        else
        {
        	appendParam(queryData, "debugMode", "0");
        }

        // APILevel
        appendParam(queryData, "APILevel", SdkPreferences.getApiLevel());

        // Time infos
        appendParam(queryData, "installTime", AppInfo.getInstallTime(this.context));
        // AppInfo keeps these three values in static caches, so they are read from the package
        // only once per process.
        appendParam(queryData, "updateTime", AppInfo.getUpdateTime(this.context));
        appendParam(queryData, "appSize", AppInfo.getAppSize(this.context));
        
        // Facebook attributionId
        appendParam(queryData, "fbattribution", FacebookAttribution.getAttributionId(this.context));
        
        return queryData.toString();
    }

    /**
     * Adds "?key=value" when the builder is empty and "&key=value" otherwise, for example
     * "?TMEvent=14" then "&appName=My+App". Only the value is URL-encoded; the key goes in as
     * given. A null builder is ignored.
     */
    private void appendParam(StringBuilder queryData, String key, String value)
    {
        if (queryData == null)
            return;
        
        if (queryData.length() == 0)
        {
            queryData.append("?").append(key).append("=")
                    .append(URLEncoder.encode(value));
        }
        else
        {
            queryData.append("&").append(key).append("=")
                    .append(URLEncoder.encode(value));
        }
    }

    /**
     * The int and long overloads format the number as decimal text and pass it to the String
     * version.
     */
    private void appendParam(StringBuilder queryData, String key, int value)
    {
        appendParam(queryData, key, String.valueOf(value));
    }

    private void appendParam(StringBuilder queryData, String key, long value)
    {
        appendParam(queryData, key, String.valueOf(value));
    }
    
    /**
     * Turns the referrer into "&key=value" pairs, encoding both parts. Segments without a value
     * are dropped, and any later "=" parts stay in the value as "%3D". For example "s=a b&x&k=v=w"
     * becomes "&s=a+b&k=v%3Dw".
     */
    private String encodeReferrer(String referrer)
    {
        String encodedReferrer = "";
        if (!TextUtils.isEmpty(referrer))
        {
        	StringBuilder referrerBuilder = new StringBuilder();
            String[] referrerSplit = referrer.split("&");

            for (String segment : referrerSplit)
            {
                String[] tokens = segment.split("=");
                // String.split drops trailing empty strings, so "k=" gives one token and is
                // dropped like "x". "=v" gives two tokens and becomes "&=v".
                if (tokens.length > 1)
                {
                    for (int i = 0; i < tokens.length; i++)
                    {
                        switch (i)
                        {
                            case 0:
                            	referrerBuilder.append("&").append(URLEncoder.encode(tokens[i]));
                                break;
                            case 1:
                            	referrerBuilder.append("=").append(URLEncoder.encode(tokens[i]));
                                break;
                            default:
                            	// The third and later tokens are encoded together with their "=",
                            	// so a value that contains "=" stays inside that one parameter.
                            	referrerBuilder.append(URLEncoder.encode("=" + tokens[i]));
                                break;
                        }

                    }
                }
            }
            encodedReferrer = referrerBuilder.toString();
        }
        
        return encodedReferrer;
    }
}
