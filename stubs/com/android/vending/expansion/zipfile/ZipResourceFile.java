/*
 * Small working replacement for the APK expansion zip library's ZipResourceFile, over
 * java.util.zip: the entries of a zip file (name, CRC, sizes) and an entry's stream.
 */
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

	private final String zipFileName;
	private final ZipFile zipFile;

	public ZipResourceFile(String zipFileName) throws IOException {
		this.zipFileName = zipFileName;
		zipFile = new ZipFile(zipFileName);
	}

	public ZipEntryRO[] getAllEntries() {
		List<ZipEntryRO> entries = new ArrayList<ZipEntryRO>();
		Enumeration<? extends ZipEntry> all = zipFile.entries();
		while (all.hasMoreElements()) {
			ZipEntry entry = all.nextElement();
			if (!entry.isDirectory()) {
				entries.add(new ZipEntryRO(zipFileName, entry));
			}
		}
		return entries.toArray(new ZipEntryRO[0]);
	}

	/** The uncompressed stream of the entry, or null when there is none of that name. */
	public InputStream getInputStream(String assetPath) throws IOException {
		ZipEntry entry = zipFile.getEntry(assetPath);
		return entry == null ? null : zipFile.getInputStream(entry);
	}

	public static final class ZipEntryRO {
		public final String mZipFileName;
		public final String mFileName;
		public final long mCRC32;
		public final long mCompressedLength;
		public final long mUncompressedLength;

		ZipEntryRO(String zipFileName, ZipEntry entry) {
			mZipFileName = zipFileName;
			mFileName = entry.getName();
			mCRC32 = entry.getCrc();
			mCompressedLength = entry.getCompressedSize();
			mUncompressedLength = entry.getSize();
		}

		public String getZipFileName() {
			return mZipFileName;
		}
	}
}
