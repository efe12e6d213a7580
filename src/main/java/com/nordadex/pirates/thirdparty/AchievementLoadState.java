/*
 * Records why an achievement load is pending: none, a user request, or a load that only fills the
 * cache.
 */
package com.nordadex.pirates.thirdparty;

public enum AchievementLoadState {
    NONE,
    LOAD_ACHIEVEMENTS_BY_USER,
    LOAD_ACHIEVEMENTS_TO_CATCH;
}
