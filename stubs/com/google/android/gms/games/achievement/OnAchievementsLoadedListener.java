/*
 * Stand-in for Google Play services' achievements listener (see GamesClient).
 */
package com.google.android.gms.games.achievement;

public interface OnAchievementsLoadedListener {

	void onAchievementsLoaded(int statusCode, AchievementBuffer buffer);
}
