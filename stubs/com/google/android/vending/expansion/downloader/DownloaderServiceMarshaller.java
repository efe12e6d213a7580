/*
 * Stand-in for the APK expansion downloader library's service proxy: calls go to the service as
 * messages.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {

	public static final int MSG_SET_CLIENT = 6;

	private DownloaderServiceMarshaller() {
	}

	public static IDownloaderService CreateProxy(final Messenger service) {
		return new IDownloaderService() {
			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				Message message = Message.obtain(null, MSG_SET_CLIENT);
				message.replyTo = clientMessenger;
				try {
					service.send(message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
