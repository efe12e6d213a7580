package com.nordadex.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.melnovio.tracking.b.TrackingConfig;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TrackingTest extends GameTestBase {

	private static SharedPreferences sdk() {
		// Mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("global", 0);
	}

	private static String queued() {
		// An absent key reads as empty, so a queue never written and one emptied look alike.
		return sdk().getString("TMPersistedURLS", "");
	}

	/** The tracking server's first request that holds every part, or null. */
	private static String trackedWith(String... parts) {
		for (String request : LocalServer.tracked) {
			boolean all = true;
			for (String part : parts) {
				// Every part must occur somewhere in the request, in any order.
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
		// The xxhdpi qualifier sets the density the app start must report as screenDensity.
		RuntimeEnvironment.setQualifiers("+xxhdpi");
		launch();
		assertTrue(waitFor(() -> trackedWith("TMEvent=14") != null && queued().isEmpty()));
		String appStart = trackedWith("TMEvent=14");
		assertTrue(appStart.startsWith("GET /trackAppEvent/1.0/?"));
		assertTrue(appStart.contains("SDKVersion=1.6.3"));
		assertTrue(appStart.contains("installID=" + sdk().getString("TMInstallID", null)));
		assertTrue(appStart.contains("screenDensity=xxhdpi"));
	}

	@Test
	public void confirmationThatArrivesAfterTheHeadersStillCounts() throws Exception {
		// The confirming body comes 300 ms late; the event must still leave the queue.
		LocalServer.bodyDelay = 300;
		launch();
		assertTrue(waitFor(() -> trackedWith("TMEvent=14") != null && queued().isEmpty()));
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
		// 300 ms gives a confirmation time to arrive; none comes, so the event must stay queued.
		Thread.sleep(300);
		assertTrue(queued().contains("TMEvent=14"));

		// the app start waits for its retry: a new event sends nothing meanwhile
		assertTrue(waitFor(() -> trackedWith("POST /trackInstalledApps") != null));
		// Requests so far; the new event must add none within 300 ms.
		int sent = LocalServer.tracked.size();
		call("trackEvent", "{\"Name\": \"map_won\", \"Value\": 3, \"Label\": \"boss\"}");
		Thread.sleep(300);
		assertEquals(sent, LocalServer.tracked.size());
	}

	@Test
	public void anErrorIsReportedToTheFirstServiceUrl() throws Exception {
		List<String> reports = new CopyOnWriteArrayList<String>();
		// Port 0 takes a free port; the URL is built from the one bound.
		HttpServer errors = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		errors.createContext("/", exchange -> {
			reports.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			// -1 sends no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		errors.start();
		String url = "http://127.0.0.1:" + errors.getAddress().getPort() + "/";
		// Both service URLs point here, and the report must reach this server.
		TrackingConfig.serviceUrls = new String[] {url, url};
		// a referrer broadcast without its referrer fails in the receiver, which reports it
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
		idle();
		assertTrue(waitFor(() -> !reports.isEmpty()));
		errors.stop(0);
		assertTrue(reports.get(0), reports.get(0).startsWith("POST /trackSDKError/1.0/?SDKVersion=1.6.3&"));
		assertTrue(reports.get(0).contains("MethodName=TMInstallBroadcastReceiver.onReceive"));
	}

	@Test
	public void referrerSwitchesDebugModeOnAndTheAppStartCarriesIt() throws Exception {
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("referrer", "debugMode=1&utm_source=x");
		RuntimeEnvironment.getApplication().sendBroadcast(referrer);
		idle();
		assertTrue(TrackingConfig.debugMode);
		// The referrer's utm_source must be appended to the app start.
		assertTrue(waitFor(() -> trackedWith("TMEvent=14", "&utm_source=x") != null));
	}

	@Test
	public void installedAppsArePostedOncePerInstall() throws Exception {
		launch();
		assertTrue(waitFor(() -> trackedWith("POST /trackInstalledApps") != null));
		String post = trackedWith("POST /trackInstalledApps");
		assertTrue(post.contains("\"installId\":\"" + sdk().getString("TMInstallID", null) + "\""));
		assertTrue(post.contains(RuntimeEnvironment.getApplication().getPackageName()));

		// Cleared so only the second launch's requests count; the 300 ms wait gives a second post
		// time to appear.
		LocalServer.tracked.clear();
		launch();
		assertTrue(waitFor(() -> trackedWith("TMEvent=14") != null));
		Thread.sleep(300);
		assertEquals(null, trackedWith("POST /trackInstalledApps"));
	}
}
