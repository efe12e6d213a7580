/*
 * Stand-in for Google Mobile Ads' interstitial: no network. Loading completes on the main thread
 * after loadAd returns (the app sets its listener after loadAd); each ad shown is kept and printed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InterstitialAd {

	/** The ad unit of each ad shown, oldest first. */
	public static final List<String> shown = new CopyOnWriteArrayList<String>();

	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			shown.add(adUnitId);
			System.out.println("ad: interstitial shown " + adUnitId);
		}
	}
}
