/*
 * Makes sure the app's expansion file is downloaded, checked and unzipped before the game goes on,
 * then reports success or failure through a CallBack. Progress across app restarts is kept as
 * three empty marker files in the expansion save folder, and init reads them to decide which step
 * to resume. A download goes through the downloader service, whose client stub reports state
 * changes back here. When the download completes, or when none is needed, validateXAPKZipFiles
 * runs an AsyncTask that checks each entry's CRC and unzips into the save folder. All UI updates
 * go to the view returned by the callback's getTag, and init must set the activity before any
 * marker is read.
 */
package com.nordadex.pirates.thirdparty;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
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

/**
 * One shared instance, from getInstnace, holds the activity, callback and download client; each
 * init replaces the activity and callback, so progress and results go to whichever caller ran init
 * last.
 */
public class APKExpandManager {
	private static APKExpandManager instance = null;
	public static final boolean TEST_DOWNLOADED = false;
	public static final boolean TEST_UNPACKED = false;
	public static final boolean TEST_CHECKING = false;
	/**
	 * Names of the marker files; a step counts as done while its file exists, see
	 * valueTrueOrFalse.
	 */
	private static final String HAVE_DOWNLOADED = "Downloaded";
	private static final String HAVE_CHECKED_CRC = "Checked_CRC";
	private static final String HAVE_UNPACKED = "Unpacked";

	/**
	 * Every message is logged at error level with an empty tag.
	 */
	private static final boolean LOG = true;
	private static void print(String msg){
		if(LOG){
			Log.e("", "APKExpandManager -- " + msg);
		}
	}
	
	/**
	 * Expansion files the app expects: here one main file, version 79, with its expected size in
	 * bytes.
	 */
	private static final XAPKFile[] xAPKS = {
		new XAPKFile(true,79,357001879)
	};
	
	/**
	 * Go though each of the APK Expansion files defined in the Vending Library
	 * and determine if we need to download them.
	 */
	public boolean expansionFilesDelivered() {
		// Returns false at the first expected file that is absent or fails the size check, and
		// true only when every listed file passes.
		boolean t = false;
		for (XAPKFile xf : xAPKS) {
			String fileName = Helpers.getExpansionAPKFileName(activity, xf.mIsMain, xf.mFileVersion);
			if (!Helpers.doesFileExist(activity, fileName, xf.mFileSize, false))
				return t;
		}
		t = true;
		return t;
	}
	
	private IDownloaderService mRemoteService;
	private IStub mDownloaderClientStub;
	private GoPirates activity;
	private CallBack callBack;
	
	/**
	 * Weight of each new speed sample in the running average; e.g. an average of 100 bytes/ms and
	 * a sample of 300 give 0.005*300 + 0.995*100 = 101.
	 */
	private static final float SMOOTHING_FACTOR = 0.005f;
	private enum STATE{STATE_DOWNLOADING,STATE_CHECKING_CRC,STATE_UNPACKING}
	/**
	 * Read by onProgressUpdate to pick the checking or unpacking label; the background task sets
	 * it as it enters each step.
	 */
	private STATE state = STATE.STATE_CHECKING_CRC;
	/**
	 * Chooses a path from the three marker files. If all are set, it reports success at once. If
	 * none are set, it starts the download service, or validates and unzips a file that needs no
	 * download. If the file is downloaded but not unpacked, it validates and unzips. Any other mix
	 * of markers does nothing and never calls back.
	 */
	public void init(GoPirates activity, CallBack callBack){
		this.callBack = callBack;
		this.activity = activity;
		print("init -- downloaded = " + downloaded() + " -- unpacked = " + unpacked());
		// All three markers set means an earlier run finished every step, so nothing is redone.
		if(downloaded() && checkedCRC() && unpacked()){
			callBack.success();
			return;
		} else if (!downloaded() && !checkedCRC() && !unpacked()){
			try {
				Intent launchIntent = activity.getIntent();
				// The notification intent reopens this same activity with the launch action and
				// categories; CLEAR_TOP and SINGLE_TOP bring back the running instance instead of
				// stacking a new one.
				Intent intentToLaunchThisActivityFromNotification = 
						new Intent(activity, activity.getClass());
				intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
				if (launchIntent.getCategories() != null) {
					for (String category : launchIntent.getCategories()) {
						intentToLaunchThisActivityFromNotification.addCategory(category);
					}
				}
				
				PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0,
						intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);

				// Returns NO_DOWNLOAD_REQUIRED when the files are already in place; any other
				// result means the service was started and progress will arrive through the client
				// stub.
				int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(activity,
						pendingIntent, APKExpandDownloaderService.class);
				
				print("init -- startResult = " + startResult);
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					initializeDownloadUI();
				} else {
					// With nothing to download, the downloaded marker is set here so a later init
					// resumes at validation.
					downloaded(true);
					validateXAPKZipFiles();
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else if (downloaded() && !unpacked()){
			validateXAPKZipFiles();
		}
	}
	
	private void initializeDownloadUI(){
		print("initializeDownloadUI");
        // The stub, kept in mDownloaderClientStub, turns messages from the service into calls on
        // this client.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(new IDownloaderClient() {
			@Override
			public void onServiceConnected(Messenger m) {
				print("onServiceConnected -- start");
                // Registers this client's messenger with the service so it sends state and
                // progress back here.
                mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
                mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
                print("onServiceConnected -- end");
			}
			
			@Override
			public void onDownloadStateChanged(int newState) {
				print("onDownloadStateChanged -- newState = " + newState);
				
				switch (newState) {
					// Mark the download first so that an interruption during validation resumes
					// there rather than downloading again.
					case IDownloaderClient.STATE_COMPLETED:
						downloaded(true);
						print("onDownloadStateChanged -- start unzip");						
						validateXAPKZipFiles();
						break;
					
					case IDownloaderClient.STATE_FETCHING_URL:
						break;
						
					case IDownloaderClient.STATE_DOWNLOADING:
						print("onDownloadStateChanged -- state downloading");						
						break;
						
					// Each failure state ends the flow through the callback; the downloaded marker
					// stays unset, so the next init starts the download again.
					case IDownloaderClient.STATE_FAILED:
					case IDownloaderClient.STATE_FAILED_CANCELED:
					case IDownloaderClient.STATE_FAILED_FETCHING_URL:
					case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
					case IDownloaderClient.STATE_FAILED_UNLICENSED:
						if(callBack != null){
							callBack.failed();
						}
						break;
				}
			}
			
			@Override
			public void onDownloadProgress(DownloadProgressInfo progress) {
				print("onDownloadProgress -- progress = " + progress.mOverallProgress + " -- total = " + progress.mOverallTotal);
				print("onDownloadProgress -- time remain = " + progress.mTimeRemaining	);
				final long currProgress = progress.mOverallProgress;
				final long totalProgress = progress.mOverallTotal;
				// Views may only be touched on the UI thread, so the counts are copied to finals
				// and applied in a Runnable.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							if(callBack != null){
								View  download = (View)callBack.getTag();
								TextView tv = (TextView) download.findViewById(R.id.download_res_text);
								ProgressBar pb = (ProgressBar) download.findViewById(R.id.download_res_bar);
								long p = 100*currProgress/totalProgress;
								print("onDownloadProgress ,p = " + p);
								tv.setText(activity.getString(R.string.downloaded));
								// The bar uses raw byte counts, cast to int, as its max and
								// progress.
								pb.setMax((int)totalProgress);
								pb.setProgress((int)currProgress);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}
		}, APKExpandDownloaderService.class);
	}
	
	public IStub getmDownloaderClientStub(){
		return mDownloaderClientStub;
	}
	
	/**
	 * Creates the shared instance on the first call and returns it afterwards.
	 */
	public static APKExpandManager getInstnace(){
		if(instance == null){
			instance = new APKExpandManager();
		}
		return instance; 
	}
	
	public void setGoPirates(GoPirates activity){
		this.activity = activity;
	}
	
	public GoPirates getGoPirates(){
		return activity;
	}
	
	/**
	 * Each flag setter creates or deletes its marker file, and each getter tests whether that file
	 * exists.
	 */
	private void checkedCRC(boolean checked){
		if(checked){
			valueTrue(HAVE_CHECKED_CRC);
		}else{
			valueFalse(HAVE_CHECKED_CRC);
		}
	}
	
	public boolean checkedCRC(){
		return valueTrueOrFalse(HAVE_CHECKED_CRC);
	}
	
	private void downloaded(boolean downloaded){
		if(downloaded){
			valueTrue(HAVE_DOWNLOADED);
		}else{
			valueFalse(HAVE_DOWNLOADED);
		}
	}
	
	public boolean downloaded(){
		return valueTrueOrFalse(HAVE_DOWNLOADED);
	}
	
	private void unpacked(boolean unpacked){
		if(unpacked){
			valueTrue(HAVE_UNPACKED);
		}else{
			valueFalse(HAVE_UNPACKED);
		}
	}
	
	public boolean unpacked(){
		return valueTrueOrFalse(HAVE_UNPACKED);
	}
	
	/**
	 * Read by the CRC loop after each buffer it reads.
	 */
	private boolean mCancelValidation;
	public void setCancelValidation(boolean isCancel){
		mCancelValidation = isCancel;
	}
	
	/**
	 * Fixed total used as the bar's max while unzipping, against which the per-file count is
	 * shown.
	 */
	private static final int TOTAL_UNZIP = 3417;
	/**
	 * Checking and unzipping run off the UI thread; the result of doInBackground goes to
	 * onPostExecute, which calls success or failed on the callback.
	 */
	private void validateXAPKZipFiles() {
		AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				state = STATE.STATE_CHECKING_CRC;
				for (XAPKFile xf : xAPKS) {
					final String fileName = Helpers.getExpansionAPKFileName(activity,
							xf.mIsMain, xf.mFileVersion);
					// A missing or wrongly sized file fails the whole task before any CRC work.
					boolean isFileExist = Helpers.doesFileExist(activity, fileName, xf.mFileSize, false);
					print("doInBackground -- isFileExist = " + isFileExist);
					if (!isFileExist)
						return false;
					final String filePath = Helpers.generateSaveFileName(activity,
							fileName);
					// The slow CRC pass is skipped when an earlier run completed it; unzipping
					// still runs.
					if (!checkedCRC()) {
						ZipResourceFile zrf;
						// One 256 KB buffer is reused for every entry.
						byte[] buf = new byte[1024 * 256];
						try {
							zrf = new ZipResourceFile(filePath);
							ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();
							/**
							 * First calculate the total compressed length
							 */
							long totalCompressedLength = 0;
							for (ZipResourceFile.ZipEntryRO entry : entries) {
								totalCompressedLength += entry.mCompressedLength;
							}
							float averageVerifySpeed = 0;
							long totalBytesRemaining = totalCompressedLength;
							long timeRemaining;

							print("doInBackground -- check CRC");
							
							/**
							 * Then calculate a CRC for every file in the ZIP file,
							 * comparing it to what is stored in the ZIP directory.
							 * Note that for compressed ZIP files we must extract
							 * the contents to do this comparison.
							 */
							for (ZipResourceFile.ZipEntryRO entry : entries) {
								// Entries whose stored CRC is -1 are not checked.
								if (-1 != entry.mCRC32) {
									print("doInBackground -- entry = " + entry.mCRC32);
									long length = entry.mUncompressedLength;
									CRC32 crc = new CRC32();
									DataInputStream dis = null;
									try {
										dis = new DataInputStream(
												zrf.getInputStream(entry.mFileName));

										long startTime = SystemClock.uptimeMillis();
										while (length > 0) {
											// At most one buffer is read per pass; readFully
											// throws EOFException if the entry ends early, which
											// the IOException catch turns into a failed task.
											int seek = (int) (length > buf.length ? buf.length
													: length);
											dis.readFully(buf, 0, seek);
											crc.update(buf, 0, seek);
											length -= seek;
											long currentTime = SystemClock.uptimeMillis();
											long timePassed = currentTime - startTime;
											// Speed samples are taken only when time has passed,
											// so the division never sees zero; startTime still
											// moves forward on every pass.
											if (timePassed > 0) {
												float currentSpeedSample = (float) seek
														/ (float) timePassed;
												if (0 != averageVerifySpeed) {
													averageVerifySpeed = SMOOTHING_FACTOR
															* currentSpeedSample
															+ (1 - SMOOTHING_FACTOR)
															* averageVerifySpeed;
												} else {
													averageVerifySpeed = currentSpeedSample;
												}
												totalBytesRemaining -= seek;
												// Bytes left divided by bytes per millisecond gives
												// milliseconds; e.g. 1,000,000 bytes at 100 bytes/ms
												// is 10,000 ms.
												timeRemaining = (long) (totalBytesRemaining / averageVerifySpeed);
												this.publishProgress(new DownloadProgressInfo(
														totalCompressedLength,
														totalCompressedLength
																- totalBytesRemaining,
														timeRemaining, averageVerifySpeed));
											}
											startTime = currentTime;
											if (mCancelValidation){
												print("doInBackground -- mCancelValidation true return true");
												return true;
											}
										}
										// The whole uncompressed entry has been read, so its CRC
										// must equal the one in the zip directory; the first
										// mismatch fails the task and leaves the CRC marker unset.
										if (crc.getValue() != entry.mCRC32) {
											print("doInBackground -- crc wrong return false");
											Log.e("LVLDL",
													"CRC does not match for entry: "
															+ entry.mFileName);
											Log.e("LVLDL",
													"In file: "
															+ entry.getZipFileName());
											return false;
										}
									} finally {
										if (null != dis) {
											dis.close();
										}
									}
								}
							}
							// Set only after every entry passed, so a failed check is redone next
							// time.
							checkedCRC(true);
							
						} catch (IOException e) {
							e.printStackTrace();
							print("doInBackground -- exception return false");
							return false;
						}
					}
					// Switch the label to unpacking and hide the bar; onProgressUpdate shows it
					// again once the first file is written.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try{
								if(callBack != null){
									View  download = (View)callBack.getTag();
									TextView tv = (TextView) download.findViewById(R.id.download_res_text);
									ProgressBar pb = (ProgressBar) download.findViewById(R.id.download_res_bar);
									tv.setText(activity.getString(R.string.unpacked));
									pb.setVisibility(View.INVISIBLE);
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
					print("doInBackground -- start unzip");					
					String locationNameWrite = Helpers.getSaveFilePath(activity);
					print("doInBackground -- locationNameWrite = " + locationNameWrite);
					// A failed unzip fails the whole task.
					if(!unzip(filePath,locationNameWrite)){
						return false;
					}
				}
				print("doInBackground -- return true");
				return true;
			}

			// Streams the zip entry by entry into location, creating folders as needed, and
			// returns false on any exception; the unpacked marker is set only after the last entry
			// is written.
			public boolean unzip(String zipFile, String location) {
				state = STATE.STATE_UNPACKING;
				final int BUFFER_SIZE = 4096;
				final byte[] buffer = new byte[BUFFER_SIZE];
				print("unzip -- zipFile = " + zipFile + ", " + "location = " + location);
				try {
					int count = 0;

					// The trailing slash lets entry names be appended directly to form paths.
					if (!location.endsWith("/")) {
						location += "/";
					}
					File f = new File(location);
					if (!f.isDirectory()) {
						f.mkdirs();
					}
					final String canonicalLocation = f.getCanonicalPath();
					final ZipInputStream zin = new ZipInputStream(
							new BufferedInputStream(new FileInputStream(zipFile),
									BUFFER_SIZE));
					try {
						ZipEntry ze = null;
						while ((ze = zin.getNextEntry()) != null) {

							String path = location + ze.getName();
							File unzipFile = new File(path);
							String canonicalPath = unzipFile.getCanonicalPath();
							// Each entry must resolve to the target folder or a path beneath it; a
							// name such as ../x resolves outside, throws, and the catch turns that
							// into false with no marker set.
							if (!canonicalPath.equals(canonicalLocation)
									&& !canonicalPath.startsWith(canonicalLocation + File.separator)) {
								throw new IOException("Zip entry outside target folder: " + ze.getName());
							}
							print("unzip -- unzipFile = " + unzipFile.getAbsolutePath());

							if (ze.isDirectory()) {
								if (!unzipFile.isDirectory()) {
									unzipFile.mkdirs();
								}
							} else {

								// check for and create parent directories if they
								// don't exist
								File parentDir = unzipFile
										.getParentFile();
								if (null != parentDir) {
									if (!parentDir.isDirectory()) {
										parentDir
												.mkdirs();
									}
								}

								// unzip the file
								FileOutputStream out = new FileOutputStream(
										unzipFile, false);
								final BufferedOutputStream fout = new BufferedOutputStream(
										out, BUFFER_SIZE);
								try {
									int size;
									while ((size = zin.read(buffer, 0,
											BUFFER_SIZE)) != -1) {
										fout.write(buffer, 0, size);
									}
									zin.closeEntry();
								} finally {
									fout.flush();
									fout.close();
								}

								// Progress is reported after each file, directories not counted;
								// count starts at 0, so the first report shows 0 done.
								DownloadProgressInfo dpi = new DownloadProgressInfo(TOTAL_UNZIP, count, 0, 0);
								count++;
								this.publishProgress(dpi);
							}
						}
					} finally {
						zin.close();
					}
					print("unzip ok");
					// Marking unpacked here lets the next init report success at once, provided
					// the other two markers are set.
					unpacked(true);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
			
			@Override
	        protected void onProgressUpdate(DownloadProgressInfo... values) {
				super.onProgressUpdate(values);
				try{
					if(callBack != null){
						View  download = (View)callBack.getTag();
						TextView tv = (TextView) download.findViewById(R.id.download_res_text);
						ProgressBar pb = (ProgressBar) download.findViewById(R.id.download_res_bar);
						pb.setVisibility(View.VISIBLE);
						long p = 100*values[0].mOverallProgress/values[0].mOverallTotal;
						if(state == STATE.STATE_CHECKING_CRC) {
							tv.setText(activity.getString(R.string.checked_crc));
						} else {
							tv.setText(activity.getString(R.string.unpacked));
						}
						pb.setMax((int)values[0].mOverallTotal);
						pb.setProgress((int)values[0].mOverallProgress);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				print("onPostExecute -- " + result);
				try{
					if(callBack != null){
						View  download = (View)callBack.getTag();
						ProgressBar pb = (ProgressBar) download.findViewById(R.id.download_res_bar);
						pb.setVisibility(View.INVISIBLE);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				if(callBack != null){
					if(result){
						print("onPostExecute -- success");						
						callBack.success();
					}else{
						print("onPostExecute -- failed");						
						callBack.failed();
					}
				}
			}
		};
		validationTask.execute(new Object());
	}

	/**
	 * A marker is set exactly when its file exists; the file's content is never read.
	 */
	private boolean valueTrueOrFalse(String name){
		final String fileName = Helpers.generateSaveFileName(activity, name);
		File downloaded = new File(fileName);
		return downloaded.exists();
	}
	
	/**
	 * A failed createNewFile is only printed, leaving the marker unset.
	 */
	private void valueTrue(String name){
		final String fileName = Helpers.generateSaveFileName(activity, name);
		File downloaded = new File(fileName);
		if(!downloaded.exists()){
			try {
				downloaded.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void valueFalse(String name){
		final String fileName = Helpers.generateSaveFileName(activity, name);
		File downloaded = new File(fileName);
		if(downloaded.exists()){
			downloaded.delete();
		}
	}
	

	/**
	 * Describes one expected expansion APK file: main or patch, its version
	 * and its size in bytes.
	 */
	private static class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final int mFileSize;

		XAPKFile(boolean isMain, int fileVersion, int fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}
}
