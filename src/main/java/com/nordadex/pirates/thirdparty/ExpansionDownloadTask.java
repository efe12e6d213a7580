/*
 * Background task that checks each expansion file listed in
 * ExpansionDownloadActivity.expansionFiles and extracts it into the app's files directory. For
 * each file, verifyAndUnpack confirms it exists with the expected size, optionally CRC-checks
 * every zip entry while publishing progress, hides the bar and calls unzip; the first failure ends
 * the run with false. Published values reach updateProgress, which uses downloader.state to map
 * them into the CRC or unpack part of the bar. handleResult then tells the download UI whether
 * setup completed or failed.
 */
package com.nordadex.pirates.thirdparty;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.android.vending.expansion.zipfile.ZipResourceFile.ZipEntryRO;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.nordadex.pirates.GoPirates;
import com.nordadex.pirates.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class ExpansionDownloadTask extends AsyncTask {
    private static final int BUFFER_SIZE = 4096;

    final ExpansionDownloadActivity downloader;

    ExpansionDownloadTask(ExpansionDownloadActivity activity) {
        this.downloader = activity;
    }

    /**
     * Raw AsyncTask methods only forward to typed helpers; doInBackground always yields a Boolean,
     * which onPostExecute casts.
     */
    protected Object doInBackground(Object... params) {
        return verifyAndUnpack(params);
    }

    protected void onPostExecute(Object result) {
        handleResult((Boolean) result);
    }

    protected void onProgressUpdate(Object... values) {
        updateProgress((DownloadProgressInfo[]) values);
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns false as soon as a file is missing, a CRC differs, a read fails or unzip fails; true
     * when every file is unpacked or when validation is cancelled midway.
     */
    protected Boolean verifyAndUnpack(Object... args) {
        ExpansionDownloadActivity.log("doInBackground");
        // Set before any progress is published so updateProgress maps CRC progress into the 34-67%
        // range.
        this.downloader.state = DownloadState.STATE_CHECKING_CRC;
        ExpansionFileInfo[] files = ExpansionDownloadActivity.expansionFiles;
        int fileCount = files.length;
        int fileIndex = 0;
        while (fileIndex < fileCount) {
            ExpansionFileInfo info = files[fileIndex];
            String fileName = Helpers.getExpansionAPKFileName(this.downloader.activity, info.isMainFile, info.fileVersion);
            // A file with a different size counts as missing and fails the whole run.
            boolean doesFileExist = Helpers.doesFileExist(this.downloader.activity, fileName, info.fileSize, false);
            ExpansionDownloadActivity.log("doInBackground -- isFileExist = " + doesFileExist);
            if (!doesFileExist) {
                return false;
            }
            String filePath = Helpers.generateSaveFileName(this.downloader.activity, fileName);
            // When validation is skipped the file goes straight to unpacking.
            if (!this.downloader.isValidationSkipped()) {
                try {
                    // One 256 KiB buffer is reused for every chunk of every entry.
                    byte[] buf = new byte[262144];
                    ZipResourceFile zrf = new ZipResourceFile(filePath);
                    ZipEntryRO[] entries = zrf.getAllEntries();
                    // The sum of compressed lengths is the total reported for the CRC phase.
                    long totalCompressedLength = 0;
                    for (ZipEntryRO entry : entries) {
                        totalCompressedLength += entry.mCompressedLength;
                    }
                    ExpansionDownloadActivity.log("doInBackground -- check CRC");
                    int entryCount = entries.length;
                    float averageVerifySpeed = 0.0f;
                    long totalBytesRemaining = totalCompressedLength;
                    for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
                        ZipEntryRO entry = entries[entryIndex];
                        // Entries whose stored CRC is -1 are not checked.
                        if (-1 != entry.mCRC32) {
                            ExpansionDownloadActivity.log("doInBackground -- entry = " + entry.mCRC32);
                            long bytesLeft = entry.mUncompressedLength;
                            CRC32 crc = new CRC32();
                            DataInputStream dis = null;
                            try {
                                dis = new DataInputStream(zrf.getInputStream(entry.mFileName));
                                long startChecking = SystemClock.uptimeMillis();
                                while (bytesLeft > 0) {
                                    // Reads at most one buffer per step, e.g. 600000 bytes left
                                    // gives chunks of 262144, 262144 and 75712.
                                    int chunkSize = (int) (bytesLeft > buf.length ? buf.length : bytesLeft);
                                    dis.readFully(buf, 0, chunkSize);
                                    crc.update(buf, 0, chunkSize);
                                    bytesLeft -= chunkSize;
                                    long frameTime = SystemClock.uptimeMillis();
                                    long timePassed = frameTime - startChecking;
                                    if (timePassed > 0) {
                                        // Speed in bytes per millisecond for the chunk just read.
                                        float currentValidationSpeed = (float) chunkSize / timePassed;
                                        if (0.0f != averageVerifySpeed) {
                                            // Smoothing keeps 99.5% of the old average, e.g.
                                            // average 100 and current 200 give 0.005*200 +
                                            // 0.995*100 = 100.5.
                                            currentValidationSpeed = 0.005f * currentValidationSpeed + averageVerifySpeed * 0.995f;
                                        }
                                        totalBytesRemaining -= chunkSize;
                                        // Estimated milliseconds left is the bytes left divided by
                                        // the smoothed speed.
                                        long timeRemaining = (long) (totalBytesRemaining / currentValidationSpeed);
                                        this.publishProgress(new DownloadProgressInfo[]{new DownloadProgressInfo(totalCompressedLength, totalCompressedLength - totalBytesRemaining, timeRemaining, currentValidationSpeed)});
                                        averageVerifySpeed = currentValidationSpeed;
                                    }
                                    // Cancelling stops the check at once and reports success, so
                                    // handleResult shows completion.
                                    if (this.downloader.cancelValidation) {
                                        ExpansionDownloadActivity.log("doInBackground -- mCancelValidation true return true");
                                        return true;
                                    }
                                    // Resetting the start time makes the next timePassed cover
                                    // only the next chunk.
                                    startChecking = frameTime;
                                }
                                // A single wrong entry fails the whole run.
                                if (crc.getValue() != entry.mCRC32) {
                                    ExpansionDownloadActivity.log("doInBackground -- crc wrong return false");
                                    return false;
                                }
                            } finally {
                                // The finally block closes the entry stream also on the cancel and
                                // CRC-mismatch returns.
                                if (dis != null) {
                                    dis.close();
                                }
                            }
                        }
                    }
                    this.downloader.markVerified(true);
                } catch (IOException e) {
                    e.printStackTrace();
                    ExpansionDownloadActivity.log("doInBackground -- exception return false");
                    return false;
                }
            }
            // The view can only be touched on the UI thread, so hiding is posted as a Runnable.
            this.downloader.activity.runOnUiThread(new HideProgressTask(this));
            ExpansionDownloadActivity.log("doInBackground -- start unzip");
            Helpers.getSaveFilePath(this.downloader.activity);
            // Files are extracted into the app's private files directory.
            String locationNameWrite = this.downloader.activity.getFilesDir().getAbsolutePath() + "/";
            ExpansionDownloadActivity.log("doInBackground -- locationNameWrite = " + locationNameWrite);
            if (!unzip(filePath, locationNameWrite)) {
                return false;
            }
            fileIndex++;
        }
        ExpansionDownloadActivity.log("doInBackground -- return true");
        return true;
    }

    /**
     * Extracts every entry under location, overwriting existing files and creating folders as
     * needed; any exception returns false. On success it marks the download unpacked and, when
     * GoPirates.DELETE_OBB_AFTER_UNZIP is set, deletes the source archive.
     */
    public boolean unzip(String zipFile, String location) {
        this.downloader.state = DownloadState.STATE_UNPACKING;
        byte[] buffer = new byte[BUFFER_SIZE];
        ExpansionDownloadActivity.log("unzip -- zipFile = " + zipFile + ", location = " + location);
        ZipInputStream zip;
        int size;
        try {
            // Entry paths are built by string concatenation, so the trailing slash is required.
            if (!location.endsWith("/")) {
                location += "/";
            }
            File f = new File(location);
            if (!f.isDirectory()) {
                f.mkdirs();
            }
            zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), BUFFER_SIZE));
            size = 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            try {
                while (true) {
                    ZipEntry ze = zip.getNextEntry();
                    if (ze == null) {
                        break;
                    }
                    File unzipFile = new File(location + ze.getName());
                    // Rejects an entry whose canonical path leaves location, such as "../x"; the
                    // exception ends extraction and returns false through the outer catch.
                    if (!isInsideDirectory(new File(location), unzipFile)) {
                        throw new IOException("Zip entry outside target directory: " + ze.getName());
                    }
                    ExpansionDownloadActivity.log("unzip -- unzipFile = " + unzipFile.getAbsolutePath());
                    if (ze.isDirectory()) {
                        if (!unzipFile.isDirectory()) {
                            unzipFile.mkdirs();
                        }
                        continue;
                    }
                    File parentFile = unzipFile.getParentFile();
                    if (parentFile != null && !parentFile.isDirectory()) {
                        parentFile.mkdirs();
                    }
                    FileOutputStream fout = new FileOutputStream(unzipFile, false);
                    BufferedOutputStream bufferOut = new BufferedOutputStream(fout, BUFFER_SIZE);
                    try {
                        while (true) {
                            int count = zip.read(buffer, 0, BUFFER_SIZE);
                            if (count == -1) {
                                // A read of -1 ends the current entry; closing it lets
                                // getNextEntry move on.
                                zip.closeEntry();
                                break;
                            }
                            bufferOut.write(buffer, 0, count);
                        }
                    } finally {
                        // Flushing and closing in finally keeps the output file handle from
                        // leaking when a read fails.
                        bufferOut.flush();
                        bufferOut.close();
                    }
                    // Progress uses a fixed total of 3542 with the count of files written so far,
                    // e.g. 1771 written gives 67 + 33*1771/3542 = 83 on the bar.
                    this.publishProgress(new DownloadProgressInfo[]{new DownloadProgressInfo(3542L, size, 0L, 0.0f)});
                    size++;
                }
            } finally {
                // Closing in finally releases the archive on success and on failure.
                zip.close();
            }
            ExpansionDownloadActivity.log("unzip ok");
            this.downloader.markUnpacked(true);
            File obbFile = new File(zipFile);
            if (obbFile.exists() && GoPirates.DELETE_OBB_AFTER_UNZIP) {
                obbFile.delete();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links; the added separator stops a sibling such as
     * "/data/files2" from matching base "/data/files".
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    protected void updateProgress(DownloadProgressInfo... values) {
        super.onProgressUpdate((Object[]) values);
        try {
            // Any failure finding or updating the bar is printed and ignored so progress display
            // cannot fail the task.
            DownloadUI ui = this.downloader.downloadUi;
            if (ui != null) {
                ProgressBar progressBar = (ProgressBar) ((View) ui.getView()).findViewById(R.id.download_res_bar);
                progressBar.setVisibility(View.VISIBLE);
                // CRC check fills 34-67% of the bar, unpacking fills 67-100%
                if (this.downloader.state == DownloadState.STATE_CHECKING_CRC) {
                    // Integer math, e.g. 50 of 100 gives 33*50/100 = 16, plus 34 = 50%.
                    progressBar.setProgress((int) (33 * values[0].mOverallProgress / values[0].mOverallTotal + 34));
                } else {
                    // Progress and total are longs, so 33 times a large byte count does not
                    // overflow.
                    long mOverallProgress = 33 * values[0].mOverallProgress / values[0].mOverallTotal;
                    progressBar.setProgress((int) (67 + mOverallProgress));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void handleResult(Boolean result) {
        super.onPostExecute(result);
        ExpansionDownloadActivity.log("onPostExecute -- " + result.booleanValue());
        try {
            // The bar is hidden whatever the result before the UI is told the outcome.
            DownloadUI ui = this.downloader.downloadUi;
            if (ui != null) {
                ((ProgressBar) ((View) ui.getView()).findViewById(R.id.download_res_bar)).setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.downloader.downloadUi != null) {
            // A failed run still counts as complete when validation was skipped, a retry is
            // possible and this is the last attempt; otherwise the UI reports failure.
            if (result) {
                ExpansionDownloadActivity.log("onPostExecute -- success");
                this.downloader.downloadUi.onDownloadComplete();
            } else if (this.downloader.isValidationSkipped() && this.downloader.isRetryPossible() && this.downloader.isLastAttempt()) {
                this.downloader.downloadUi.onDownloadComplete();
            } else {
                this.downloader.downloadUi.onDownloadFailed();
            }
        }
    }
}
