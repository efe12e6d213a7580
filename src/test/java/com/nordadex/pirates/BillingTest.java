package com.nordadex.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.vending.billing.PlayBilling;
import com.iab.billing.BillingHelper;

import engine.NativeEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class BillingTest extends GameTestBase {

	private static final String HERO = "com.nordadex.gopirates.heroplane2";
	private static final String TOES = "com.nordadex.gopirates.1500toes";

	private static JSONObject buy(String sku) throws Exception {
		call("requestBuyProductIdentifier", "{\"storeIDentificator\": \"" + sku + "\"}");
		// Stops at whichever comes first: an answer, Play's purchase screen starting, or an alert
		// with an OK button. The wait is not asserted, so the returned answer may be null.
		waitFor(() -> answer("ResponseBuyProductIdentifier") != null
				|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
				|| alertShowing());
		return answer("ResponseBuyProductIdentifier");
	}

	private static boolean alertShowing() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing()
				&& dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == 0;
	}

	/** The purchase screen paid last. */
	private static ShadowActivity.IntentSenderRequest paid;

	/** Play's purchase screen closes paid, handing its result back to the game. */
	static void pay(GoPirates game) throws Exception {
		waitFor(() -> shadowOf(game).getLastIntentSenderRequest() != null
				&& shadowOf(game).getLastIntentSenderRequest() != paid);
		ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
		paid = request;
		// send only records the started screen. The result is then fed back by hand with the
		// request's own code, as Play's screen would return it.
		request.send();
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(game).callOnActivityResult(request.requestCode, Activity.RESULT_OK, screen);
		// Lets the game handle the result and answer the engine before the caller asserts.
		idle();
	}

	@Test
	public void buyingOfflineWarnsAndOkAnswersFailure() throws Exception {
		LocalServer.start(false);
		launch();
		buy(TOES);
		assertEquals("You need an internet connection to buy items.", message());
		click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(answer("ResponseBuyProductIdentifier").getBoolean("success"));
	}

	@Test
	public void unpaidPurchaseAnswersFailure() throws Exception {
		LocalServer.start(true);
		launch();
		JSONObject answer = buy(TOES);
		assertEquals(TOES, answer.getString("storeIDentificator"));
		assertFalse(answer.getBoolean("success"));
		assertFalse(PlayBilling.owns(TOES));
	}

	@Test
	public void paidPurchaseSucceedsAndOnlyConsumablesAreConsumed() throws Exception {
		LocalServer.start(true);
		GoPirates game = launch();
		PlayBilling.allowPayment(TOES);
		buy(TOES);
		pay(game);
		assertTrue(answer("ResponseBuyProductIdentifier").getBoolean("success"));
		// Consumption happens after the answer, so ownership is polled.
		assertTrue(waitFor(() -> !PlayBilling.owns(TOES)));

		// Clears the earlier answers, so the next answer read belongs to the hero and not to the
		// toes.
		NativeEngine.received.clear();
		PlayBilling.allowPayment(HERO);
		buy(HERO);
		pay(game);
		assertTrue(answer("ResponseBuyProductIdentifier").getBoolean("success"));
		// A hero is not consumed and stays owned.
		assertTrue(PlayBilling.owns(HERO));
	}

	@Test
	public void buyingAnOwnedHeroOffersItsRestore() throws Exception {
		LocalServer.start(true);
		PlayBilling.makeOwned(HERO);
		launch();
		buy(HERO);
		assertEquals("You already own this item. Restore it?", message());
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(waitFor(() -> answer("ResponseRestoreProductIdentifier") != null));
		JSONObject answer = answer("ResponseRestoreProductIdentifier");
		assertEquals(HERO, answer.getString("storeIDentificator"));
		assertTrue(answer.getBoolean("success"));
	}

	@Test
	public void restoreListAnswersTheOwnedItemsAsked() throws Exception {
		LocalServer.start(true);
		PlayBilling.makeOwned(HERO);
		PlayBilling.makeOwned("com.nordadex.gopirates.jetsetpack");
		launch();
		call("requestRestoreProductIdentifier", "{\"isOne\": \"0\", \"arrItems\": [\"" + HERO
				+ "\", \"com.nordadex.gopirates.heroplane3\"]}");
		assertTrue(waitFor(() -> answer("ResponseBatchProductIdentifier") != null));
		JSONObject answer = answer("ResponseBatchProductIdentifier");
		assertTrue(answer.getBoolean("success"));
		// Only owned items that were asked for come back. The jetsetpack is owned but not asked,
		// and heroplane3 is asked but not owned.
		assertEquals("[\"" + HERO + "\"]", answer.getJSONArray("list").toString());
		// One quantity per listed item, in the same order.
		assertEquals("[1]", answer.getJSONArray("listQuantity").toString());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void restoreHeroAnswersWhetherItIsOwned() throws Exception {
		LocalServer.start(true);
		PlayBilling.makeOwned(HERO);
		launch();
		call("requestRestoreProductIdentifier", "{\"isOne\": \"1\", \"storeIDentificator\": \"" + HERO + "\"}");
		assertTrue(waitFor(() -> answer("ResponseRestoreProductIdentifier") != null));
		assertTrue(answer("ResponseRestoreProductIdentifier").getBoolean("success"));

		NativeEngine.received.clear();
		call("requestRestoreProductIdentifier",
				"{\"isOne\": \"1\", \"storeIDentificator\": \"com.nordadex.gopirates.heroplane3\"}");
		assertTrue(waitFor(() -> answer("ResponseRestoreProductIdentifier") != null));
		assertFalse(answer("ResponseRestoreProductIdentifier").getBoolean("success"));
	}

	@Test
	public void saleListCarriesTodaysOffers() throws Exception {
		LocalServer.start(true);
		LocalServer.bodies.put("/sale", "[{\"pkg\": \"com.nordadex.gopirates.12500toes\", \"off\": 50}]");
		launch();
		// The sale list is fetched in the background, so this waits until item 5, the 12500toes,
		// has its discounted cost.
		assertTrue(waitFor(() -> BillingHelper.getInstance().productItems.get(5).getDiscountedCost() != null));
		call("requestSaleList", "{}");
		JSONObject sale = answer("ResponseSaleList").getJSONArray("list").getJSONObject(5);
		assertEquals("com.nordadex.gopirates.12500toes", sale.getString("pkg"));
		assertEquals("€9.99", sale.getString("cost"));
		// 50% off 9.99 is 4.995, which rounds to 5.00.
		assertEquals("€5.00", sale.getString("costOn"));
		assertEquals(50, sale.getInt("off"));
		// Items not on sale answer an empty costOn.
		assertEquals("", answer("ResponseSaleList").getJSONArray("list").getJSONObject(0).getString("costOn"));
	}

	@Test
	public void saleCostTakesDiscountThenPercentOff() {
		BillingHelper billing = BillingHelper.getInstance();
		// The discount comes off first, then the percent: 10.00 - 1 = 9.00, and 25% off gives
		// 6.75.
		assertEquals("$6.75", billing.getSaleCost("$10.00", 25, 1f));
		// No discount and 0% off leave the price exactly as written.
		assertEquals("€4.99", billing.getSaleCost("€4.99", 0, 0f));
		// A price with no number, or an empty price, gives an empty sale cost.
		assertEquals("", billing.getSaleCost("€free", 25, 0f));
		assertEquals("", billing.getSaleCost("", 25, 0f));
	}
}
