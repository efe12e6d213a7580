/*
 * Sends ResponseBatchProductIdentifier to the native side: success is true only when items is
 * non-null, and then the message also carries the items and their quantities.
 */
package com.nordadex.pirates;

import org.json.JSONArray;
import org.json.JSONObject;

class BatchResultRunnable implements Runnable {
	final GoPirates game;
	private final JSONArray items;
	private final JSONArray quantities;

	BatchResultRunnable(final GoPirates game, final JSONArray items,
			final JSONArray quantities) {
		this.game = game;
		this.quantities = quantities;
		this.items = items;
	}

	@Override
	public void run() {
		try {
			final JSONObject msgArgs = new JSONObject();
			if (items != null) {
				msgArgs.put("success", true);
				msgArgs.put("list", items);
				msgArgs.put("listQuantity", quantities);
			} else {
				msgArgs.put("success", false);
			}
			game.print("handleBatchItems:ok");
			AndroidNDKHelper.SendMessageWithParameters(
					"ResponseBatchProductIdentifier", msgArgs);
		} catch (Exception e) {
			// Any failure is only printed, and then no message is sent.
			e.printStackTrace();
		}
	}
}
