package com.nordadex.pirates.thirdparty;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The game's expansion file download service, which APKExpandManager starts and its client
 * connects to.
 */
public class APKExpandDownloaderService extends DownloaderService {
}
