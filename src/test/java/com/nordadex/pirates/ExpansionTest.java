package com.nordadex.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ExpansionTest extends GameTestBase {

	private static final long SIZE = 357001879L;
	private static final String[] MARKERS = {"Downloaded", "Checked_CRC", "Unpacked"};

	static File data(String name) {
		return new File(Helpers.generateSaveFileName(RuntimeEnvironment.getApplication(), name));
	}

	/**
	 * Google Play delivers the expansion file: a real zip of the expected size, sparse, with the
	 * entries at the front and the central directory at the end.
	 */
	static void deliver(boolean corrupt, String... namesAndContents) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < namesAndContents.length; i += 2) {
				byte[] content = namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8);
				ZipEntry entry = new ZipEntry(namesAndContents[i]);
				CRC32 crc = new CRC32();
				crc.update(content);
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(content.length);
				entry.setCrc(crc.getValue());
				zip.putNextEntry(entry);
				zip.write(content);
				zip.closeEntry();
			}
		}
		byte[] zip = bytes.toByteArray();
		ByteBuffer end = ByteBuffer.wrap(zip, zip.length - 22, 22).slice().order(ByteOrder.LITTLE_ENDIAN);
		int directorySize = end.getInt(12);
		int directoryOffset = end.getInt(16);
		byte[] entries = Arrays.copyOfRange(zip, 0, directoryOffset);
		if (corrupt) {
			entries[directoryOffset - 1] ^= 1;
		}
		long newOffset = SIZE - 22 - directorySize;
		end.putInt(16, (int) newOffset);
		String name = Helpers.getExpansionAPKFileName(RuntimeEnvironment.getApplication(), true, 79);
		data(name).getParentFile().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(data(name), "rw")) {
			file.setLength(SIZE);
			file.write(entries);
			file.seek(newOffset);
			file.write(zip, directoryOffset, directorySize);
			file.write(zip, zip.length - 22, 22);
		}
	}

	@Before
	public void clearData() throws Exception {
		File folder = data("x").getParentFile();
		if (folder.exists()) {
			try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(folder.toPath())) {
				paths.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
	}

	private static View downloadView(GoPirates game) {
		return (View) game.findViewById(R.id.download_res_text).getParent();
	}

	@Test
	public void firstStartChecksAndUnpacksThenStarts() throws Exception {
		deliver(false, "music/intro.mp3", "intro", "maps/map1.txt", "island");
		GoPirates game = launch();
		assertTrue(waitFor(() -> downloadView(game).getVisibility() == View.GONE));
		assertEquals("island", new String(Files.readAllBytes(data("maps/map1.txt").toPath())));
		assertEquals("intro", new String(Files.readAllBytes(data("music/intro.mp3").toPath())));
		for (String marker : MARKERS) {
			assertTrue(marker, data(marker).exists());
		}
	}

	@Test
	public void crcMismatchFailsWithoutUnpacking() throws Exception {
		deliver(true, "maps/map1.txt", "island");
		GoPirates game = launch();
		assertTrue(waitFor(() -> message().equals("Please try again.")));
		assertFalse(data("Unpacked").exists());
		assertFalse(data("maps/map1.txt").exists());
		assertEquals(View.VISIBLE, downloadView(game).getVisibility());
	}

	@Test
	public void startWithEveryMarkerGoesStraightOn() throws Exception {
		data("x").getParentFile().mkdirs();
		for (String marker : MARKERS) {
			assertTrue(data(marker).createNewFile());
		}
		GoPirates game = launch();
		assertEquals(View.GONE, downloadView(game).getVisibility());
		assertEquals(-1, DownloaderService.lastState);
	}

	@Test
	public void noDeliveredFileEndsUnlicensed() throws Exception {
		GoPirates game = launch();
		assertTrue(waitFor(() -> DownloaderService.lastState == IDownloaderClient.STATE_FAILED_UNLICENSED));
		idle();
		for (String marker : MARKERS) {
			assertFalse(marker, data(marker).exists());
		}
		assertEquals(View.VISIBLE, downloadView(game).getVisibility());
	}
}
