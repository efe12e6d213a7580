/*
 * Stand-in for the APK expansion downloader library's client side. Google Play's download
 * service is not rebuilt: the client stub connects to the in-process stand-in
 * (impl.DownloaderService), which reports its states to the client as messages.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {

	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	public static final int DOWNLOAD_REQUIRED = 2;

	private DownloaderClientMarshaller() {
	}

	/**
	 * Keeps no download records, so the service always checks the licence (and the files) when
	 * the client connects.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, Class<?> downloaderService) {
		return new IStub() {
			private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message message) {
					if (message.what == MSG_ONDOWNLOADSTATE_CHANGED) {
						client.onDownloadStateChanged(message.arg1);
					}
				}
			});
			private boolean connected;

			@Override
			public Messenger getMessenger() {
				return messenger;
			}

			@Override
			public void connect(Context c) {
				if (connected) {
					return;
				}
				connected = true;
				// The service class given to CreateStub is not bound here; the library binds it
				// with bindService.
				final Messenger service = DownloaderService.connect(c);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						client.onServiceConnected(service);
					}
				});
			}

			@Override
			public void disconnect(Context c) {
				connected = false;
			}
		};
	}
}
