/*
 * A process-wide singleton for internet checks, holding the current Activity context and a
 * one-thread executor. checkNetwork can post a progress dialog and then queues a
 * NetworkCheckRunnable. That runnable calls pingHost and isReachable off the UI thread and answers
 * through a ValueHolder on the UI thread. checkWifi answers at once, on the caller's thread, from
 * whether Wi-Fi is enabled.
 */
package com.nordadex.pirates.thirdparty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.nordadex.pirates.GoPirates;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkManager {

	Context context;
	ProgressDialog checkingDialog;
	private static NetworkManager instance;
	/**
	 * The single thread makes checks run one at a time, in the order they were submitted.
	 */
	private ExecutorService executor;

	/**
	 * The latest context is kept, so a recreated activity replaces the destroyed one; it must be an
	 * Activity for the UI thread posts.
	 */
	static public NetworkManager getInstance(Context aCtx) {
		if (instance == null)
			instance = new NetworkManager(aCtx);
		else
			instance.context = aCtx;

		return instance;
	}

	/**
	 * shutdown refuses new checks, but ones already queued still run.
	 */
	static public void resetInstance(Context aCtx) {
		if (instance != null)
			instance.executor.shutdown();
		instance = null;
	}

	private NetworkManager(Context aContext) {
		context = aContext;
		executor = Executors.newFixedThreadPool(1);
	}

	static void log(String aStr) {
		if (GoPirates.ENABLE_LOG) {
			Log.e("NetworkingManger", "NetworkingManger -- " + aStr);
		}
	}

	/**
	 * Runs the system ping with 4 packets and scans its output for the summary line that contains
	 * "packets", "received" and "loss". A single digit is read for each count. For example, "4
	 * packets transmitted, 3 received, 25% packet loss" gives 4 transmitted and 3 received, so 1
	 * is lost. The method returns false on an IOException or when no summary line is found.
	 */
	public boolean pingHost(String aHost) {
		try {
			Process p1 = java.lang.Runtime.getRuntime().exec("/system/bin/ping -c 4 " + aHost);

			BufferedReader in = new BufferedReader(new InputStreamReader(p1.getInputStream()));
			String line = null;
			while ((line = in.readLine ()) != null) {
				log("line = " + line);
				if (line.contains("packets") && line.contains("received") && line.contains("loss")) {
					int packetsTransmitted = Integer.parseInt(line.substring(0, 1));
					int receivedIndex = line.indexOf("received");
					// The received count is the character two places before "received", such as
					// the "3" in "3 received".
					int packetsReceived = Integer.parseInt(line.substring(receivedIndex - 2, receivedIndex - 1));
					int packetsLoss = packetsTransmitted - packetsReceived;
					
					log("packetsTransmitted = " + packetsTransmitted);
					log("packetsReceived = " + packetsReceived);
					log("packetsLoss = " + packetsLoss);
					
					// This means at least half the packets arrived: with 4 sent, 2 received passes
					// and 1 fails.
					if (packetsReceived >= packetsLoss) {
						log("ping:true");
						return true;
					}

				}
			}
		} catch (IOException e) {
			log("ping:exception");
			e.printStackTrace();
		}

		log("ping:false");
		return false;
	}

	/**
	 * Returns true only for HTTP 200 when the final URL's host contains "google". Because the
	 * connection can follow a redirect, a 200 served by another host counts as unreachable. A
	 * failed getResponseCode, any other status, or an exception all give false.
	 */
	public boolean isReachable(String aUrl) {

		boolean isNetworkAvailable = false;

		try {
			log("checkNet2:0");
			URL url = new URL(aUrl);
			log("checkNet2:1");
			URLConnection urlConn = url.openConnection();
			log("checkNet2:2");
			// Bounds only the connection phase at 20 s; the read of the response has no timeout
			// set here.
			urlConn.setConnectTimeout(20 * 1000); // 20s
			log("checkNet2:3");
			HttpURLConnection httpConn = (HttpURLConnection) urlConn;

			int status = 0;
			log("checkNet2:4");
			try {
				log("checkNet2:5");
				status = httpConn.getResponseCode();
				log("checkNet2:6");
			} catch (Exception e) {
				e.printStackTrace();
				// we got an exception so we probably don't have a
				// connection
				log("checkNet2:7");
				return false;
			}

			log("url response code = " + status);

			if (status == HttpURLConnection.HTTP_OK) {
				log("checkNet2:8");
				log("url response = " + httpConn.getURL().getHost());

				return httpConn.getURL().getHost().toLowerCase().contains("google");

			} else {
				log("checkNet2:9");
				httpConn.disconnect();
				isNetworkAvailable = false;
			}

			log("checkNet2:10");
		} catch (Exception e) {
			log("checkNet2:11");
			e.printStackTrace();
		}

		return isNetworkAvailable;
	}
	
	/**
	 * The context must be an Activity, because the check runnables post to its UI thread.
	 */
	public void checkNetwork(ValueHolder aCallback, boolean aShowCheckingDialog) {

		if(aShowCheckingDialog) {
			((Activity) context).runOnUiThread(new ShowCheckingDialogRunnable(this));
		}

		executor.execute(new NetworkCheckRunnable(this, aCallback));

	}

	public void checkWifi(ValueHolder aCallback) {

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		// This reflects only whether the Wi-Fi radio is on, not whether it has a connection.
		if (wifiManager.isWifiEnabled()) {
			aCallback.onLoad();
		} else {
			aCallback.onUnload();
		}

	}
	
}
