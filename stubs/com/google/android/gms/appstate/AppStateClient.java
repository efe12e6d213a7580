/*
 * Stand-in for Google Play services' app-state client (cloud save). It keeps each key's data for
 * the signed-in player; answers come on the main thread, as Play's do. A test's own call can put a
 * server copy that conflicts with the device's.
 */
package com.google.android.gms.appstate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.PlayAccount;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppStateClient {

	public static final int STATUS_OK = 0;
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
	public static final int STATUS_NETWORK_ERROR_STALE_DATA = 3;
	public static final int STATUS_NETWORK_ERROR_NO_DATA = 4;
	public static final int STATUS_STATE_KEY_NOT_FOUND = 2002;

	private static final Map<Integer, byte[]> kept = new ConcurrentHashMap<Integer, byte[]>();
	private static final Map<Integer, byte[]> conflicts = new ConcurrentHashMap<Integer, byte[]>();
	private static int versions;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public AppStateClient(Context context) {
	}

	/** A test's own call: the server holds another copy of key than the device. */
	public static void putServerConflict(int key, byte[] serverData) {
		conflicts.put(key, serverData);
	}

	/** The data kept for key, or null. */
	public static byte[] kept(int key) {
		return kept.get(key);
	}

	public static void reset() {
		kept.clear();
		conflicts.clear();
	}

	public void loadState(final OnStateLoadedListener listener, final int key) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				byte[] data = kept.get(key);
				if (!PlayAccount.isSignedIn()) {
					listener.onStateLoaded(STATUS_CLIENT_RECONNECT_REQUIRED, key, null);
				} else if (conflicts.containsKey(key)) {
					listener.onStateConflict(key, "version" + (++versions), data, conflicts.get(key));
				} else {
					listener.onStateLoaded(data == null ? STATUS_STATE_KEY_NOT_FOUND : STATUS_OK, key, data);
				}
			}
		});
	}

	public void updateState(int key, byte[] data) {
		if (PlayAccount.isSignedIn()) {
			kept.put(key, data);
		}
	}

	public void resolveState(final OnStateLoadedListener listener, final int key,
			String resolvedVersion, final byte[] data) {
		kept.put(key, data);
		conflicts.remove(key);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStateLoaded(STATUS_OK, key, data);
			}
		});
	}
}
