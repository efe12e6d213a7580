package com.nordadex.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class ExpansionTest extends GameTestBase {

	/**
	 * Files the game leaves in the OBB folder after each finished step.
	 */
	private static final String[] MARKERS = {"Downloaded", "Checked_CRC", "Unpacked"};

	/**
	 * Takes name and content pairs; an odd count throws. The map keeps their order, so the last
	 * pair is the entry a corrupt delivery damages.
	 */
	private static void deliver(boolean corrupt, String... namesAndContents) throws Exception {
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		for (int i = 0; i < namesAndContents.length; i += 2) {
			files.put(namesAndContents[i], namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		ExpansionFile.deliver(corrupt, files);
	}

	@Before
	public void clearData() throws Exception {
		File folder = ExpansionFile.data("x").getParentFile();
		if (folder.exists()) {
			try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(folder.toPath())) {
				// Deepest paths first, since File.delete fails on a folder that is not empty.
				paths.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
	}

	private static View downloadView(GoPirates game) {
		// The parent is the whole download panel, which the game hides once the data is ready.
		return (View) game.findViewById(R.id.download_res_text).getParent();
	}

	@Test
	public void firstStartChecksAndUnpacksThenStarts() throws Exception {
		// Entries in subfolders show that unpacking creates the folders it needs.
		deliver(false, "music/intro.mp3", "intro", "maps/map1.txt", "island");
		GoPirates game = launch();
		assertTrue(waitFor(() -> downloadView(game).getVisibility() == View.GONE));
		assertEquals("island", new String(Files.readAllBytes(ExpansionFile.data("maps/map1.txt").toPath())));
		assertEquals("intro", new String(Files.readAllBytes(ExpansionFile.data("music/intro.mp3").toPath())));
		for (String marker : MARKERS) {
			assertTrue(marker, ExpansionFile.data(marker).exists());
		}
	}

	@Test
	public void crcMismatchFailsWithoutUnpacking() throws Exception {
		// Only one entry, so the flipped bit lands in its content.
		deliver(true, "maps/map1.txt", "island");
		GoPirates game = launch();
		assertTrue(waitFor(() -> message().equals("Please try again.")));
		assertFalse(ExpansionFile.data("Unpacked").exists());
		assertFalse(ExpansionFile.data("maps/map1.txt").exists());
		assertEquals(View.VISIBLE, downloadView(game).getVisibility());
	}

	@Test
	public void startWithEveryMarkerGoesStraightOn() throws Exception {
		// Empty marker files; only their presence is checked.
		ExpansionFile.data("x").getParentFile().mkdirs();
		for (String marker : MARKERS) {
			assertTrue(ExpansionFile.data(marker).createNewFile());
		}
		GoPirates game = launch();
		assertEquals(View.GONE, downloadView(game).getVisibility());
		// -1 is clearState's value, so the downloader never reported a state.
		assertEquals(-1, DownloaderService.lastState);
	}

	@Test
	public void noDeliveredFileEndsUnlicensed() throws Exception {
		GoPirates game = launch();
		// With no file delivered, the downloader ends unlicensed and the game asks the player to
		// try again.
		assertTrue(waitFor(() -> DownloaderService.lastState == IDownloaderClient.STATE_FAILED_UNLICENSED));
		assertTrue(waitFor(() -> message().equals("Please try again.")));
		for (String marker : MARKERS) {
			assertFalse(marker, ExpansionFile.data(marker).exists());
		}
		assertEquals(View.VISIBLE, downloadView(game).getVisibility());
	}
}
