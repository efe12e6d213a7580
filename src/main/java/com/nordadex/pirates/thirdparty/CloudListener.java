/*
 * These are the callbacks that CloudStateManager and its dialog listeners raise toward the game.
 * They deliver slot data after a load or a conflict choice, and the collected map after a
 * multi-slot load. They also report sign-in, state error and timeout outcomes.
 */
package com.nordadex.pirates.thirdparty;

import org.json.JSONObject;

public interface CloudListener {
	public abstract void onSlotResolved(int slot, JSONObject state, boolean conflict);
	public abstract void onSlotLoaded(int slot, JSONObject state);
	public abstract void onAllSlotsLoaded(JSONObject state);
	public abstract void onSignedIn();
	public abstract void onLoadFinished();
	public abstract void onSignInError();
	public abstract void onStateError();
	public abstract void onStateProcessed();
	public abstract void onSyncTimeout();
}
