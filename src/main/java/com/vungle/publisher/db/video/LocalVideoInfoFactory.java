/*
 * Takes a LocalVideoInfo from infoProvider and links it to the given downloadable video record
 * before returning it.
 */
package com.vungle.publisher.db.video;

import com.vungle.publisher.DownloadableVideo;

class LocalVideoInfoFactory {
    
    c.a.a<LocalVideoInfo> infoProvider;

    final LocalVideoInfo createInfo(DownloadableVideo videoRecord) {
        LocalVideoInfo info = infoProvider.a();
        info.videoRecord = videoRecord;
        return info;
    }
}
