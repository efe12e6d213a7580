/*
 * Runnable posted for ExpansionDownloaderClient that maps downloaded bytes onto the first part of
 * the shared progress bar on the UI thread.
 */
package com.nordadex.pirates.thirdparty;

import android.view.View;
import android.widget.ProgressBar;

import com.nordadex.pirates.R;

class ProgressUpdateTask implements Runnable {
    final ExpansionDownloaderClient host;
    private final long bytesDone;
    private final long bytesTotal;

    ProgressUpdateTask(ExpansionDownloaderClient client, long done, long total) {
        this.host = client;
        this.bytesDone = done;
        this.bytesTotal = total;
    }

    public void run() {
        try {
            DownloadUI ui = this.host.owner.downloadUi;
            if (ui != null) {
                ProgressBar progressBar = (ProgressBar) ((View) ui.getView()).findViewById(R.id.download_res_bar);
                // the download phase fills the first 34% of the bar
                long mOverallProgress = 34 * this.bytesDone / this.bytesTotal;
                ExpansionDownloadActivity.log("onDownloadProgress ,p = " + mOverallProgress);
                // e.g. 50 of 200 bytes gives 34*50/200 = 8 in integer math; a zero total throws
                // and is caught below.
                progressBar.setMax(100);
                progressBar.setProgress((int) mOverallProgress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
