/*
 * Takes app ids together with the install id they belong to.
 */
package com.melnovio.tracking.api;

public interface InstalledAppsTracker {
	public void track(String[] array, String installId);
}
