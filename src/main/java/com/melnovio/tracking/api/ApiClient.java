package com.melnovio.tracking.api;

import org.apache.http.entity.StringEntity;

import com.b.a.a.a_2;
import com.b.a.a.f;
import com.melnovio.tracking.b.a.ScannerException;

/**
 * Prefixes request paths with a base url; the underlying HTTP client is shared by every instance.
 */
public class ApiClient {

	private String baseUrl;
	private static a_2 httpClient = new a_2();
	
	
	ApiClient(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void post(String url, StringEntity entity, f handler) {
		// The payload is always sent with the content type application/json.
		httpClient.a(null, buildUrl(url), entity,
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
