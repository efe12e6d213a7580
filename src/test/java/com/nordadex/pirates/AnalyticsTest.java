package com.nordadex.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.PlayBilling;
import com.google.analytics.tracking.android.Tracker;

import java.util.Map;

import org.junit.Test;

public class AnalyticsTest extends GameTestBase {

	private static Map<String, String> lastHit(String type) {
		// Walks from the newest hit, so the latest hit of a type wins; null when there is none.
		for (int i = Tracker.hits.size() - 1; i >= 0; i--) {
			if (type.equals(Tracker.hits.get(i).get("&t"))) {
				return Tracker.hits.get(i);
			}
		}
		return null;
	}

	@Test
	public void eventAndScreenViewReachTheTracker() throws Exception {
		GoPirates game = launch();
		// The launch screen view is named after the activity's class.
		assertEquals(game.getClass().getName(), lastHit("appview").get("&cd"));
		call("sendAnalyticsEvent", "{\"Category\": \"map\", \"Action\": \"won\", \"Label\": \"3\", \"Value\": 120}");
		Map<String, String> event = lastHit("event");
		assertEquals("map", event.get("&ec"));
		assertEquals("won", event.get("&ea"));
		assertEquals("3", event.get("&el"));
		// Hit parameters are strings, so the value 120 arrives as "120".
		assertEquals("120", event.get("&ev"));

		call("sendScreenView", "{\"Name\": \"Shop\"}");
		assertEquals("Shop", lastHit("appview").get("&cd"));
	}

	@Test
	public void paidPurchaseSendsTheECommerceHit() throws Exception {
		LocalServer.start(true);
		GoPirates game = launch();
		PlayBilling.allowPayment("com.nordadex.gopirates.1500toes");
		call("requestBuyProductIdentifier", "{\"storeIDentificator\": \"com.nordadex.gopirates.1500toes\"}");
		BillingTest.pay(game);
		Map<String, String> transaction = lastHit("transaction");
		assertEquals("1.99", transaction.get("&tr"));
		assertEquals("EUR", transaction.get("&cu"));
		Map<String, String> item = lastHit("item");
		// Item and transaction hits share the transaction id, which joins them.
		assertEquals(transaction.get("&ti"), item.get("&ti"));
		assertEquals("com.nordadex.gopirates.1500toes", item.get("&ic"));
		assertEquals("1.99", item.get("&ip"));
		assertTrue(answerIsSuccess());
	}

	private static boolean answerIsSuccess() throws Exception {
		return answer("ResponseBuyProductIdentifier").getBoolean("success");
	}
}
