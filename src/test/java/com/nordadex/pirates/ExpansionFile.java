package com.nordadex.pirates;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.RuntimeEnvironment;

/** The expansion file as Google Play delivers it, for the tests and the start command. */
final class ExpansionFile {

	/**
	 * Must stay below Integer.MAX_VALUE, since the new directory offset is cast to int.
	 */
	private static final long SIZE = 357001879L;

	private ExpansionFile() {
	}

	/** A file in the app's OBB folder, where the data is unpacked. */
	static File data(String name) {
		return new File(Helpers.generateSaveFileName(RuntimeEnvironment.getApplication(), name));
	}

	/**
	 * Google Play delivers the expansion file: a real zip of the expected size, sparse, with the
	 * entries (by name) at the front and the central directory at the end.
	 */
	static void deliver(boolean corrupt, Map<String, byte[]> files) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, byte[]> file : files.entrySet()) {
				byte[] content = file.getValue();
				ZipEntry entry = new ZipEntry(file.getKey());
				CRC32 crc = new CRC32();
				crc.update(content);
				// With STORED and the size and CRC set up front, no data descriptor follows the
				// data. The last byte before the directory is therefore the last entry's content.
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(content.length);
				entry.setCrc(crc.getValue());
				zip.putNextEntry(entry);
				zip.write(content);
				zip.closeEntry();
			}
		}
		byte[] zip = bytes.toByteArray();
		// ZipOutputStream writes no comment, so the end record is the final 22 bytes. Offset 12
		// holds the directory size and 16 its offset, little-endian. The slice shares zip's array,
		// so putInt below edits zip.
		ByteBuffer end = ByteBuffer.wrap(zip, zip.length - 22, 22).slice().order(ByteOrder.LITTLE_ENDIAN);
		int directorySize = end.getInt(12);
		int directoryOffset = end.getInt(16);
		byte[] entries = Arrays.copyOfRange(zip, 0, directoryOffset);
		if (corrupt) {
			// Flips one bit of the last entry's content, which must not be empty, so its CRC no
			// longer matches.
			entries[directoryOffset - 1] ^= 1;
		}
		// Directory and end record fill the last bytes; e.g. a 100-byte directory starts at SIZE -
		// 122.
		long newOffset = SIZE - 22 - directorySize;
		end.putInt(16, (int) newOffset);
		String name = Helpers.getExpansionAPKFileName(RuntimeEnvironment.getApplication(), true, 79);
		data(name).getParentFile().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(data(name), "rw")) {
			// The length is set first, so the gap between entries and directory is never written.
			file.setLength(SIZE);
			file.write(entries);
			file.seek(newOffset);
			file.write(zip, directoryOffset, directorySize);
			file.write(zip, zip.length - 22, 22);
		}
	}
}
