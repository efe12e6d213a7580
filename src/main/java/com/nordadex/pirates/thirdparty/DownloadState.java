/*
 * Phase of expansion-file setup; ExpansionDownloadTask uses it to place progress in the right part
 * of the shared bar.
 */
package com.nordadex.pirates.thirdparty;

enum DownloadState {
    STATE_DOWNLOADING,
    STATE_CHECKING_CRC,
    STATE_UNPACKING;
}
