/*
 * Repeating timer task that rewinds mpContinue1 to its start on each run, looping the track.
 */
package com.nordadex.pirates;

import java.util.TimerTask;

class SeekRestartTask extends TimerTask {
	final PlaybackStartTask owner;

	SeekRestartTask(final PlaybackStartTask playbackStartTask) {
		owner = playbackStartTask;
	}

	@Override
	public void run() {
		owner.game.mpContinue1.seekTo(0);
	}
}
