/*
 * States a video can hold; streaming videos start at ready.
 */
package com.vungle.publisher.db.video;

public enum VideoState {
	aware, failed, invalid, preparing, ready, viewed
}
