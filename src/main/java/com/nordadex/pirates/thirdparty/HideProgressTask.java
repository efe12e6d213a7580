/*
 * Runnable posted to the UI thread by ExpansionDownloadTask to hide the download progress bar
 * before unpacking; any failure finding the view is printed and ignored.
 */
package com.nordadex.pirates.thirdparty;

import android.view.View;
import android.widget.ProgressBar;

import com.nordadex.pirates.R;

class HideProgressTask implements Runnable {
    final ExpansionDownloadTask task;

    HideProgressTask(ExpansionDownloadTask task) {
        this.task = task;
    }

    public void run() {
        try {
            DownloadUI ui = this.task.downloader.downloadUi;
            if (ui != null) {
                ((ProgressBar) ((View) ui.getView()).findViewById(R.id.download_res_bar)).setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
