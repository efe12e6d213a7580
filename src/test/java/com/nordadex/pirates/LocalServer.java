package com.nordadex.pirates;

import com.iab.billing.BillingHelper;
import com.nordadex.pirates.thirdparty.AdConfigLoader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A local stand-in for the network: as the JVM's HTTP proxy it answers NetworkManager's
 * reachability request, and it serves the bodies set by path: /sale the sale list, /ads the ad config. Nothing leaves
 * the machine.
 */
public final class LocalServer {

	/** Response bodies by request path. */
	public static final Map<String, String> bodies = new ConcurrentHashMap<String, String>();

	private static HttpServer server;
	private static ServerSocket proxy;

	private LocalServer() {
	}

	/** Starts the server once; online makes it the proxy, offline points the proxy at a closed port. */
	public static synchronized void start(boolean online) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", LocalServer::answer);
			server.start();
			proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread proxyThread = new Thread(LocalServer::proxy);
			proxyThread.setDaemon(true);
			proxyThread.start();
		}
		int proxyPort = proxy.getLocalPort();
		if (!online) {
			try (ServerSocket closed = new ServerSocket(0)) {
				proxyPort = closed.getLocalPort();
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxyPort));
		BillingHelper.saleListUrl = url() + "/sale";
		AdConfigLoader.configUrl = url() + "/ads";
	}

	/** Base address of this server, such as http://127.0.0.1:4711 */
	public static String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** As HTTP proxy, answers every request with 200 "ok". */
	private static void proxy() {
		while (true) {
			try (Socket client = proxy.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
				while (!in.readLine().isEmpty()) {
					continue;
				}
				client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok"
						.getBytes(StandardCharsets.US_ASCII));
			} catch (Exception e) {
				continue;
			}
		}
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String body = bodies.get(exchange.getRequestURI().getPath());
		byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
