package com.nordadex.pirates;

import android.app.AlertDialog;

import org.json.JSONObject;

/**
 * Callback that requests a product purchase, or warns when the user declines
 */
class BuyProductTask extends com.nordadex.pirates.thirdparty.ValueHolder {
	/**
	 * Pirates instance
	 */
	final GoPirates game;
	/**
	 * Json object with purchase info
	 */
	private final JSONObject request;

	/**
	 * Constructor
	 * 
	 * @param pirateInstance
	 *            Pirates instance
	 * @param purchase
	 *            Purchase request
	 */
	BuyProductTask(final GoPirates pirateInstance, final JSONObject purchase) {
		game = pirateInstance;
		request = purchase;
	}

	/**
	 * User pressed YES button
	 */
	@Override
	public void onLoad() {
		game.print("requestBuyProductIdentifier");
		try {
			// A missing "storeIDentificator" throws and the purchase is silently skipped after
			// logging.
			String producttIdentifier = request.getString("storeIDentificator");
			// The whole request goes along with its identifier.
			com.iab.billing.BillingHelper.getInstance().buyProduct(
					producttIdentifier, request);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * User press NO button
	 */
	@Override
	public void onUnload() {
		// Not cancelable, so OK is the only way out and always triggers handleBuyItem.
		new AlertDialog.Builder(game)
				.setMessage(
						game.getString(R.string.disconnect,
								game.getString(R.string.use_buy)))
				.setCancelable(false)
				.setPositiveButton(game.getString(R.string.ok),
						new BuyDialogClickListener(this, request)).create()
				.show();
	}
}
