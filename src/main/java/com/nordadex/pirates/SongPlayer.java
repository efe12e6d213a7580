/*
 * Holds the state of one song: track index, name, a finished flag and the MediaPlayer. Installing
 * a player through setPlayer hooks a SongCompletionListener that sets finished to true on
 * completion.
 */
package com.nordadex.pirates;

import android.media.MediaPlayer;

class SongPlayer {
	final GoPirates game;
	private int trackIndex;
	private String trackName;
	private boolean finished;

	private MediaPlayer player;

	public SongPlayer(final GoPirates pirateInstance) {
		game = pirateInstance;
	}

	public void setTrackName(final String name) {
		trackName = name;
	}

	public int getTrackIndex() {
		return trackIndex;
	}

	public void setTrackIndex(final int index) {
		trackIndex = index;
	}

	public MediaPlayer getPlayer() {
		return player;
	}

	public void setPlayer(final MediaPlayer newPlayer) {
		player = newPlayer;
		// setPlayer needs a non-null player; a new listener is attached on every call.
		player.setOnCompletionListener(new SongCompletionListener(this));
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean value) {
		finished = value;
	}
}
