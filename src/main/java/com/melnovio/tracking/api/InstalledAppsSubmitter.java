/*
 * Checks a list of app ids and an install id, builds a JSON object from them, and posts it
 * asynchronously to "/trackInstalledApps" under the provider's base URL. track fills the installId
 * and payload fields and then calls serviceCall, which reads payload, so the two steps must run in
 * that order on the same instance.
 */
package com.melnovio.tracking.api;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melnovio.tracking.b.a.ServiceException;
import com.melnovio.tracking.b.a.TimerException;

public class InstalledAppsSubmitter implements InstalledAppsTracker {
	
	BaseUrlProvider baseUrlProvider;
	Object payload;
	String installId;
	
	public InstalledAppsSubmitter(BaseUrlProvider baseUrlProvider) {
		this.baseUrlProvider = baseUrlProvider;
	}

	@Override
	public void track(String[] array, String installId) {
		
		// A null or empty input throws before any field is written, so a rejected call leaves the
		// earlier payload in place.
		if (array == null) {
			throw new ServiceException("Apps array should not be null.");
		}
		
		if (array.length == 0) {
			throw new ServiceException("Apps array should not be empty.");
		}
		
		if (installId == null) {
			throw new TimerException("Install ID should not be null.");
		}
		
		if (installId.equals("")) {
			throw new TimerException("Install ID should not be empty.");
		}
		
		this.installId = installId;
		
		JSONObject jObject = new JSONObject();
		
		try {
			jObject.put("installId", this.installId);
			
			// accumulate appends each id to this array, so "apps" is an array even for one id
			jObject.put("apps", new JSONArray());
			for (String appId : array) {
				jObject.accumulate("apps", appId);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		payload = jObject;
		serviceCall();
	
	} //track
	
	private void serviceCall() {
		
		// A new ApiClient is built on every call, so a changed base URL applies from the next
		// submission.
		ApiClient client = new ApiClient(baseUrlProvider.getBaseUrl());		
			
		try {
			
			StringEntity strEntity = new StringEntity(payload.toString());
			client.post("/trackInstalledApps", strEntity, new InstalledAppsResponseHandler(this));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	} //serviceCall
	
} //InstalledAppsSubmitter
