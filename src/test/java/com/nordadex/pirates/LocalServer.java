package com.nordadex.pirates;

import android.provider.Settings;

import com.iab.billing.BillingHelper;
import com.melnovio.tracking.b.TrackingConfig;
import com.nordadex.pirates.thirdparty.AdConfigLoader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.RuntimeEnvironment;

/**
 * A local stand-in for the network; nothing leaves the machine. As the JVM's HTTP proxy it answers
 * NetworkManager's reachability request; over HTTP it serves the bodies set by path (/sale the
 * sale list, /ads the ad config); over HTTPS it is the tracking server, trusted through the JVM's
 * TLS settings with a certificate made for this run.
 */
public final class LocalServer {

	/** Response bodies by request path. */
	public static final Map<String, String> bodies = new ConcurrentHashMap<String, String>();

	/** The tracking server's requests, "GET uri" or "POST uri body", oldest first. */
	public static final List<String> tracked = new CopyOnWriteArrayList<String>();

	/** Whether the tracking server confirms the events it is sent. */
	public static volatile boolean confirm = true;

	/** How long the tracking server's body follows its headers, in ms. */
	public static volatile int bodyDelay;

	private static HttpServer server;
	private static ServerSocket proxy;
	private static ServerSocket tracking;

	private LocalServer() {
	}

	/** Starts the servers once; online makes the proxy answer, offline points it at a closed port. */
	public static synchronized void start(boolean online) throws Exception {
		// Servers and key are made once per JVM and reused; later calls only move the proxy port
		// and the URLs.
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", LocalServer::answer);
			server.start();
			proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			daemon(() -> serve(proxy, false));
			tracking = trustedTls().getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
			daemon(() -> serve(tracking, true));
		}
		int proxyPort = proxy.getLocalPort();
		if (!online) {
			// A port opened and closed at once, so connections to it are refused unless something
			// else takes it.
			try (ServerSocket closed = new ServerSocket(0)) {
				proxyPort = closed.getLocalPort();
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxyPort));
		BillingHelper.saleListUrl = url() + "/sale";
		AdConfigLoader.configUrl = url() + "/ads";
		String trackingUrl = "https://127.0.0.1:" + tracking.getLocalPort() + "/";
		// Both service addresses point at the local tracking server.
		TrackingConfig.serviceUrls = new String[] {trackingUrl, trackingUrl};
	}

	/** The device's own settings, which Robolectric leaves out: its Android id. */
	public static void device() {
		// Robolectric resets its settings for every test, so clearState sets this each time.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	/** Base address of the HTTP server, such as http://127.0.0.1:4711 */
	public static String url() {
		// Valid only after start, since server is null before it.
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * A key and certificate for 127.0.0.1 and localhost, made by keytool, which the JVM's clients
	 * trust.
	 */
	private static SSLContext trustedTls() throws Exception {
		File store = File.createTempFile("local-tls", ".p12");
		// Deleted so keytool creates the store itself; keytool rejects an existing empty file.
		store.delete();
		Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "local", "-keyalg", "RSA",
				"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit", "-keypass",
				"changeit")
				.redirectErrorStream(true).start();
		// Output is drained so keytool cannot block on a full pipe before waitFor returns.
		keytool.getInputStream().readAllBytes();
		keytool.waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "changeit".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The store's own self-signed certificate is the only one trusted.
		trust.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
		// This covers HttpsURLConnection. The trustStore properties take effect only if the
		// default SSL context has not been created yet.
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		return context;
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work);
		// Daemon threads let the JVM exit without closing the servers.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * As proxy, answers every request with "ok"; as tracking server, confirms a tracked event (or
	 * not) and records and prints each request. Each answer goes out in one write, or its body
	 * bodyDelay ms after its headers.
	 */
	private static void serve(ServerSocket socket, boolean isTracking) {
		while (!socket.isClosed()) {
			try {
				// Each client gets its own thread, so a delayed body does not hold up the others.
				Socket client = socket.accept();
				daemon(() -> {
					try (Socket open = client) {
						InputStream in = open.getInputStream();
						String request = line(in);
						int length = 0;
						for (String header = line(in); !header.isEmpty(); header = line(in)) {
							if (header.toLowerCase().startsWith("content-length:")) {
								// 15 is the length of "content-length:"; without the header the
								// body is taken as empty.
								length = Integer.parseInt(header.substring(15).trim());
							}
						}
						String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
						String answer = "ok";
						if (isTracking) {
							String[] parts = request.split(" ");
							// The request line's method and URI, plus the body if there is one,
							// e.g. "POST /trackAppEvent payload".
							String entry = parts[0] + " " + parts[1] + (body.isEmpty() ? "" : " " + body);
							tracked.add(entry);
							System.out.println("tracking server: " + entry);
							if (parts[1].startsWith("/trackAppEvent")) {
								answer = confirm ? "<response status=\"siteLoadedSuccessfully\" value=\"1\"/>"
										: "<response status=\"failed\" value=\"0\"/>";
							}
						}
						byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
						String head = "HTTP/1.1 200 OK\r\nContent-Length: " + bytes.length
								+ "\r\nConnection: close\r\n\r\n";
						// Headers first, then the body after bodyDelay, so the client sees the
						// response arrive in two parts.
						if (isTracking && bodyDelay > 0) {
							open.getOutputStream().write(head.getBytes(StandardCharsets.UTF_8));
							open.getOutputStream().flush();
							Thread.sleep(bodyDelay);
							head = "";
						}
						open.getOutputStream().write((head + answer).getBytes(StandardCharsets.UTF_8));
						open.getOutputStream().flush();
					} catch (Exception e) {
						// A failed or dropped client only ends its own thread.
						return;
					}
				});
			} catch (IOException e) {
				// accept fails once the socket is closed, which ends the loop.
				return;
			}
		}
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder text = new StringBuilder();
		// Reads up to LF and drops CR, so both line endings work; at end of stream it returns the
		// text so far.
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				text.append((char) c);
			}
		}
		return text.toString();
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String body = bodies.get(exchange.getRequestURI().getPath());
		byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
		// -1 tells HttpServer there is no body, where 0 would mean chunked; unset paths get a 404
		// with no body.
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
