/*
 * Checks connectivity by running the system ping binary on one background thread and reports the
 * result to a CallBack on the UI thread; it can also report whether Wi-Fi is enabled. getInstance
 * creates one shared instance from the first context it receives, and setContext or
 * setInstanceNULL replace that context or the instance. isNetworkConnected casts the context to
 * Activity, so it must be an Activity there. A progress dialog covers the check and is dismissed
 * before the callback runs.
 */
package com.nordadex.pirates.thirdparty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.nordadex.pirates.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkingManger {

	private static NetworkingManger networkingManger;
	private Context context;
	private static final String TAG = "NetworkingManger";
	private ExecutorService executor;

	private NetworkingManger(Context context) {
		this.context = context;
		// A single worker thread, so overlapping connectivity checks run one after another.
		executor = Executors.newFixedThreadPool(1);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public static void setInstanceNULL() {
		networkingManger = null;
	}

	/**
	 * While an instance exists the context argument is ignored; setContext is the way to change
	 * it.
	 */
	public static NetworkingManger getInstance(Context context) {
		if (networkingManger == null) {
			networkingManger = new NetworkingManger(context);
		}
		return networkingManger;
	}

	private static void print(String msg) {
	}

	/**
	 * Blocks until ping finishes; returns true only when a summary line shows more packets
	 * received than lost, and false on IOException or when no such line appears.
	 */
	public boolean ping(final String url) {
		try {
			int num_packets = 4;
			// Arguments passed separately so the host cannot add further options
			Process p = Runtime.getRuntime().exec(new String[] {
					"/system/bin/ping", "-c", String.valueOf(num_packets), url });
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String s;
			String packets = "packets";
			String received = "received";
			String loss = "loss";
			while ((s = stdInput.readLine()) != null) {
				print("line = " + s);
				if (s.contains(packets) && s.contains(received)
						&& s.contains(loss)) {

					// Reads one digit at each position, which matches counts below ten only; with
					// 4 packets, "4 received" yields 4, so 0 were lost.
					int packets_transmitted = Integer
							.parseInt(s.substring(0, 1));

					// In "4 packets transmitted, 3 received", the index of "received" minus 2
					// lands on the 3, and the index minus 1 on the space before the word.
					int received_index = s.indexOf(received);
					int packets_received = Integer.parseInt(s.substring(
							received_index - 2, received_index - 1));

					int packets_loss = packets_transmitted - packets_received;

					print("packets_transmitted = " + packets_transmitted);
					print("packets_received = " + packets_received);
					print("packets_loss = " + packets_loss);

					// Online when more packets came back than were lost, so 3 of 4 returns true
					// and 2 of 4 false.
					if (packets_received > packets_loss) {
						return true;
					}
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	public void isNetworkConnected(final CallBack call) {
		final ProgressDialog pd = ProgressDialog.show(context,
				context.getString(R.string.checking_internet),
				context.getString(R.string.loading));

		executor.execute(new Runnable() {
			@Override
			public void run() {

				// Runs on the worker thread, so the blocking ping never holds up the UI thread.
				final boolean haveInternet = ping("google.com");
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// The callback is posted to the UI thread after the dismiss was posted, so it runs
				// once the dialog is gone; a null callback skips this step.
				if (haveInternet) {
					print("call success");
					if (call != null) {
						try {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									call.success();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else {
					print("failed");
					if (call != null) {
						try {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									call.failed();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}
		});

	}

	/**
	 * Runs synchronously on the caller's thread; unlike isNetworkConnected it calls the callback
	 * without a null check.
	 */
	public void isWifiEnable(CallBack callback) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		if (wifi.isWifiEnabled()) {
			callback.success();
		} else {
			callback.failed();
		}

	}

}
