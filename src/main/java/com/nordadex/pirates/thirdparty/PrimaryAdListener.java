package com.nordadex.pirates.thirdparty;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows the launch interstitial once it has loaded.
 */
class PrimaryAdListener extends AdListener {
    final PrimaryAdTask task;
    private final InterstitialAd interstitialAd;

    PrimaryAdListener(PrimaryAdTask task, InterstitialAd interstitialAd) {
        this.task = task;
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void onAdLoaded() {
        // Shows at once when loading ends. A failed load shows nothing, since only onAdLoaded is
        // overridden.
        interstitialAd.show();
    }
}
