/*
 * Stand-in for the splash screen's ad SDK (obfuscated as a.b.c.YM): it sends nothing and keeps
 * the requests it is asked to send.
 */
package a.b.c;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YM {

	/** The ad requests asked for, oldest first. */
	public static final List<Integer> requests = new CopyOnWriteArrayList<Integer>();

	private static YM instance;

	private YM() {
	}

	public static synchronized YM getInstance(Context context) {
		if (instance == null) {
			instance = new YM();
		}
		return instance;
	}

	public void sendRequest(int request) {
		requests.add(request);
		System.out.println("ad: splash request " + request);
	}
}
