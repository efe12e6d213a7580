/*
 * Holds the stream url for a streaming video ad on top of the base video record, adding it to
 * persisted values and to the field dump.
 */
package com.vungle.publisher.db.video;

import android.content.ContentValues;
import android.net.Uri;

import com.vungle.publisher.RecordDao;
import com.vungle.publisher.StringUtils;
import com.vungle.publisher.protocol.response.StreamingResponse;

/**
 * DB record for a streaming video ad
 */
public class StreamingVideoRecord extends VideoRecord<StreamingVideo, StreamingVideoRecord, StreamingResponse> {

	StreamingVideoDao dao;

    @Override
    protected final RecordDao getDao() {
        return dao;
    }

    StreamingVideoFactory table;

    @Override
    protected final VideoFactory getTable() {
        return table;
    }

    // instantiate via providers
	protected StreamingVideoRecord() {
	}

	// fields

	public String url;

	/**
	 * Returns the streaming url as a Uri.
	 */
	@Override
	public final Uri getUri() {
		// Uri.parse does not accept null, so url must already be set by a cursor or response fill.
		return Uri.parse(url);
	}

	@Override
	protected final ContentValues toContentValues(final boolean excludeNullValues) {
		ContentValues vals = super.toContentValues(excludeNullValues);
		// The url is put even when null; excludeNullValues only reaches the superclass.
		vals.put("url", url);
		return vals;
	}

	@Override
	protected final StringBuilder appendFields() {
		final StringBuilder b = super.appendFields();
		StringUtils.appendField(b, "url", url);
		return b;
	}

}
