/*
 * Sends one queued event by trying each configured service URL in order with an HTTPS GET, and
 * reports one result code to the callback. run stops at the first URL whose body validates. The
 * code is 0 on success, 100 if some URL returned a body that did not validate, and 200 if no URL
 * returned any body.
 */
package com.melnovio.tracking.api.transport;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import com.melnovio.tracking.b.TrackingConfig;
import com.melnovio.tracking.core.util.Logger;
import com.melnovio.tracking.core.util.SdkPreferences;

public class EventSender implements Runnable {

	private String url;
	private EventSendCallback callback;
	private SdkPreferences logger;

	public EventSender(String tmUrl, EventSendCallback callbackIn,
			SdkPreferences storage) {
		this.url = tmUrl;
		this.callback = callbackIn;
		this.logger = storage;
	}

	private String buildUrl(String baseUrl, String apiEvent) {
		StringBuilder url = new StringBuilder(baseUrl);

		url.append("trackAppEvent/1.0/");
		url.append(apiEvent);

		url.append("&").append("sendTime").append("=")
				.append(logger.nanoTime());
		return url.toString();
	}

	/**
	 * A body counts as success only when it holds both "siteLoadedSuccessfully" and value="1". Any
	 * other body, null included, gives 100.
	 */
	private int validateResponse(String xmlresponse) {
		if (xmlresponse != null && xmlresponse.contains("siteLoadedSuccessfully")
				&& xmlresponse.contains("value=\"1\"")) {
			return 0;
		}

		return 100;
	}

	public void run() {
		try {

			logger.logTrackingEvent(url,
					"Sending appstart event to Example System.",
					"Sending custom event to Example System.");

			// Starts at 200, so a run in which every URL fails or returns no data reports the
			// unreachable code.
			int ret = 200;
			String serviceUrl = null;
			for (int i = 0; i < TrackingConfig.serviceUrls.length; i++) {

				serviceUrl = TrackingConfig.serviceUrls[i];

				BufferedInputStream in = null;
				HttpsURLConnection con = null;

				// do try/catch for all requests!
				try {
					final String urlStringToConnectTo = buildUrl(serviceUrl,
							url);
					Logger.verbose("Trying URL: " + urlStringToConnectTo);
					URL urlInstance = new URL(urlStringToConnectTo);
					// The cast needs an https URL. An http URL throws ClassCastException, which
					// the catch below handles, and the loop moves on to the next URL.
					con = (HttpsURLConnection) urlInstance.openConnection();
					con.setConnectTimeout(5 * 1000);
					con.setReadTimeout(5 * 1000);
					con.setRequestMethod("GET");
					con.setDoInput(true);
					con.connect();
					int httpcode = con.getResponseCode();

					if (httpcode == HttpsURLConnection.HTTP_OK) {
						in = new BufferedInputStream(con.getInputStream(), 2048);

						// Get the response: read to its end, since available() is 0 until the
						// body arrives
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buffer = new byte[2048];
						for (int n; (n = in.read(buffer)) > 0;) {
							body.write(buffer, 0, n);
						}
						String xmlresponse = body.toString("UTF-8");

						if (xmlresponse.length() != 0) {

							Logger.verbose("TMConnection received data: "
									+ xmlresponse);

							// validate the response data after
							// URLConnection.HTTP_OK
							int validationResult = validateResponse(xmlresponse);

							if (validationResult == 0) {
								Logger.verbose("Event sending validated.");
								ret = 0;
								break;
							} else {
								if (validationResult == 1000) {
									Logger.debug("Stopping SDK permanently. Version not supported anymore.");
									ret = 1000;
									break;
								} else {
									// not validated: try the next service url
									Logger.verbose("Event sending not validated.");
									// Stays 100 even if later URLs fail, because only a success or
									// a break overwrites it.
									ret = 100;
								}
							}

						} else {
							Logger.verbose("No data available on Stream.");
							try {
								if (in != null) {
									in.close();
								}
								if (con != null) {
									con.disconnect();
								}
							} catch (Exception e) {
							}
						}
					} else {
						Logger.verbose(String.format("got error code %d",
								httpcode));
						if (con != null) {
							con.disconnect();
						}
					}
				} catch (Exception e) {

					if (e != null && e.getMessage() != null) {
						Logger.verbose("Requesting Event threw Exception: "
								+ e.getMessage());
					} else {
						Logger.verbose("Requesting Event threw Exception");
					}
				} finally {
					// Runs for every attempt, including after a break, so the connection and
					// stream are released before the callback.
					if (con != null) {
						con.disconnect();
					}
					if (in != null) {
						try {
							in.close();
						} catch (Exception e) {
						}
					}
				}
			}

			// Runs on the thread that executes this sender. The callback may post this same sender
			// again to retry.
			callback.onEventSent(this, url, ret);

		} catch (Throwable t) {

		}
	}

}
