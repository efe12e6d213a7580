/*
 * Stand-in for the game's native engine (not part of this project): it records and prints every
 * message the Java side sends, and calls a Java handler the way the engine does.
 */
package engine;

import com.nordadex.pirates.AndroidNDKHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeEngine {

	/** Every message received from the Java side, oldest first. */
	public static final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

	private NativeEngine() {
	}

	/** The engine's entry point for the Java side's messages. */
	public static void CPPNativeCallHandler(String json) {
		try {
			JSONObject message = new JSONObject(json);
			received.add(message);
			System.out.println("engine<- " + message.optString("calling_method_name") + " "
					+ message.opt("calling_method_params"));
		} catch (JSONException e) {
			System.out.println("engine<- unreadable " + json);
		}
	}

	/** Calls the Java handler name(params) as the engine does. */
	public static void call(String name, JSONObject params) {
		JSONObject message = new JSONObject();
		try {
			message.put("calling_method_name", name);
			message.put("calling_method_params", params);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		AndroidNDKHelper.RecieveCppMessage(message);
	}

	/** The last message named name, or null when none came. */
	public static JSONObject last(String name) {
		for (int i = received.size() - 1; i >= 0; i--) {
			JSONObject message = received.get(i);
			if (name.equals(message.optString("calling_method_name"))) {
				return message;
			}
		}
		return null;
	}
}
