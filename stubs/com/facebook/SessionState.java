/*
 * Stand-in for the Facebook SDK's session state (see SimpleFacebook's stand-in).
 */
package com.facebook;

public enum SessionState {
	OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
