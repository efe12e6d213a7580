/*
 * Gets the result of an installed-apps post; on success it only prints the status code and the
 * body.
 */
package com.melnovio.tracking.api;

import com.loopj.android.http.AsyncHttpResponseHandler;

class InstalledAppsResponseHandler extends AsyncHttpResponseHandler {
	

	final InstalledAppsSubmitter submitter;
	
	InstalledAppsResponseHandler(InstalledAppsSubmitter submitter) {
		this.submitter = submitter;
	}
	
	@Override
	public void onSuccess(int statusCode, String response) {
		System.out.println(statusCode);
		System.out.println(response);
	}
}
