/*
 * Stand-in for the APK expansion downloader library's service interface.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	/** Hands the service the client's messenger, to which it reports states and progress. */
	void onClientUpdated(Messenger clientMessenger);
}
