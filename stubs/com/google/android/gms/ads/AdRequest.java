/*
 * Stand-in for Google Mobile Ads' ad request (see InterstitialAd).
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
