package com.nordadex.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.melnovio.tracking.b.TrackingConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TrackingTest extends GameTestBase {

	private static SharedPreferences sdk() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("global", 0);
	}

	private static String queued() {
		return sdk().getString("TMPersistedURLS", "");
	}

	/** The tracking server's first request that holds every part, or null. */
	private static String trackedWith(String... parts) {
		for (String request : LocalServer.tracked) {
			boolean all = true;
			for (String part : parts) {
				all &= request.contains(part);
			}
			if (all) {
				return request;
			}
		}
		return null;
	}

	@Test
	public void launchSendsTheAppStartAndEmptiesTheQueue() throws Exception {
		launch();
		assertTrue(waitFor(() -> trackedWith("TMEvent=14") != null && queued().isEmpty()));
		String appStart = trackedWith("TMEvent=14");
		assertTrue(appStart.startsWith("GET /trackAppEvent/1.0/?"));
		assertTrue(appStart.contains("SDKVersion=1.6.3"));
		assertTrue(appStart.contains("installID=" + sdk().getString("TMInstallID", null)));
	}

	@Test
	public void trackEventSendsItsNameValueAndLabel() throws Exception {
		launch();
		call("trackEvent", "{\"Name\": \"map_won\", \"Value\": 3, \"Label\": \"boss\"}");
		assertTrue(waitFor(() -> trackedWith("TMEvent=15") != null && queued().isEmpty()));
		String event = trackedWith("TMEvent=15");
		assertTrue(event.contains("customAction=map_won"));
		assertTrue(event.contains("customActionValue=3"));
		assertTrue(event.contains("customActionSubId=boss"));
	}

	@Test
	public void unconfirmedEventStaysQueued() throws Exception {
		LocalServer.confirm = false;
		launch();
		assertTrue(waitFor(() -> trackedWith("TMEvent=14") != null));
		Thread.sleep(300);
		assertTrue(queued().contains("TMEvent=14"));
	}

	@Test
	public void referrerSwitchesDebugModeOnAndTheAppStartCarriesIt() throws Exception {
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("referrer", "debugMode=1&utm_source=x");
		RuntimeEnvironment.getApplication().sendBroadcast(referrer);
		idle();
		assertTrue(TrackingConfig.debugMode);
		assertTrue(waitFor(() -> trackedWith("TMEvent=14", "&utm_source=x") != null));
	}

	@Test
	public void installedAppsArePostedOncePerInstall() throws Exception {
		launch();
		assertTrue(waitFor(() -> trackedWith("POST /trackInstalledApps") != null));
		String post = trackedWith("POST /trackInstalledApps");
		assertTrue(post.contains("\"installId\":\"" + sdk().getString("TMInstallID", null) + "\""));
		assertTrue(post.contains(RuntimeEnvironment.getApplication().getPackageName()));

		LocalServer.tracked.clear();
		launch();
		assertTrue(waitFor(() -> trackedWith("TMEvent=14") != null));
		Thread.sleep(300);
		assertEquals(null, trackedWith("POST /trackInstalledApps"));
	}
}
