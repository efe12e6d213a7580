/*
 * Stand-in for Google Play services' games client: it keeps the signed-in player's unlocked and
 * incremented achievements and answers a load with them (id, type, current steps) on the main
 * thread, as Play does.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.PlayAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GamesClient {

	public static final int STATUS_OK = 0;
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;

	private static final Set<String> unlocked = ConcurrentHashMap.newKeySet();
	private static final Map<String, Integer> steps = new ConcurrentHashMap<String, Integer>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public GamesClient(Context context) {
	}

	public static void reset() {
		unlocked.clear();
		steps.clear();
	}

	public void unlockAchievement(String id) {
		if (PlayAccount.isSignedIn()) {
			unlocked.add(id);
		}
	}

	public void incrementAchievement(String id, int numSteps) {
		if (PlayAccount.isSignedIn()) {
			// Steps add up with no cap here; Play stops at the achievement's total and unlocks it.
			steps.merge(id, numSteps, Integer::sum);
		}
	}

	public void loadAchievements(final OnAchievementsLoadedListener listener, boolean forceReload) {
		final List<Achievement> achievements = new ArrayList<Achievement>();
		for (String id : unlocked) {
			achievements.add(new Achievement(id, Achievement.TYPE_STANDARD, 0));
		}
		for (Map.Entry<String, Integer> entry : steps.entrySet()) {
			achievements.add(new Achievement(entry.getKey(), Achievement.TYPE_INCREMENTAL, entry.getValue()));
		}
		final int status = PlayAccount.isSignedIn() ? STATUS_OK : STATUS_CLIENT_RECONNECT_REQUIRED;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onAchievementsLoaded(status, new AchievementBuffer(achievements));
			}
		});
	}
}
