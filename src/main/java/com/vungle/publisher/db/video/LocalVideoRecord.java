/*
 * Represents one locally stored video ad row. It keeps its checksum itself and hands path, size,
 * url, download and cache state to its info object. Persistence and string output extend the
 * superclass versions with the info fields and the checksum, so info must be set before any of
 * these methods run.
 */
package com.vungle.publisher.db.video;

import android.content.ContentValues;
import android.net.Uri;

import com.vungle.publisher.DownloadableVideo;
import com.vungle.publisher.RecordDao;
import com.vungle.publisher.StringUtils;
import com.vungle.publisher.protocol.response.LocalVideoResponse;

/**
 * DB record for a local video ad.
 */
public class LocalVideoRecord extends
		VideoRecord<LocalVideoEntity, LocalVideoRecord, LocalVideoResponse> implements
		DownloadableVideo {

	LocalVideoDao dao;

	@Override
	protected final RecordDao getDao() {
		return dao;
	}

	LocalVideoFactory table;

	@Override
	protected final VideoFactory getTable() {
		return table;
	}

	// instantiate via providers
	protected LocalVideoRecord() {
	}

    // fields

	public LocalVideoInfo info;

	/**
	 * Checksum from the ad response.
	 */
	String checksum;

	@Override
	public final String getFilePath() {
		return info.filePath;
	}

    @Override
    public final void setSize(Integer size) {
        info.size = size;
    }

    /**
	 * @return local video files are always "mp4"
	 */
	@Override
	public final String getFileExtension() {
		return "mp4";
	}

	@Override
	public final String getUrl() {
		return info.info_getUrl();
	}

	/**
	 * Parses the same url that getUrl returns into an Android Uri.
	 */
	@Override
	public final Uri getUri() {
		return Uri.parse(info.info_getUrl());
	}

	@Override
	public final void download() {
		info.info_download();
	}

	@Override
	public final boolean isPlayable() {
		return info.info_isPlayable();
	}

	@Override
	public final boolean isCached() {
		return info.info_isCached();
	}

	@Override
	public final boolean isComplete() {
		return info.info_isCached();
	}

	@Override
	public final boolean isValid() {
		return info.info_isValid();
	}

	/**
	 * Superclass values go in first, then info adds its own columns, then the checksum, which is
	 * put even when null because excludeNullValues only reaches the superclass.
	 */
	@Override
	protected final ContentValues toContentValues(final boolean excludeNullValues) {
		ContentValues vals = super.toContentValues(excludeNullValues);
		info.info_toContentValues(vals);
		vals.put("checksum", checksum);
		return vals;
	}

	/**
	 * Appends the info fields and then the checksum after the superclass fields, in the same order
	 * as toContentValues.
	 */
	@Override
	protected final StringBuilder appendFields() {
		final StringBuilder b = super.appendFields();
		info.info_appendFields(b);
		StringUtils.appendField(b, "checksum", checksum);
		return b;
	}

}
