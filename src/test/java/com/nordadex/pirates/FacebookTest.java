package com.nordadex.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.nordadex.pirates.thirdparty.FacebookManager;
import com.sromku.simple.fb.Privacy;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class FacebookTest extends GameTestBase {

	@Test
	public void completedMapIsPostedAfterLoginAndPermission() throws Exception {
		LocalServer.start(true);
		launch();
		// Online, the game logs in and gets permission before posting.
		call("postCompletedLevel", "{\"mapNum\": 3}");
		assertTrue(waitFor(() -> message().equals("Posted successfully")));
		assertEquals("Congratulations", title());
		assertEquals(1, SimpleFacebook.published.size());
		Feed feed = SimpleFacebook.published.get(0);
		assertEquals("I completed map 3", feed.getCaption());
		// The picture name carries the map number, padded to two digits.
		assertEquals("http://pirates.example/facebook_icons_03.png", feed.getPicture());
		// The post is visible only to the player.
		assertEquals(Privacy.PrivacySettings.SELF, feed.getPrivacy().getSetting());

		// a later grant posts nothing again
		FacebookManager.getInstance().requestPermission();
		idle();
		assertEquals(1, SimpleFacebook.published.size());
	}

	@Test
	public void mapPastTwelveUsesTheFirstCaption() throws Exception {
		LocalServer.start(true);
		launch();
		// Numbers past 12 fall back to the first map's caption.
		call("postCompletedLevel", "{\"mapNum\": 13}");
		assertTrue(waitFor(() -> SimpleFacebook.published.size() == 1));
		assertEquals("I completed map 1", SimpleFacebook.published.get(0).getCaption());
	}

	@Test
	public void offlineWarnsAboutFacebook() throws Exception {
		LocalServer.start(false);
		launch();
		call("postCompletedLevel", "{\"mapNum\": 3}");
		assertTrue(waitFor(() -> message().equals("You need an internet connection to post on Facebook.")));
		assertEquals("Error", title());
		assertTrue(SimpleFacebook.published.isEmpty());
	}

	@Test
	public void facebookPageOpensInTheBrowser() throws Exception {
		launch();
		call("openFacebookPage", "{}");
		Intent page = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// Only the host is checked, not the page path.
		assertTrue(page.getDataString().startsWith("https://www.facebook.com/"));
	}
}
