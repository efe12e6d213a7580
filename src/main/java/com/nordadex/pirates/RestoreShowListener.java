package com.nordadex.pirates;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import org.json.JSONObject;

/**
 * Starts restoring purchases once the progress dialog is shown
 */
class RestoreShowListener implements DialogInterface.OnShowListener {
	/**
	 * Data for restore request
	 */
	private final JSONObject payload;
	/**
	 * Dialog to control while request is running
	 */
	private final ProgressDialog progress;

	/**
	 * Pirates instance
	 */
	final GoPirates game;

	RestoreShowListener(final GoPirates game, final JSONObject json,
			final ProgressDialog progress) {
		this.game = game;
		payload = json;
		this.progress = progress;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		try {
			// Must be a string; a missing key throws and no restore starts, leaving the progress
			// dialog up.
			String what = payload.getString("isOne");
			game.print("str restore = " + what);
			// Only the exact string "0" restores an array; any other value restores a hero.
			if (what.equals("0")) {
				game.print("restore array");
				com.iab.billing.BillingHelper.getInstance().restoreArray(
						payload, progress);
			} else {
				game.print("restore hero");
				com.iab.billing.BillingHelper.getInstance().restoreHero(
						payload, progress);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
