/*
 * Stand-in for Google Play's in-app billing service on the device. It answers unpaid: billing is
 * supported, nothing is owned and a purchase is not paid. Only a test's own call may make an item
 * owned (makeOwned) or let one purchase of an item be paid (allowPayment).
 */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayBilling extends IInAppBillingService.Stub {

	static final PlayBilling SERVICE = new PlayBilling();

	private static final int OK = 0;
	private static final int USER_CANCELED = 1;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ITEM_ALREADY_OWNED = 7;
	private static final int ITEM_NOT_OWNED = 8;

	/** Purchase data of the owned items, by sku */
	private static final Map<String, String> owned = new ConcurrentHashMap<String, String>();
	private static final Set<String> payable = ConcurrentHashMap.newKeySet();
	private static int orders;

	private PlayBilling() {
	}

	/** A test's own call: the player owns sku. */
	public static void makeOwned(String sku) {
		owned.put(sku, purchaseData(sku, ""));
	}

	/** A test's own call: the next purchase of sku is paid. */
	public static void allowPayment(String sku) {
		payable.add(sku);
	}

	public static boolean owns(String sku) {
		return owned.containsKey(sku);
	}

	public static void reset() {
		owned.clear();
		payable.clear();
	}

	private static synchronized String purchaseData(String sku, String payload) {
		orders++;
		try {
			return new JSONObject().put("orderId", "order." + orders).put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", payload).put("purchaseToken", "token." + orders)
					.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	/**
	 * A purchase that is not paid is answered as Play answers a purchase screen left unpaid. A
	 * paid one hands the purchase screen, whose intent holds the result it gives back.
	 */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle bundle = new Bundle();
		if (owned.containsKey(sku)) {
			bundle.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
		} else if (!payable.remove(sku)) {
			bundle.putInt("RESPONSE_CODE", USER_CANCELED);
		} else {
			String data = purchaseData(sku, developerPayload);
			owned.put(sku, data);
			Intent screen = new Intent("com.android.vending.billing.PURCHASE")
					.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", "");
			bundle.putInt("RESPONSE_CODE", OK);
			// Each purchase screen has its own request code, so it is not an earlier one's
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(
					ActivityThread.currentApplication(), data.hashCode(), screen, PendingIntent.FLAG_IMMUTABLE));
		}
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		// Type and continuation token are ignored, and all owned items come in one answer with no
		// continuation token.
		ArrayList<String> skus = new ArrayList<String>(owned.keySet());
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String sku : skus) {
			data.add(owned.get(sku));
			// Signatures are empty here; Google Play signs each purchase's data.
			signatures.add("");
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String> item : owned.entrySet()) {
			if (item.getValue().contains("\"" + purchaseToken + "\"")) {
				owned.remove(item.getKey());
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}
}
