/*
 * Relays cloud save-state events to the native side. Each load or resolve callback wraps its
 * result in a JSON message and sends it through AndroidNDKHelper; if building the JSON fails, the
 * same callback name is sent with null. Load failures and timeouts also send null under
 * onStateLoadedManyProfilesCallBack, while sign-in, processed and error events are only logged.
 * Successful loads set game.mAlreadyLoadedState.
 */
package com.nordadex.pirates;

import com.nordadex.pirates.thirdparty.CloudListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener to be used to receive state callbacks
 */
class StateLoadListener implements CloudListener {
	/**
	 * Pirates instance
	 */
	final GoPirates game;

	/**
	 * Constructor
	 * 
	 * @param pirateInstance
	 *            Pirates instance
	 */
	StateLoadListener(final GoPirates pirateInstance) {
		game = pirateInstance;
	}

	/**
	 * State has been loaded
	 */
	@Override
	public void onStateProcessed() {
		game.print("onStateLoaded");
	}

	/**
	 * Unexpected error during loading state
	 */
	@Override
	public void onStateError() {
		game.print("onStateLoaded_Error");
	}

	@Override
	public void onSlotLoaded(final int slot, final JSONObject object) {
		game.print("onStateLoaded_OK");
		// Set before the message is built, so the flag is true even if JSON building fails.
		game.mAlreadyLoadedState = true;

		final JSONObject json = new JSONObject();
		try {
			json.put("Slot", slot);
			json.put("Profile", object);

			AndroidNDKHelper
					.SendMessageWithParameters("onStateLoadedCallBack", json);
		} catch (final JSONException e) {
			// The native side still receives the callback, with null in place of the payload, so
			// it is notified even on failure.
			AndroidNDKHelper.SendMessageWithParameters("onStateLoadedCallBack",
					null);
			e.printStackTrace();
		}
	}

	/**
	 * Loading of all slots has failed
	 */
	@Override
	public void onLoadFinished() {
		game.print("onStateLoadedManySlots_Error");
		// Failure of all slots, a timeout and a JSON error in onAllSlotsLoaded all send this same
		// null message, so the message alone does not tell them apart.
		AndroidNDKHelper.SendMessageWithParameters("onStateLoadedManyProfilesCallBack",
				null);
	}

	/**
	 * All slots have been loaded
	 */
	@Override
	public void onAllSlotsLoaded(final JSONObject object) {
		game.print("onStateLoadedManySlots_OK");
		game.mAlreadyLoadedState = true;

		final JSONObject json = new JSONObject();
		try {
			game.print("Slot JSON = " + object);
			// Status is always 1 here; the failure paths send null instead of a status.
			json.put("Status", 1);
			json.put("Profiles", object);

			AndroidNDKHelper.SendMessageWithParameters(
					"onStateLoadedManyProfilesCallBack", json);
		} catch (final JSONException e) {
			AndroidNDKHelper.SendMessageWithParameters(
					"onStateLoadedManyProfilesCallBack", null);
			e.printStackTrace();
		}
	}

	/**
	 * Request has timed out
	 */
	@Override
	public void onSyncTimeout() {
		game.print("onRequestTimeout");
		AndroidNDKHelper.SendMessageWithParameters("onStateLoadedManyProfilesCallBack",
				null);
	}

	/**
	 * State of a slot has been resolved
	 */
	@Override
	public void onSlotResolved(final int slot, final JSONObject object,
			final boolean fromServer) {
		game.print("onStateResolved");

		final JSONObject json = new JSONObject();
		try {
			json.put("Slot", slot);
			json.put("Profile", object);
			// The boolean is sent as an integer: true gives FromServer 1, false gives 0.
			if (fromServer) {
				json.put("FromServer", 1);
			} else {
				json.put("FromServer", 0);
			}

			AndroidNDKHelper.SendMessageWithParameters(
					"onStateResolvedCallBack", json);
		} catch (final JSONException e) {
			AndroidNDKHelper.SendMessageWithParameters(
					"onStateResolvedCallBack", null);
			e.printStackTrace();
		}
	}

	/**
	 * Sign in has been succeeded
	 */
	@Override
	public void onSignedIn() {
		game.print("onSignInSucceeded");
	}

	/**
	 * Sign in has failed
	 */
	@Override
	public void onSignInError() {
		game.print("onSignInFailed");
	}
}
