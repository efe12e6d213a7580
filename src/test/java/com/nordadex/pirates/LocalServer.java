package com.nordadex.pirates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A local stand-in for the network: as the JVM's HTTP proxy it answers NetworkManager's
 * reachability request, and it serves the bodies set by path. Nothing leaves the machine.
 */
public final class LocalServer {

	/** Response bodies by request path. */
	public static final Map<String, String> bodies = new ConcurrentHashMap<String, String>();

	private static HttpServer server;

	private LocalServer() {
	}

	/** Starts the server once; online makes it the proxy, offline points the proxy at a closed port. */
	public static synchronized void start(boolean online) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", LocalServer::answer);
			server.start();
		}
		int proxyPort = server.getAddress().getPort();
		if (!online) {
			try (ServerSocket closed = new ServerSocket(0)) {
				proxyPort = closed.getLocalPort();
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxyPort));
	}

	/** Base address of this server, such as http://127.0.0.1:4711 */
	public static String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestURI().getHost();
		String body = host != null && host.contains("google") ? "ok"
				: bodies.get(exchange.getRequestURI().getPath());
		byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
