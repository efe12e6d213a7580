/*
 * Entity for a streaming video ad that answers a type lookup with its own streaming record and
 * defers every other type to the superclass.
 */
package com.vungle.publisher.db.video;

import com.vungle.publisher.RecordDao;
import com.vungle.publisher.Video;
import com.vungle.publisher.protocol.response.StreamingResponse;

public class StreamingVideo extends
        VideoEntity<StreamingVideo, StreamingVideoRecord, StreamingResponse> {

	StreamingVideoFactory table;

    @Override
    protected final RecordDao getDao() {
        return table;
    }

    @Override
    public final Video getByType(Video.Type type) {
        // For streamingVideo the value from getVideoRecord is returned, possibly null; any other
        // type returns the superclass result directly.
        StreamingVideoRecord localRecord = null;
        switch (type) {
            case streamingVideo:
                localRecord = getVideoRecord();
                break;

            default:
                return super.getByType(type);
        }
        return localRecord;
    }

    @Override
    protected final VideoFactory getFactory() {
        return table;
    }

	// instantiate via providers
	protected StreamingVideo() {
	}

}
