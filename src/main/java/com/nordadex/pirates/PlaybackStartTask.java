/*
 * Swaps music players: releases mpContinue, starts mpContinue1 and schedules SeekRestartTask to
 * rewind it, then cancels timer tA.
 */
package com.nordadex.pirates;

import java.util.Timer;
import java.util.TimerTask;

class PlaybackStartTask extends TimerTask {
	final GoPirates game;

	PlaybackStartTask(final GoPirates pirateInstance) {
		game = pirateInstance;
	}

	@Override
	public void run() {
		try {
			game.mpContinue.release();
			game.mpContinue = null;

			game.tB = new Timer();
			game.ttB = new SeekRestartTask(this);
			// A 60000 ms track gives 59300, so the rewind repeats every 59.3 s, before the track
			// ends.
			game.wt2 = game.mpContinue1.getDuration() - 700;
			game.mpContinue1.start();
			game.tB.schedule(game.ttB, game.wt2, game.wt2);
			game.tA.cancel();
			game.tA.purge();
			game.ttA.cancel();
			game.tA = null;
			game.ttA = null;
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
