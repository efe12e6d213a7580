/*
 * Builds and fills local video records for the database layer, either from a query cursor or from
 * an ad response. Every creation path goes through newLocalVideoRecord, so each record carries an
 * info object tied back to it. Every fill path runs the superclass fill before adding the
 * local-only columns. The overrides with differing return types all funnel into the same two
 * private helpers.
 */
package com.vungle.publisher.db.video;

import android.database.Cursor;

import com.vungle.publisher.CursorUtils;
import com.vungle.publisher.DbRecord;
import com.vungle.publisher.Video;
import com.vungle.publisher.protocol.response.LocalVideoResponse;
import com.vungle.publisher.protocol.response.Response;

/**
 * DB interaction for {@link LocalVideoRecord}s.
 */
public class LocalVideoDao extends VideoDao {

	/**
	 * Fixed video type stamped on records built from a response and returned by getType.
	 */
	private static final Video.Type type = Video.Type.localVideo;

	c.a.a<LocalVideoRecord> recordProvider;

	LocalVideoInfoFactory infoFactory;
	
	@Override
	protected final DbRecord newRecord() {
		return newLocalVideoRecord();
	}

	@Override
	protected final BaseRecord createRecord() {
		return newLocalVideoRecord();
	}

	/**
	 * Attaches a newly created info object whose videoRecord points back at this record; the later
	 * cursor and response fills write through record.info and depend on it being set here.
	 */
	private LocalVideoRecord newLocalVideoRecord() {
		LocalVideoRecord record = recordProvider.a();
		record.info = infoFactory.createInfo(record);
		return record;
	}

	@Override
	protected final DbRecord[] newArray(int size) {
		return new LocalVideoRecord[size];
	}

	@Override
	protected final Object[] newObjectArray(int size) {
		return new Integer[size];
	}

	@Override
	protected final Video.Type getType() {
		return type;
	}

	@Override
	protected final VideoRecord fillFromCursor(VideoRecord videoRecord, Cursor cursor, boolean joinIn) {
		return populateFromCursor((LocalVideoRecord) videoRecord, cursor, joinIn);
	}

	@Override
	protected final BaseRecord fillFromCursor(BaseRecord videoRecord, Cursor cursor, boolean joinIn) {
		return populateFromCursor((LocalVideoRecord) videoRecord, cursor, joinIn);
	}

	@Override
	protected final DbRecord loadFromCursor(DbRecord videoRecord, Cursor cursor, boolean joinIn) {
		return populateFromCursor((LocalVideoRecord) videoRecord, cursor, joinIn);
	}

	private LocalVideoRecord populateFromCursor(final LocalVideoRecord videoRecord, final Cursor cursor,
	                                         boolean joinIn) {
		// Base columns are read first, then the info columns and the checksum are read from the
		// same cursor row.
		super.fillFromCursor(videoRecord, cursor, joinIn);
		videoRecord.info.info_fillFromCursor(cursor);
		videoRecord.checksum = CursorUtils.getString(cursor, "checksum");
		return videoRecord;
	}

    //////////////////////////////////
	// response to record
	//////////////////////////////////

    private LocalVideoRecord populateFromResponse(LocalVideoEntity entity, LocalVideoResponse response) {
        // A null from the base conversion is passed straight through without setting any of the
        // local fields.
        LocalVideoRecord record = (LocalVideoRecord) super.fromResponse2(entity, response);
        if (null != record) {
            record.checksum = response.checksum;
			record.setSize(response.size);
            String filePath = response.getUrl();
            record.info.filePath = filePath;
            record.videoType = type;
        }
        return record;
    }

    @Override
    protected final BaseRecord fromResponse(VideoEntity entity, Response response) {
        return populateFromResponse((LocalVideoEntity) entity, (LocalVideoResponse) response);
    }

    @Override
    protected final VideoRecord fromResponse2(VideoEntity entity, Response response) {
        return populateFromResponse((LocalVideoEntity) entity, (LocalVideoResponse) response);
    }

}
