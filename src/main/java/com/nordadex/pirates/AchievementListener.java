package com.nordadex.pirates;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards achievement sign-in events and loaded achievements to the native side.
 */
class AchievementListener implements
		com.nordadex.pirates.thirdparty.AchievementListener {
	/**
	 * Game instance
	 */
	final GoPirates game;

	/**
	 * Constructor
	 * 
	 * @param gameInstance
	 *            Game instance
	 */
	AchievementListener(final GoPirates gameInstance) {
		game = gameInstance;
	}

	/**
	 * Sign in has succeeded
	 */
	@Override
	public void onSignInSucceeded() {
		game.print("AchievementManagerListener:onSignInSucceeded");
	}

	/**
	 * On error during sign in
	 */
	@Override
	public void onSignInFailed() {
		game.print("AchievementManagerListener:onSignInFailed");
	}

	/**
	 * Called when achievements have been loaded
	 * 
	 * @param json
	 *            Json object containing all data
	 */
	@Override
	public void deliverAchievements(final JSONObject json) {
		game.print("AchievementManagerListener:onAchievementsLoaded");
		final JSONObject obj = new JSONObject();
		game.print("AchievementManagerListener:achievements=" + json);
		try {
			// Status 1 marks success; a failed json build sends null instead.
			obj.put("Status", 1);
			obj.put("Achievements", json);
			AndroidNDKHelper.SendMessageWithParameters(
					"onAchievementsLoadedCallBack", obj);
		} catch (final JSONException e) {
			AndroidNDKHelper.SendMessageWithParameters(
					"onAchievementsLoadedCallBack", null);
			e.printStackTrace();
		}
	}
}
