/*
 * Singleton that unlocks and increments Play Games achievements and keeps their progress as a JSON
 * map from achievement id to current steps for an AchievementListener. A user reload enters
 * through reloadAchievements, which serves the cache or hands LoadAchievementsCallback to
 * NetworkManager.checkNetwork; that callback starts loadAchievements and a timeout timer.
 * onAchievementsLoaded and onTimeout are synchronized and race to finish the request: the first
 * one sets achievementsLoaded or timedOut, so a result arriving after a timeout is dropped.
 * loadState decides whether a result reaches the listener or only the cache.
 */
package com.nordadex.pirates.thirdparty;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.nordadex.pirates.GoPirates;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementManager extends BaseGameManager implements OnAchievementsLoadedListener {
    /**
     * Shared across activity recreations; getInstance rebinds activity and listener instead of
     * building a new manager.
     */
    private static AchievementManager instance;
    Timer timer;
    AchievementListener listener;
    final int resolveRequestCode;
    final int errorRequestCode;
    AchievementLoadState loadState;
    /**
     * Last loaded progress map; any unlock or increment sets it to null, so the next reload
     * queries the service again.
     */
    private JSONObject cachedAchievements;
    private NetworkManager taskQueue;
    /**
     * Set by onTimeout and checked by onAchievementsLoaded so a late result is ignored once the
     * listener has received null.
     */
    boolean timedOut;
    int timeoutMillis;
    /**
     * Set when a result arrives, so a timeout firing afterwards does not also deliver null.
     */
    boolean achievementsLoaded;

    private AchievementManager() {
        resolveRequestCode = 5000;
        errorRequestCode = 5001;
    }

    private AchievementManager(Activity activity, AchievementListener listener) {
        super(activity, 1);
        resolveRequestCode = 5000;
        errorRequestCode = 5001;
        this.listener = listener;
        // Starting in this state makes the first onConnected load achievements silently into the
        // cache.
        this.loadState = AchievementLoadState.LOAD_ACHIEVEMENTS_TO_CATCH;
        this.taskQueue = NetworkManager.getInstance(this.activity);
        this.timedOut = false;
        this.timeoutMillis = 30000;
        this.achievementsLoaded = false;
    }

    /**
     * Later calls, from a recreated activity, return the first instance bound to their activity,
     * listener and a loading dialog of their own.
     */
    public static AchievementManager getInstance(Activity activity, AchievementListener listener) {
        if (instance == null) {
            instance = new AchievementManager(activity, listener);
        } else {
            instance.setActivity(activity);
            instance.listener = listener;
        }
        return instance;
    }

    /**
     * The timer is periodic, but onTimeout cancels it on its first run, so it fires once after 30
     * s unless cancelled earlier.
     */
    final void startTimeout() {
        this.timer = new Timer();
        this.timer.schedule(new TimeoutTask(this), this.timeoutMillis, this.timeoutMillis);
    }

    /**
     * Runs on the Timer thread; the shared lock with onAchievementsLoaded means only one of them
     * decides what the listener receives.
     */
    final synchronized void onTimeout() {
        this.timedOut = true;
        cancelTimeout();
        if (!this.achievementsLoaded) {
            this.listener.deliverAchievements(null);
        }
        this.loadState = AchievementLoadState.NONE;
    }

    private void cancelTimeout() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Stops the timer and reports whether onTimeout already answered; if so it resets the state
     * and closes the dialog so the caller skips delivery.
     */
    private boolean dismissIfTimedOut() {
        cancelTimeout();
        if (!this.timedOut) {
            return false;
        }
        this.loadState = AchievementLoadState.NONE;
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        return true;
    }

    public void unlockAchievement2(String achievementId) {
        if (isSignedIn()) {
            // a changed achievement makes the cached snapshot stale
            this.cachedAchievements = null;
            getGamesClient().unlockAchievement(achievementId);
        }
    }

    public void unlockAchievements(JSONArray achievements) {
        if (isSignedIn()) {
            this.cachedAchievements = null;
            for (int i = 0; i < achievements.length(); i++) {
                try {
                    getGamesClient().unlockAchievement(achievements.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void incrementAchievement2(String achievementId, int nSteps) {
        if (isSignedIn()) {
            this.cachedAchievements = null;
            getGamesClient().incrementAchievement(achievementId, nSteps);
        }
    }

    public void incrementAchievements(JSONObject achievements) {
        // Skips null or empty objects; org.json names() returns null for an empty object, which
        // the loop below could not iterate.
        if (isSignedIn() && achievements != null && (achievements == null || achievements.length() > 0)) {
            this.cachedAchievements = null;
            // Each key is an achievement id and its int value the steps to add, e.g. {"x":2}
            // increments x by 2.
            for (int i = 0; i < achievements.names().length(); i++) {
                try {
                    String key = achievements.names().getString(i);
                    if (key != null) {
                        getGamesClient().incrementAchievement(key, achievements.getInt(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Entry point for a user request; the earlier timer is stopped and the state cleared, then the
     * cache is delivered directly or, when empty, a service load goes through the network check.
     */
    public void reloadAchievements() {
        cancelTimeout();
        this.loadState = AchievementLoadState.NONE;
        if (this.cachedAchievements != null) {
            this.listener.deliverAchievements(this.cachedAchievements);
        } else {
            this.taskQueue.checkNetwork(new LoadAchievementsCallback(this), true);
        }
    }

    /**
     * A pending user request receives null so its caller is not left waiting; a cache-only load
     * simply ends.
     */
    @Override
    public void onSignInFailed() {
        this.listener.onSignInFailed();
        if (this.loadState == AchievementLoadState.LOAD_ACHIEVEMENTS_BY_USER) {
            this.listener.deliverAchievements(null);
        }
        logDebug("onSignInFailed");
        this.loadState = AchievementLoadState.NONE;
        logDebug("onSignInFailed1");
    }

    private static void logDebug(String msg) {
        if (GoPirates.ENABLE_LOG) {
            Log.e("AchievementManager", "AchievementManager -- " + msg);
        }
    }

    /**
     * A user request that was waiting for sign-in is retried through reloadAchievements; the
     * initial state instead starts the silent cache load.
     */
    @Override
    public void onConnected() {
        this.listener.onSignInSucceeded();
        if (this.loadState == AchievementLoadState.LOAD_ACHIEVEMENTS_BY_USER) {
            reloadAchievements();
        } else if (this.loadState == AchievementLoadState.LOAD_ACHIEVEMENTS_TO_CATCH) {
            getGamesClient().loadAchievements(this, true);
        }
    }

    public synchronized void onAchievementsLoaded(int status, AchievementBuffer buffer) {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        // Set before dismissIfTimedOut: if onTimeout is already blocked on the lock, it finds this
        // flag and skips delivering null.
        this.achievementsLoaded = true;
        if (!dismissIfTimedOut()) {
            switch (status) {
                case GamesClient.STATUS_OK:
                    if (buffer != null && buffer.getCount() > 0) {
                        JSONObject achievements = new JSONObject();
                        for (int i = 0; i < buffer.getCount(); i++) {
                            Achievement achievement = buffer.get(i);
                            String achievementId = achievement.getAchievementId();
                            int currentSteps = 0;
                            // Non-incremental achievements are stored with 0 steps, so the map
                            // holds no unlock status for them.
                            if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                                currentSteps = achievement.getCurrentSteps();
                            }
                            try {
                                // e.g. an incremental achievement at 3 of 10 steps becomes id → 3
                                // in the map.
                                achievements.put(achievementId, currentSteps);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Both user and cache loads refresh the cache; only a user request is
                        // answered.
                        this.cachedAchievements = achievements;
                        if (this.loadState == AchievementLoadState.LOAD_ACHIEVEMENTS_BY_USER) {
                            this.listener.deliverAchievements(achievements);
                        }
                        this.loadState = AchievementLoadState.NONE;
                        return;
                    } else if (this.loadState == AchievementLoadState.LOAD_ACHIEVEMENTS_BY_USER) {
                        this.listener.deliverAchievements(null);
                    }
                    this.loadState = AchievementLoadState.NONE;
                    return;
                // For a required reconnect the LOAD_ACHIEVEMENTS_BY_USER state is left as it is,
                // so the pending user request stays active.
                case GamesClient.STATUS_CLIENT_RECONNECT_REQUIRED:
                    setPopupGravity(this.clientFlags);
                    if (this.loadState == AchievementLoadState.LOAD_ACHIEVEMENTS_TO_CATCH) {
                        this.loadState = AchievementLoadState.NONE;
                        return;
                    }
                    return;
                // Any other status fails a user request with null and ends the cache load.
                default:
                    if (this.loadState == AchievementLoadState.LOAD_ACHIEVEMENTS_BY_USER) {
                        this.listener.deliverAchievements(null);
                    }
                    this.loadState = AchievementLoadState.NONE;
                    return;
            }
        }
    }
}
