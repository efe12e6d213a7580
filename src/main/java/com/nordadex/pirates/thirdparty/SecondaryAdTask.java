/*
 * Runs on the UI thread to decide, from a launch counter kept in SharedPreferences under
 * "adsecondary", whether to request the secondary interstitial ad.
 */
package com.nordadex.pirates.thirdparty;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

class SecondaryAdTask implements Runnable {
    private final Activity activity;

    SecondaryAdTask(Activity activity) {
        this.activity = activity;
    }

    public void run() {
        AdManager.secondaryLaunchCount = AdManager.readIntPref(this.activity, "adsecondary", 1);
        AdManager.logAd("adViewPrimaryToGame:enablePrimary=" + AdManager.secondaryEnabled + ";nLaunchSecondary=" + AdManager.secondaryLaunchCount + ";nLaunchSecondaryServer=" + AdManager.secondaryServerInterval);
        // Shows only when enabled and the counter is a multiple of the interval; otherwise it
        // counts up and saves, e.g. interval 2 shows on every second check.
        if (!AdManager.secondaryEnabled || AdManager.secondaryLaunchCount % AdManager.secondaryServerInterval != 0) {
            AdManager.secondaryLaunchCount++;
            AdManager.writeIntPref(this.activity, "adsecondary", AdManager.secondaryLaunchCount);
            return;
        }
        // Resetting to 1 makes the next ad wait a full interval again.
        AdManager.secondaryLaunchCount = 1;
        AdManager.writeIntPref(this.activity, "adsecondary", AdManager.secondaryLaunchCount);
        InterstitialAd interstitialAd = new InterstitialAd(this.activity);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new SecondaryAdListener(this, interstitialAd));
    }
}
