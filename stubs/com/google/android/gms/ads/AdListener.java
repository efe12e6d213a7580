/*
 * Stand-in for Google Mobile Ads' ad listener (see InterstitialAd).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
