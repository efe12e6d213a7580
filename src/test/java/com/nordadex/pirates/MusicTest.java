package com.nordadex.pirates;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MusicTest extends GameTestBase {

	/** A track of the unpacked data, lasting ms. */
	private static void track(String name, int ms) {
		// Robolectric's player plays only a source that has media info, so the key must be the
		// unpacked file's path; the 0 is no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ExpansionFile.data(name).getPath()),
				new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	@Test
	public void introHandsOverToTheLoopWhichSeeksBackBeforeItsEnd() throws Exception {
		track("music/intro.mp3", 1000);
		track("music/loop.mp3", 1000);
		GoPirates game = launch();
		call("playBackgroundMusic", "{\"Intro\": \"music/intro.mp3\", \"Loop\": \"music/loop.mp3\"}");
		assertTrue(game.mpContinue.isPlaying());
		assertFalse(game.mpContinue1.isPlaying());

		assertTrue(waitFor(() -> game.mpContinue == null && game.mpContinue1.isPlaying()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(game.mpContinue1.getCurrentPosition() >= 600);
		// A position back under 600 after passing it shows the loop seeked back before reaching
		// its 1000 ms end.
		assertTrue(waitFor(() -> game.mpContinue1.getCurrentPosition() < 600));

		call("stopBackgroundMusic", "{}");
		assertNull(game.mpContinue1);
		assertNull(game.tB);
	}

	@Test
	public void pausedSongResumesUnlessItFinished() throws Exception {
		track("music/song1.mp3", 1000);
		launch();
		call("playSong", "{\"Index\": 1, \"Name\": \"music/song1.mp3\"}");
		controller.pause();
		assertFalse(playing());
		controller.resume();
		assertTrue(playing());

		// 1500 ms outlasts the 1000 ms song, so it has completed and the resume must not restart
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		controller.pause().resume();
		assertFalse(playing());
	}

	private static boolean playing() throws Exception {
		// songPlayer is private, so it is read by reflection from the current activity.
		java.lang.reflect.Field field = GoPirates.class.getDeclaredField("songPlayer");
		field.setAccessible(true);
		return ((SongPlayer) field.get(controller.get())).getPlayer().isPlaying();
	}
}
