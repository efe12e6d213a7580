/*
 * Callback that reloadAchievements hands to NetworkManager.checkNetwork: onLoad starts a
 * user-requested load with dialog and timeout, onUnload answers the listener with null.
 */
package com.nordadex.pirates.thirdparty;

class LoadAchievementsCallback extends ValueHolder {
    final AchievementManager manager;

    LoadAchievementsCallback(AchievementManager manager) {
        this.manager = manager;
    }

    public void onLoad() {
        this.manager.loadState = AchievementLoadState.LOAD_ACHIEVEMENTS_BY_USER;
        if (this.manager.isSignedIn()) {
            if (this.manager.progressDialog != null) {
                this.manager.progressDialog.show();
            }
            this.manager.getGamesClient().loadAchievements(this.manager, true);
            // Flags are cleared before the timer starts so a previous request's outcome cannot
            // affect this one.
            this.manager.timedOut = false;
            this.manager.achievementsLoaded = false;
            this.manager.startTimeout();
            return;
        }
        // When not signed in, automatic sign-in is turned off and the manager torn down; the state
        // stays on the user request.
        this.manager.gamesHelper.autoSignIn = false;
        this.manager.onDestroy();
    }

    public void onUnload() {
        this.manager.listener.deliverAchievements(null);
    }
}
