package com.nordadex.pirates.thirdparty;

/**
 * The manager an AppStateConnector tells how its sign-in ended.
 */
public interface GameManager {
	void onSignInSucceeded();

	/**
	 * Also called when the sign-in screen returns any result other than OK.
	 */
	void onSignInFailed();
}
