/*
 * Small working replacement for an async HTTP library's client (obfuscated as com.b.a.a.a_2): a
 * POST of an entity with its content type, on a background thread, with Apache httpclient. TLS
 * goes through the platform's default SSL socket factory and hostname verifier, since Android's
 * own copy of httpclient's SSLSocketFactory hides the library's.
 */
package com.b.a.a;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class a_2 {

	private final ExecutorService executor = Executors.newCachedThreadPool();

	public void a(Context context, final String url, final HttpEntity entity, final String contentType,
			final f handler) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				String body = null;
				SchemeRegistry schemes = new SchemeRegistry();
				schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
				schemes.register(new Scheme("https", 443, new Tls()));
				DefaultHttpClient client = new DefaultHttpClient(new BasicClientConnectionManager(schemes));
				try {
					HttpPost post = new HttpPost(url);
					post.setEntity(entity);
					post.setHeader("Content-Type", contentType);
					HttpResponse response = client.execute(post);
					status = response.getStatusLine().getStatusCode();
					body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
				handler.a(status, body);
			}
		});
	}

	/** TLS over the platform's default socket factory, checking the host name. */
	private static final class Tls implements SchemeLayeredSocketFactory {

		@Override
		public Socket createSocket(HttpParams params) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local,
				HttpParams params) throws IOException {
			Socket plain = socket == null ? new Socket() : socket;
			if (local != null) {
				plain.bind(local);
			}
			plain.connect(remote, 30000);
			return createLayeredSocket(plain, remote.getHostString(), remote.getPort(), params);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params)
				throws IOException {
			SSLSocket tls = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory()
					.createSocket(socket, target, port, true);
			tls.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, tls.getSession())) {
				tls.close();
				throw new SSLException("Host name not verified: " + target);
			}
			return tls;
		}

		@Override
		public boolean isSecure(Socket socket) {
			return true;
		}
	}
}
