/*
 * Builds and fills streaming video records from query cursors or ad responses, storing only a url
 * beyond the base video columns. Unlike the local variant, no info object is attached, so a new
 * record is whatever recordProvider yields. The differently typed fillFromCursor, loadFromCursor
 * and response overrides all cast their arguments and share one private helper per source.
 */
package com.vungle.publisher.db.video;

import android.database.Cursor;

import com.vungle.publisher.CursorUtils;
import com.vungle.publisher.DbRecord;
import com.vungle.publisher.Video;
import com.vungle.publisher.protocol.response.Response;
import com.vungle.publisher.protocol.response.StreamingResponse;

/**
 * DB interaction for {@link StreamingVideoRecord}s.
 */
public class StreamingVideoDao extends VideoDao {

    /**
     * Video type written to records built from a response and reported by getType.
     */
    private static final Video.Type type = Video.Type.streamingVideo;

    c.a.a<StreamingVideoRecord> recordProvider;

	@Override
	protected final DbRecord newRecord() {
		return newStreamingVideoRecord();
	}

	@Override
	protected final BaseRecord createRecord() {
		return newStreamingVideoRecord();
	}

	private StreamingVideoRecord newStreamingVideoRecord() {
		return recordProvider.a();
	}

	@Override
	protected final DbRecord[] newArray(int size) {
		return new StreamingVideoRecord[size];
	}

	/**
	 * Integer arrays, the same element type the local video dao uses.
	 */
	@Override
	protected final Object[] newObjectArray(int size) {
		return new Integer[size];
	}

	@Override
	protected final VideoRecord fillFromCursor(VideoRecord videoRecord, Cursor cursor, boolean joinIn) {
		return populateFromCursor((StreamingVideoRecord) videoRecord, cursor, joinIn);
	}

	@Override
	protected final BaseRecord fillFromCursor(BaseRecord videoRecord, Cursor cursor, boolean joinIn) {
		return populateFromCursor((StreamingVideoRecord) videoRecord, cursor, joinIn);
	}

	@Override
	protected final DbRecord loadFromCursor(DbRecord videoRecord, Cursor cursor, boolean joinIn) {
		return populateFromCursor((StreamingVideoRecord) videoRecord, cursor, joinIn);
	}

	private StreamingVideoRecord populateFromCursor(
			final StreamingVideoRecord videoRecord, final Cursor cursor, boolean joinIn) {
		// Base columns must be read first; the url column is then read from the same cursor row.
		super.fillFromCursor(videoRecord, cursor, joinIn);
		videoRecord.url = CursorUtils.getString(cursor, "url");
		return videoRecord;
	}

    //////////////////////////////////
	// response to record
	//////////////////////////////////

    private StreamingVideoRecord populateFromResponse(StreamingVideo entity, StreamingResponse response) {
        // The url is copied and the type stamped only when the base conversion returns a record;
        // null passes through unchanged.
        StreamingVideoRecord record = (StreamingVideoRecord) super.fromResponse2(entity, response);
		if (null != record) {
			record.url = response.getUrl();
			record.videoType = type;
		}
        return record;
    }

    @Override
    protected final BaseRecord fromResponse(VideoEntity entity, Response response) {
        // Both response overrides cast to the streaming types, so passing another entity or
        // response type throws ClassCastException.
        return populateFromResponse((StreamingVideo) entity, (StreamingResponse) response);
    }

    @Override
    protected final VideoRecord fromResponse2(VideoEntity entity, Response response) {
        return populateFromResponse((StreamingVideo) entity, (StreamingResponse) response);
    }

    @Override
    protected final Video.Type getType() {
        return type;
    }

}
