package com.nordadex.pirates;

import android.content.DialogInterface;

import org.json.JSONObject;

/**
 * Click listener to handle OK button press on the purchase warning dialog
 */
class BuyDialogClickListener implements DialogInterface.OnClickListener {
	/**
	 * Kept to reach the game instance through the task.
	 */
	final BuyProductTask owner;
	private final JSONObject request;

	BuyDialogClickListener(final BuyProductTask buyProductTask,
			final JSONObject purchase) {
		owner = buyProductTask;
		request = purchase;
	}

	/**
	 * Passes the purchase request on to the game and closes the dialog
	 */
	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Called with two nulls and the original request when the user acknowledges the warning.
		owner.game.handleBuyItem(null, null, request);
		// Closes the dialog after the request is handed on.
		dialog.cancel();
	}
}
