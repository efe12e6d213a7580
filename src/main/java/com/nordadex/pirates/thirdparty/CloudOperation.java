/*
 * Records what to do once sign-in finishes; LOAD_FROM_CLOUD makes onSignInSucceeded load
 * pendingSlot.
 */
package com.nordadex.pirates.thirdparty;

public enum CloudOperation {
	NONE,
	LOAD_FROM_CLOUD,
	SAVE_TO_CLOUD
}
