/*
 * Receives expansion file downloader callbacks for ExpansionDownloadActivity. On connect it builds
 * a proxy to the service and registers the activity's client messenger, so that state and progress
 * updates flow back. Completion marks the download finished and starts the unzip. State 5656 shows
 * a forced dialog whose confirmation exits the app, and other states are only logged. Progress
 * values are passed to the UI thread through ProgressUpdateTask.
 */
package com.nordadex.pirates.thirdparty;

import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.nordadex.pirates.R;

class ExpansionDownloaderClient implements IDownloaderClient {

	final ExpansionDownloadActivity owner;

	ExpansionDownloaderClient(ExpansionDownloadActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(Messenger aMessenger) {
		ExpansionDownloadActivity.log("onServiceConnected -- start");
		// The proxy must exist before onClientUpdated, which hands the service the messenger for
		// replies.
		owner.downloaderService = DownloaderServiceMarshaller.CreateProxy(aMessenger);
		owner.downloaderService.onClientUpdated(owner.downloaderClientStub.getMessenger());
		ExpansionDownloadActivity.log("onServiceConnected -- end");
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		ExpansionDownloadActivity.log("onDownloadStateChanged -- newState = " + newState);

		switch (newState) {

			case IDownloaderClient.STATE_DOWNLOADING: {
				ExpansionDownloadActivity.log("onDownloadStateChanged -- state downloading");
				break;
			}

			// the download needs a signed-in Google account
			case 5656:{
				owner.activity.showForceDialog(owner.activity.getString(R.string.error), owner.activity.getString(R.string.sign_in_google_download), new ExitCallback(this));
				break;
			}

			case IDownloaderClient.STATE_COMPLETED: {
				// The download is flagged as finished before the unzip starts.
				owner.setDownloadFinished(true);
				ExpansionDownloadActivity.log("onDownloadStateChanged -- start unzip");
				owner.startUnzip();
				break;
			}

			default: {
				break;
			}
		}

	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		
		ExpansionDownloadActivity.log("onDownloadProgress -- progress = " + progress.mOverallProgress+" -- total = "+ progress.mOverallTotal);
		ExpansionDownloadActivity.log("onDownloadProgress -- time remain = " + progress.mTimeRemaining);

		long currentValue = progress.mOverallProgress;
		long totalValue = progress.mOverallTotal;
		
		// Progress values are copied out and applied on the UI thread, where the views live.
		owner.activity.runOnUiThread(new ProgressUpdateTask(this, currentValue, totalValue));
		
	}

}
