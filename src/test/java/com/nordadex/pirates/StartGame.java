package com.nordadex.pirates;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): launches the activity as Android's launcher does and plays the
 * native engine's part with the messages of the file -Dstart.messages, one JSON object a line.
 * -Dstart.online=true lets the network check see the network online; -Dstart.activity=class
 * starts another activity; -Dstart.sale=json and -Dstart.ads=json are the sale list and the ad
 * config that the local stand-in server serves.
 * Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	private int dialogsSeen;
	private int toastsSeen;

	@Test
	public void start() throws Exception {
		// The program's own stack traces go to a log, so the output shows only the events
		System.setErr(new PrintStream(new FileOutputStream("target/start-errors.log"), true));
		LocalServer.start(Boolean.getBoolean("start.online"));
		LocalServer.device();
		LocalServer.bodies.put("/sale", System.getProperty("start.sale", "[]"));
		if (System.getProperty("start.ads") != null) {
			LocalServer.bodies.put("/ads", System.getProperty("start.ads"));
		}
		String name = System.getProperty("start.activity", GoPirates.class.getName());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), name);
		Activity activity = Robolectric
				.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup()
				.get();
		System.out.println("started " + name);
		settle();
		String file = System.getProperty("start.messages");
		List<String> lines = file == null ? List.of() : Files.readAllLines(Paths.get(file));
		for (String line : lines) {
			if (line.isBlank()) {
				continue;
			}
			JSONObject message = new JSONObject(line);
			if (message.has("press")) {
				press(message.getString("press"));
			} else {
				System.out.println("engine-> " + line);
				AndroidNDKHelper.RecieveCppMessage(message);
			}
			settle();
		}
		if (activity.isFinishing()) {
			System.out.println("finished " + name);
		}
	}

	/** Runs the main looper and background work until nothing new happens for a while. */
	private void settle() throws InterruptedException {
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 800) {
			shadowOf(Looper.getMainLooper()).idle();
			if (report()) {
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(50);
		}
	}

	private boolean report() {
		boolean changed = false;
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
			System.out.println(describe(dialogs.get(dialogsSeen)));
			changed = true;
		}
		for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			changed = true;
		}
		return changed;
	}

	static String describe(Dialog dialog) {
		StringBuilder text = new StringBuilder("dialog: title=\"")
				.append(shadowOf(dialog).getTitle()).append('"');
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			text.append(" message=\"").append(shadowOf(alert).getMessage()).append('"');
			String[] names = {"BUTTON_POSITIVE", "BUTTON_NEGATIVE", "BUTTON_NEUTRAL"};
			int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
					DialogInterface.BUTTON_NEUTRAL};
			for (int i = 0; i < which.length; i++) {
				Button button = alert.getButton(which[i]);
				if (button != null && button.getText().length() > 0) {
					text.append(' ').append(names[i]).append("=\"").append(button.getText()).append('"');
				}
			}
		}
		return text.toString();
	}

	/** Presses a button, or the back key, on the dialog on top. */
	private void press(String key) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		Dialog top = null;
		for (int i = dialogs.size() - 1; i >= 0 && top == null; i--) {
			if (dialogs.get(i).isShowing()) {
				top = dialogs.get(i);
			}
		}
		System.out.println("press " + key);
		if (top == null) {
			System.out.println("no dialog on screen");
		} else if (key.equals("BACK")) {
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			if (top.isShowing()) {
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		} else {
			int which = key.equals("BUTTON_POSITIVE") ? DialogInterface.BUTTON_POSITIVE
					: key.equals("BUTTON_NEGATIVE") ? DialogInterface.BUTTON_NEGATIVE
							: DialogInterface.BUTTON_NEUTRAL;
			((AlertDialog) top).getButton(which).performClick();
		}
	}
}
