/*
 * Stand-in for the APK expansion downloader library's client interface and its states.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
	int STATE_IDLE = 1;
	int STATE_FETCHING_URL = 2;
	int STATE_CONNECTING = 3;
	int STATE_DOWNLOADING = 4;
	int STATE_COMPLETED = 5;
	int STATE_FAILED_UNLICENSED = 15;
	int STATE_FAILED_FETCHING_URL = 16;
	int STATE_FAILED_SDCARD_FULL = 17;
	int STATE_FAILED_CANCELED = 18;
	int STATE_FAILED = 19;

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
