package com.nordadex.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.google.android.gms.ads.InterstitialAd;
import com.nordadex.pirates.thirdparty.AdConfigLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdTest extends GameTestBase {

	private static final String CONFIG = "{\"enablePrimary\": %s, \"nLaunchPrimary\": 3, "
			+ "\"enableSecondary\": true, \"nLaunchSecondary\": 1}";

	private static int launches(String key) {
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("sharepreference", 0);
		// A missing count reads as 1.
		return prefs.getInt(key, 1);
	}

	/** Launches the game and waits until its ad check has counted the launch. */
	private static void launchCounted(int expected) throws Exception {
		launch();
		assertTrue(waitFor(() -> launches("adprimary") == expected));
	}

	@Test
	public void adShowsOnTheNthLaunchAndTheCountRestarts() throws Exception {
		LocalServer.start(true);
		LocalServer.bodies.put("/ads", String.format(CONFIG, "true"));
		// With nLaunchPrimary 3 the stored count goes 2, 3, then wraps to 1 on the launch that
		// shows the ad.
		launchCounted(2);
		launchCounted(3);
		assertTrue(InterstitialAd.shown.isEmpty());
		launchCounted(1);
		assertTrue(waitFor(() -> InterstitialAd.shown.size() == 1));
		assertEquals("ca-app-pub-0000000000000000/0000000000", InterstitialAd.shown.get(0));

		call("requestSecondaryAd", "{}");
		assertTrue(waitFor(() -> InterstitialAd.shown.size() == 2));
		assertEquals("ca-app-pub-0000000000000000/1111111111", InterstitialAd.shown.get(1));
	}

	@Test
	public void disabledOrUnreachableConfigCountsWithoutAds() throws Exception {
		LocalServer.start(true);
		LocalServer.bodies.put("/ads", String.format(CONFIG, "false"));
		launchCounted(2);
		launchCounted(3);
		// An unreachable address. The config stays as last read, with primary off, and the launch
		// is still counted.
		AdConfigLoader.configUrl = "http://127.0.0.1:9/ads";
		launchCounted(4);
		// Gives a late ad load time to show before asserting that none did.
		Thread.sleep(200);
		idle();
		assertTrue(InterstitialAd.shown.isEmpty());
	}
}
