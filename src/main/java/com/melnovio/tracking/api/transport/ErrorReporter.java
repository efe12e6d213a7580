/*
 * Collects SDK errors as URL-encoded query parameters and posts them from a background thread. The
 * constructor builds a fixed prefix from the first service URL plus SDK, OS, device and app
 * details. addError appends error fields to a second buffer, and sendRequest joins both buffers
 * into one POST URL and then empties the error buffer. Several addError calls before one send
 * build up a single request in which the same parameter names repeat.
 */
package com.melnovio.tracking.api.transport;

import android.content.Context;

import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import com.melnovio.tracking.b.TrackingConfig;
import com.melnovio.tracking.environment.AppInfo;
import com.melnovio.tracking.environment.DeviceInfo;

public class ErrorReporter {

	/**
	 * Set only in the constructor. If any step throws, the prefix stops where the failure happened
	 * and the exception is only printed.
	 */
	private StringBuilder baseQuery = new StringBuilder();
	private StringBuilder errorQuery = new StringBuilder();

	public ErrorReporter(Context context) {

		try {
			// The query prefix starts with the first service url.
			baseQuery.append(TrackingConfig.serviceUrls[0]);
			baseQuery.append("trackSDKError/1.0/");

			baseQuery.append("?").append("SDKVersion").append("=")
					.append(URLEncoder.encode("1.6.3"));

			baseQuery.append("&").append("OS").append("=")
					.append(URLEncoder.encode("android"));

			baseQuery
					.append("&")
					.append("OSVersion")
					.append("=")
					.append(URLEncoder.encode(DeviceInfo.getOsVersion()));

			baseQuery
					.append("&")
					.append("deviceModel")
					.append("=")
					.append(URLEncoder.encode(DeviceInfo.getDeviceModel()));

			baseQuery.append("&").append("appName").append("=")
					.append(URLEncoder.encode(AppInfo.getAppName(context)));
			
			baseQuery
					.append("&")
					.append("appVersion")
					.append("=")
					.append(URLEncoder
							.encode(AppInfo.getAppVersion(context)));

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Sends the collected error information in the background. If something
	 * fails, it is ignored and not retried.
	 */
	public void sendInBackground() {
		ErrorSendTask task = new ErrorSendTask(this);
		new Thread(task).start();
	}

	public void addError(Throwable exception, String method, String parameters) {
		// printStackTrace on the phone console, e.g. logcat
		exception.printStackTrace();

		// Message and stack trace are added only when they are present; the method name and
		// parameters follow in every case.
		if (exception != null) {
			if (exception.getMessage() != null) {
				errorQuery.append("&").append("ErrorString").append("=")
						.append(URLEncoder.encode(exception.getMessage()));
			}
			if (exception.getStackTrace() != null) {
				String stackTrace = formatStackTrace(exception.getStackTrace());
				errorQuery.append("&").append("StackTrace").append("=")
						.append(URLEncoder.encode(stackTrace));
			}
		}

		errorQuery.append("&").append("MethodName").append("=")
				.append(URLEncoder.encode(method));
		errorQuery.append("&").append("MethodParameters").append("=")
				.append(URLEncoder.encode(parameters));

	}

	/**
	 * Each frame becomes "class:line:method" and a newline, e.g. "a.B:12:run\n". addError then
	 * URL-encodes the joined string.
	 */
	private String formatStackTrace(StackTraceElement[] stackTraceElements) {
		StringBuilder builder = new StringBuilder();
		for (StackTraceElement element : stackTraceElements) {
			builder.append(element.getClassName()).append(":")
					.append(element.getLineNumber()).append(":")
					.append(element.getMethodName()).append("\n");
		}

		return builder.toString();
	}

	/**
	 * Posts the collected query string and clears the collected errors. The
	 * sending is not ensured; failures are only printed.
	 */
	final void sendRequest() {
		try {
			HttpClient client = new DefaultHttpClient();
			// The error buffer is emptied after the URL is built but before execute, so the
			// collected errors are lost even when the request fails.
			final String url = baseQuery.toString().concat(errorQuery.toString());
			HttpPost httpPost = new HttpPost(url);

			errorQuery.delete(0, errorQuery.length());

			client.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
