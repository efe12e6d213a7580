/*
 * Stand-in for SimpleFacebook (and Facebook behind it): no network. The player logs in when
 * asked (with the configuration's read permissions), grants the publish permissions when asked,
 * and each published feed is kept and printed. Answers come on the main thread.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;
import com.sromku.simple.fb.entities.Feed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleFacebook {

	/** Every feed published, oldest first. */
	public static final List<Feed> published = new CopyOnWriteArrayList<Feed>();

	private static SimpleFacebook instance;
	private static SimpleFacebookConfiguration configuration;
	private static Session session;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnActionListener {
		void onThinking();

		void onException(Throwable throwable);

		void onFail(String reason);
	}

	public interface OnLoginListener extends OnActionListener {
		void onLogin();

		void onNotAcceptingPermissions();
	}

	public interface OnLogoutListener extends OnActionListener {
		void onLogout();
	}

	public interface OnPermissionListener extends OnActionListener {
		void onSuccess(String accessToken);

		void onNotAcceptingPermissions();
	}

	public interface OnPublishListener extends OnActionListener {
		void onComplete(String postId);
	}

	public interface OnPublishDialogListener {
		void onComplete(String postId);

		void onCancel();

		void onException(Throwable throwable);

		void onFail(String reason);
	}

	private SimpleFacebook() {
	}

	public static SimpleFacebook getInstance(Activity activity) {
		if (instance == null) {
			instance = new SimpleFacebook();
		}
		return instance;
	}

	public static void setConfiguration(SimpleFacebookConfiguration value) {
		configuration = value;
	}

	/** The open session, or null when the player is not logged in. */
	public static Session getOpenSession() {
		return session != null && session.getState().isOpened() ? session : null;
	}

	/** A test's own call: nobody is logged in and nothing is published. */
	public static void reset() {
		session = null;
		published.clear();
	}

	public boolean isLogin() {
		return getOpenSession() != null;
	}

	public void login(final OnLoginListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				session = new Session();
				grant(false);
				System.out.println("facebook: logged in " + session.getPermissions());
				listener.onLogin();
			}
		});
	}

	public void logout(final OnLogoutListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (session != null) {
					session.close();
				}
				listener.onLogout();
			}
		});
	}

	public void requestPublish(final OnPermissionListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!isLogin()) {
					listener.onFail("not logged in");
					return;
				}
				grant(true);
				System.out.println("facebook: granted " + session.getPermissions());
				listener.onSuccess("token");
			}
		});
	}

	public void publish(final Feed feed, final OnPublishListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!canPublish()) {
					listener.onFail("no publish permission");
					return;
				}
				listener.onComplete(keep(feed, "post"));
			}
		});
	}

	public void publishWithDialog(final Feed feed, final OnPublishDialogListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Needs publish permission and shows no dialog here; Facebook's feed dialog asks
				// the player and needs no publish permission.
				if (!canPublish()) {
					listener.onFail("no publish permission");
					return;
				}
				listener.onComplete(keep(feed, "dialog post"));
			}
		});
	}

	private static void grant(boolean publish) {
		if (configuration == null) {
			return;
		}
		for (Permissions permission : configuration.permissions) {
			if (permission.isPublish() == publish && !session.getPermissions().contains(permission.getValue())) {
				session.getPermissions().add(permission.getValue());
			}
		}
	}

	private static boolean canPublish() {
		return getOpenSession() != null && session.getPermissions().contains("publish_actions");
	}

	private static String keep(Feed feed, String kind) {
		published.add(feed);
		System.out.println("facebook: published " + kind + " " + feed);
		return "post." + published.size();
	}
}
