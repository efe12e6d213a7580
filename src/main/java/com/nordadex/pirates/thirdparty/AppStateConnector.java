package com.nordadex.pirates.thirdparty;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.common.PlayAccount;
import com.google.android.gms.games.GamesClient;

/**
 * Signs the player in to Google Play games and holds the clients that need it: the app-state
 * (cloud save) client and the games client. It tells its GameManager how each sign-in ended.
 */
public class AppStateConnector {
	/**
	 * Request code of Play's sign-in screen; onActivityResult ignores every other code.
	 */
	static final int RC_SIGN_IN = 9001;

	/**
	 * Whether start connects by itself; a user's sign-in works either way
	 */
	boolean autoSignIn = true;
	private Activity activity;
	private GameManager listener;
	private boolean connected = false;
	private final AppStateClient appStateClient;
	private final GamesClient gamesClient;

	public AppStateConnector(Activity activity) {
		this.activity = activity;
		appStateClient = new AppStateClient(activity);
		gamesClient = new GamesClient(activity);
	}

	/**
	 * Hooks the manager up; the clients flags and scopes are the ones Play asks of the player
	 */
	public void connect(GameManager listener, int clients, String... scopes) {
		// Only the listener is kept; the clients flags and scopes change nothing here.
		this.listener = listener;
	}

	/**
	 * Activity start: connects when the player is signed in, with auto sign-in on
	 */
	public void init(Activity activity) {
		this.activity = activity;
		if (autoSignIn) {
			connectClients();
		}
	}

	/**
	 * A cloud turned off neither connects by itself nor stays connected
	 */
	public void enableCloud(boolean enable, String activityName) {
		autoSignIn = enable;
		if (!enable) {
			stop();
		}
	}

	public void stop() {
		// Only clears the flag; no listener is told.
		connected = false;
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_SIGN_IN) {
			return;
		}
		if (responseCode == Activity.RESULT_OK) {
			connectClients();
		} else if (listener != null) {
			listener.onSignInFailed();
		}
	}

	public AppStateClient getClient() {
		return appStateClient;
	}

	public GamesClient getGamesClient() {
		return gamesClient;
	}

	public boolean isSignedIn() {
		return connected;
	}

	/**
	 * The player signs in on Play's sign-in screen; its result comes through onActivityResult
	 */
	public void signIn() {
		PlayAccount.startSignIn(activity, RC_SIGN_IN);
	}

	/**
	 * Connects the clients again, as Play asks with status 2 (client reconnect required)
	 */
	public void selectSlot(int clients) {
		connectClients();
	}

	private void connectClients() {
		// The flag reflects the account at this moment and holds until the next connect or stop.
		connected = PlayAccount.isSignedIn();
		// Without a listener the flag is still updated; no one is told.
		if (listener == null) {
			return;
		}
		if (connected) {
			listener.onSignInSucceeded();
		} else {
			listener.onSignInFailed();
		}
	}
}
