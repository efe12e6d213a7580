package com.nordadex.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.google.android.gms.common.PlayAccount;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AchievementTest extends GameTestBase {

	@Test
	public void unlockedAndIncrementedAchievementsLoad() throws Exception {
		LocalServer.start(true);
		PlayAccount.setSignedIn(true);
		launch();
		call("unlockAchievement", "{\"Achievements\": [\"first_map\"]}");
		call("incrementAchievement", "{\"Achievements\": {\"sink_100\": 3}}");
		// Increments add up: 3 then 2 gives the 5 asserted below.
		call("incrementAchievement", "{\"Achievements\": {\"sink_100\": 2}}");
		call("loadAchievements", "{}");
		assertTrue(waitFor(() -> answer("onAchievementsLoadedCallBack") != null));
		JSONObject answer = answer("onAchievementsLoadedCallBack");
		assertEquals(1, answer.getInt("Status"));
		JSONObject achievements = answer.getJSONObject("Achievements");
		// An unlocked achievement without steps is answered as 0.
		assertEquals(0, achievements.getInt("first_map"));
		assertEquals(5, achievements.getInt("sink_100"));
	}

	@Test
	public void aRecreatedGameShowsTheLoadOnItsOwnScreen() throws Exception {
		LocalServer.start(true);
		PlayAccount.setSignedIn(true);
		launch();
		// Destroying the first activity makes the next launch a new instance. The loading dialog
		// must belong to that one.
		controller.pause().stop().destroy();
		GoPirates game = launch();
		call("loadAchievements", "{}");
		assertTrue(waitFor(() -> answer("onAchievementsLoadedCallBack") != null));
		assertSame(game, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
	}

	@Test
	public void loadWhenNotSignedInAnswersNothing() throws Exception {
		LocalServer.start(true);
		launch();
		call("unlockAchievement", "{\"Achievements\": [\"first_map\"]}");
		call("loadAchievements", "{}");
		// Waits for the loading dialog to close, then idles so any late answer would already be
		// recorded before the null check.
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		idle();
		assertNull(engine.NativeEngine.last("onAchievementsLoadedCallBack"));
	}
}
