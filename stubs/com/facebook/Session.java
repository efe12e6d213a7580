/*
 * Stand-in for the Facebook SDK's session: its state and the permissions the player granted.
 */
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {

	private final List<String> permissions = new CopyOnWriteArrayList<String>();
	/**
	 * Starts opened; the SDK's session starts created.
	 */
	private SessionState state = SessionState.OPENED;

	public List<String> getPermissions() {
		return permissions;
	}

	public SessionState getState() {
		return state;
	}

	public void close() {
		state = SessionState.CLOSED;
	}
}
