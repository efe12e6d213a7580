/*
 * Posts JSON bodies asynchronously to paths under a fixed base URL, using one AsyncHttpClient
 * shared by every instance.
 */
package com.melnovio.tracking.api;

import org.apache.http.entity.StringEntity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.melnovio.tracking.b.a.ScannerException;

public class ApiClient {

	private String baseUrl;
	private static AsyncHttpClient httpClient = new AsyncHttpClient();
	
	
	ApiClient(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void post(String url, StringEntity entity, AsyncHttpResponseHandler handler) {
		httpClient.post(null, buildUrl(url), entity,
				"application/json", handler);
	}

	private String buildUrl(String sPath) {

		if (baseUrl == null) {
			throw new ScannerException(
					"Base URL is null");
		} else {
			if (baseUrl.equals("")) {
				throw new ScannerException("Base URL ist empty");
			}

			return baseUrl + sPath;
		} // else
	}
}
