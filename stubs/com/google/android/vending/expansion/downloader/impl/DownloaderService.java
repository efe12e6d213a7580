/*
 * Stand-in for Google Play's expansion download service (the downloader library's service base
 * class). It downloads nothing: once a client is set, it reports completed when the expansion
 * file for the app's version code is in the OBB folder, and otherwise refuses as Play's licence
 * server would (failed, unlicensed).
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;

public class DownloaderService extends Service {

	/** The last state reported to a client, -1 before any. */
	public static volatile int lastState = -1;

	/** The service's messenger, in this process. */
	public static Messenger connect(final Context context) {
		return new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == DownloaderServiceMarshaller.MSG_SET_CLIENT && message.replyTo != null) {
					report(context, message.replyTo);
				}
			}
		});
	}

	static void report(Context context, Messenger client) {
		int state = IDownloaderClient.STATE_FAILED_UNLICENSED;
		try {
			int versionCode = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
			String fileName = Helpers.getExpansionAPKFileName(context, true, versionCode);
			// Only the file's presence counts here; the library's service also checks its size
			// against the licence server's.
			if (new File(Helpers.generateSaveFileName(context, fileName)).exists()) {
				state = IDownloaderClient.STATE_COMPLETED;
			}
			lastState = state;
			client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return connect(this).getBinder();
	}
}
