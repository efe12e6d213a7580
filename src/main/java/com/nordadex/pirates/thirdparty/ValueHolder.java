package com.nordadex.pirates.thirdparty;

/**
 * Two-way callback: onLoad for the positive outcome (yes, online), onUnload for the negative one
 * (no, offline).
 */
public abstract class ValueHolder {

	public abstract void onLoad();

	/**
	 * Not a cleanup hook despite its name: it stands for the negative answer.
	 */
	public abstract void onUnload();
}
