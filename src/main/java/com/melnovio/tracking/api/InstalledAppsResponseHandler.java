package com.melnovio.tracking.api;

import com.b.a.a.f;

/**
 * Prints the status code and body of the track call to standard output.
 */
class InstalledAppsResponseHandler extends f {
	

	final InstalledAppsSubmitter submitter;
	
	InstalledAppsResponseHandler(InstalledAppsSubmitter submitter) {
		this.submitter = submitter;
	}
	
	@Override
	public void a(int statusCode, String response) {
		System.out.println(statusCode);
		System.out.println(response);
	}
}
