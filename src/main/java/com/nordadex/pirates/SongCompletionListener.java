/*
 * Sets the owning SongPlayer's finished flag once its MediaPlayer completes playback;
 * SongPlayer.setFinished can clear it again.
 */
package com.nordadex.pirates;

import android.media.MediaPlayer;

class SongCompletionListener implements MediaPlayer.OnCompletionListener {
	final SongPlayer player;

	SongCompletionListener(final SongPlayer songPlayer) {
		player = songPlayer;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		player.setFinished(true);
	}
}
