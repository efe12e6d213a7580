package com.nordadex.pirates.thirdparty;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Reads the ad config, {"enablePrimary", "nLaunchPrimary", "enableSecondary", "nLaunchSecondary"},
 * from the ad server into AdManager, then checks the ad of its category. When the server cannot be
 * read the config stays as it was.
 */
public class AdConfigLoader implements Runnable {

    /**
     * Address of the ad config
     */
    public static String configUrl = "http://ads.example/ad_config.json";

    private final Activity activity;
    private final String category;

    public AdConfigLoader(Activity activity, String category) {
        this.activity = activity;
        this.category = category;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(configUrl).openConnection();
            // Allows 20 s to connect and 20 s to read. A slower server counts as unreadable, and
            // the config stays as it was.
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            JSONObject config = new JSONObject(body.toString("UTF-8"));
            // All four fields are read before any is stored. A missing or mistyped field throws
            // here, so AdManager is never left half updated.
            boolean enablePrimary = config.getBoolean("enablePrimary");
            int nLaunchPrimary = config.getInt("nLaunchPrimary");
            boolean enableSecondary = config.getBoolean("enableSecondary");
            int nLaunchSecondary = config.getInt("nLaunchSecondary");
            AdManager.primaryEnabled = enablePrimary;
            AdManager.primaryServerInterval = nLaunchPrimary;
            AdManager.secondaryEnabled = enableSecondary;
            AdManager.secondaryServerInterval = nLaunchSecondary;
        } catch (Exception e) {
            AdManager.logAd("ad config not read: " + e);
        }
        // The check runs whether or not the config was read. Any category other than "primary"
        // takes the secondary check, and a null category throws.
        if (category.equals("primary")) {
            AdManager.checkPrimaryAd(activity);
        } else {
            AdManager.checkSecondaryAd(activity);
        }
    }
}
