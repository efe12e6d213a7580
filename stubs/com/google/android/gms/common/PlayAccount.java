/*
 * Stand-in for the Google account sign-in of Google Play services, which the games and app-state
 * clients need. The player is not signed in until signing in on Play's sign-in screen, which this
 * stand-in answers at once: signed in, with the screen's result handed to the activity.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public final class PlayAccount {

	private static volatile boolean signedIn;

	private PlayAccount() {
	}

	public static boolean isSignedIn() {
		return signedIn;
	}

	/** A test's own call: the device's account is signed in, or not. */
	public static void setSignedIn(boolean value) {
		signedIn = value;
	}

	/**
	 * Play's sign-in screen: the player signs in, and activity.onActivityResult(requestCode,
	 * RESULT_OK, null) follows on the main thread.
	 */
	public static void startSignIn(final Activity activity, final int requestCode) {
		signedIn = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class,
							int.class, Intent.class);
					result.setAccessible(true);
					result.invoke(activity, requestCode, Activity.RESULT_OK, null);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
