/*
 * Receives achievement progress as id-to-steps JSON, or null when a load fails, plus sign-in
 * events.
 */
package com.nordadex.pirates.thirdparty;

import org.json.JSONObject;

public interface AchievementListener extends SignInListener {
    void deliverAchievements(JSONObject achievements);
}
