package com.nordadex.pirates.thirdparty;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows the interstitial the engine asked for once it has loaded.
 */
class SecondaryAdListener extends AdListener {
    final SecondaryAdTask task;
    private final InterstitialAd interstitialAd;

    SecondaryAdListener(SecondaryAdTask task, InterstitialAd interstitialAd) {
        this.task = task;
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void onAdLoaded() {
        // Shows at once when loading ends. A failed load shows nothing, since only onAdLoaded is
        // overridden here.
        interstitialAd.show();
    }
}
