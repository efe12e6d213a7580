/*
 * Runs on the UI thread to decide, from a launch counter kept in SharedPreferences under
 * "adprimary", whether to request the primary interstitial ad.
 */
package com.nordadex.pirates.thirdparty;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

class PrimaryAdTask implements Runnable {
    private final Activity activity;

    PrimaryAdTask(Activity activity) {
        this.activity = activity;
    }

    public void run() {
        AdManager.primaryLaunchCount = AdManager.readIntPref(this.activity, "adprimary", 1);
        AdManager.logAd("adViewPrimaryToGame:enablePrimary=" + AdManager.primaryEnabled + ";nLaunchPrimary=" + AdManager.primaryLaunchCount + ";nLaunchPrimaryServer=" + AdManager.primaryServerInterval);
        // Shows only when enabled and the counter is a multiple of the interval; otherwise the
        // counter is incremented and saved, e.g. interval 3 shows on every third check.
        if (!AdManager.primaryEnabled || AdManager.primaryLaunchCount % AdManager.primaryServerInterval != 0) {
            AdManager.primaryLaunchCount++;
            AdManager.writeIntPref(this.activity, "adprimary", AdManager.primaryLaunchCount);
            return;
        }
        // Resetting to 1 restarts the count so the next ad comes after another full interval.
        AdManager.primaryLaunchCount = 1;
        AdManager.writeIntPref(this.activity, "adprimary", AdManager.primaryLaunchCount);
        InterstitialAd interstitialAd = new InterstitialAd(this.activity);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new PrimaryAdListener(this, interstitialAd));
    }
}
