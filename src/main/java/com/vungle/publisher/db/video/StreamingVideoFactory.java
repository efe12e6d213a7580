/*
 * Creates streaming video entities, either empty, from a streaming ad response, or from a url, and
 * names StreamingVideoDao as the dao for their records. Entities built from a response are marked
 * as streaming and set to the ready state straight away.
 */
package com.vungle.publisher.db.video;

import com.vungle.publisher.DbRecord;
import com.vungle.publisher.protocol.response.Response;
import com.vungle.publisher.protocol.response.StreamingResponse;

/**
 * DB interactions for {@link StreamingVideo}s.
 */
public class StreamingVideoFactory extends VideoFactory {

	StreamingVideoDao dao;

	c.a.a<StreamingVideo> streamingProvider;

	@Override
	protected final DbRecord newRecord() {
		return streamingProvider.a();
	}

	@Override
    public final VideoEntity fromResponse(
			Response response) {
		// Casts to StreamingResponse, so any other response type throws ClassCastException.
		return createFromResponse((StreamingResponse) response);
	}
	@Override
	protected final VideoDao getRecordDao() {
		return dao;
	}

	public final StreamingVideo createFromResponse(
			StreamingResponse response) {
		StreamingVideo streamingVideo = (StreamingVideo) super.fromResponse(response);

		streamingVideo.adType = AdType.streaming;
		streamingVideo.setState(VideoState.ready);

		return streamingVideo;
	}

	public final StreamingVideo createFromUrl(String url) {
		// Delegates to the superclass with the streaming ad type and casts the result.
		return (StreamingVideo) super.createFromUrl(AdType.streaming, url);
	}

    @Override
    protected final Object[] newObjectArray(int size) {
        return new String[size];
    }

    @Override
    protected final DbRecord[] newArray(int size) {
        return new StreamingVideo[size];
    }
}
