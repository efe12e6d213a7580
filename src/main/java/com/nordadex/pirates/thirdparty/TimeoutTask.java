/*
 * Timer task that forwards each firing to AchievementManager.onTimeout on the Timer thread.
 */
package com.nordadex.pirates.thirdparty;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
    final AchievementManager manager;

    TimeoutTask(AchievementManager manager) {
        this.manager = manager;
    }

    public void run() {
        this.manager.onTimeout();
    }
}
