/*
 * Stand-in for Google Play services' list of loaded achievements (see GamesClient).
 */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer {

	private final List<Achievement> achievements;

	public AchievementBuffer(List<Achievement> achievements) {
		this.achievements = new ArrayList<Achievement>(achievements);
	}

	public int getCount() {
		return achievements.size();
	}

	public Achievement get(int index) {
		return achievements.get(index);
	}
}
