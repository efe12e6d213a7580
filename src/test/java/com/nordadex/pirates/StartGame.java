package com.nordadex.pirates;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (README): launches the activity as Android's launcher does and plays the
 * native engine's part with the messages of the file -Dstart.messages, one JSON object a line
 * ({"press": button} presses a dialog's button, {"wait": ms} lets time pass).
 * -Dstart.online=true lets the network check see the network online; -Dstart.activity=class
 * starts another activity; -Dstart.sale=json and -Dstart.ads=json are the sale list and the ad
 * config that the local stand-in server serves; -Dstart.data=folder delivers the folder's files as
 * the expansion file; -Dstart.referrer=referrer sends Play Store's install referrer first.
 * Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	/** How long each track lasts on Robolectric's media player, which decodes nothing. */
	private static final int TRACK_MS = 3000;

	/**
	 * Counts already printed: report prints only the dialogs and toasts shown since.
	 */
	private int dialogsSeen;
	private int toastsSeen;
	/** The game's download view, null for another activity */
	private View download;
	private String downloadTextShown;
	private boolean downloadClosed;
	/**
	 * The state each player was last printed in, kept in creation order so the output follows it.
	 */
	private final Map<ShadowMediaPlayer, ShadowMediaPlayer.State> players = new LinkedHashMap<ShadowMediaPlayer, ShadowMediaPlayer.State>();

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
		// Only a track that is in the data gets a length; Robolectric's player refuses another, as a device's does
		ShadowMediaPlayer.setMediaInfoProvider(source -> new File(ReflectionHelpers.<String>getField(source, "dataSource"))
				.isFile() ? new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0) : null);
		// Each player is stored in its state at creation, so its first change is printed.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.put(shadow, shadow.getState()));
		if (System.getProperty("start.data") != null) {
			deliver(Paths.get(System.getProperty("start.data")));
		}
		String referrer = System.getProperty("start.referrer");
		if (referrer != null) {
			System.out.println("broadcast com.android.vending.INSTALL_REFERRER referrer=" + referrer);
			// setPackage makes the broadcast explicit, so it reaches the app's own receiver;
			// settle lets the receiver's work end before the launch.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
					.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("referrer", referrer));
			settle();
		}
		String name = System.getProperty("start.activity", GoPirates.class.getName());
		// ACTION_MAIN with the launcher category is the intent a home screen starts an activity
		// with.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), name);
		ActivityController<? extends Activity> controller = Robolectric
				.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).create();
		Activity activity = controller.get();
		// Looked up after create(), so the view exists, but before start(), so the watcher sees
		// the first text set.
		TextView downloadText = activity.findViewById(R.id.download_res_text);
		if (downloadText != null) {
			download = (View) downloadText.getParent();
			downloadText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence text, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence text, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable text) {
					// The watcher fires on every set, even with the same text; only a change is
					// printed.
					if (!text.toString().equals(downloadTextShown)) {
						downloadTextShown = text.toString();
						System.out.println("download view: " + text);
					}
				}
			});
		}
		// start() and resume() alone never run onPostCreate, so postCreate is called between them,
		// as Android does.
		controller.start().postCreate(null).resume().visible();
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
			} else if (message.has("wait")) {
				System.out.println("wait " + message.getLong("wait") + " ms");
				// Real time and looper time advance together in 50 ms steps, so background threads
				// and posted work keep pace; a wait of 120 runs 50, 50, 20.
				for (long left = message.getLong("wait"); left > 0; left -= 50) {
					long step = Math.min(50, left);
					Thread.sleep(step);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
					report();
				}
			} else {
				System.out.println("engine-> " + line);
				// Any other object is handed to the app as though the native engine sent it.
				AndroidNDKHelper.RecieveCppMessage(message);
			}
			settle();
		}
		if (activity.isFinishing()) {
			System.out.println("finished " + name);
		}
	}

	/** Google Play delivers the folder's files, by their paths in it, as the expansion file. */
	private static void deliver(Path folder) throws Exception {
		// A TreeMap sorts the paths, so the delivered order and the printed list are the same on
		// every run.
		Map<String, byte[]> files = new TreeMap<String, byte[]>();
		try (Stream<Path> paths = Files.walk(folder)) {
			for (Path file : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
				// Relative to the folder with '/' separators, so a\b on Windows becomes a/b.
				files.put(folder.relativize(file).toString().replace(File.separatorChar, '/'), Files.readAllBytes(file));
			}
		}
		ExpansionFile.deliver(false, files);
		System.out.println("delivered the expansion file with " + files.keySet());
	}

	/** Runs the main looper and background work until nothing new happens for a while. */
	private void settle() throws InterruptedException {
		// Quiet means 800 ms of wall clock with nothing printed; each printed event starts the 800
		// ms again.
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 800) {
			shadowOf(Looper.getMainLooper()).idle();
			if (report()) {
				quietSince = System.currentTimeMillis();
			}
			// The sleep lets background threads run between idles.
			Thread.sleep(50);
		}
	}

	private boolean report() {
		boolean changed = false;
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Shown dialogs stay listed in order, so those from dialogsSeen on are the new ones.
		for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
			System.out.println(describe(dialogs.get(dialogsSeen)));
			changed = true;
		}
		for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
			// Only the latest toast's text can be read, so several toasts shown between two
			// reports print that one text each time.
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			changed = true;
		}
		// Each started intent is taken off Robolectric's queue, so it prints once.
		for (Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				started != null; started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
			System.out.println("activity: " + started + " data=" + started.getDataString());
			changed = true;
		}
		if (download != null && !downloadClosed && download.getVisibility() == View.GONE) {
			downloadClosed = true;
			System.out.println("download view closed");
			changed = true;
		}
		// reportPlayers comes first so it runs even when changed is already true; the other order
		// would skip it.
		return reportPlayers() || changed;
	}

	/** Prints each media player's changes of state, with its file in the data folder. */
	private boolean reportPlayers() {
		boolean changed = false;
		// The trailing separator leaves a name relative to the data folder, as music/intro.mp3.
		String folder = Helpers.getSaveFilePath(RuntimeEnvironment.getApplication()) + File.separator;
		for (Map.Entry<ShadowMediaPlayer, ShadowMediaPlayer.State> player : players.entrySet()) {
			ShadowMediaPlayer.State state = player.getKey().getState();
			if (state != player.getValue()) {
				player.setValue(state);
				// Other states, such as prepared or error, are stored but not printed.
				String change = state == ShadowMediaPlayer.State.STARTED ? "started"
						: state == ShadowMediaPlayer.State.PAUSED ? "paused"
								: state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED ? "completed"
										: state == ShadowMediaPlayer.State.END ? "released" : null;
				// A player that refused its file has none to name
				if (change != null && player.getKey().getDataSource() != null) {
					String file = ReflectionHelpers.getField(player.getKey().getDataSource(), "dataSource");
					System.out.println("music: " + file.replace(folder, "") + " " + change);
					changed = true;
				}
			}
		}
		return changed;
	}

	static String describe(Dialog dialog) {
		StringBuilder text = new StringBuilder("dialog: title=\"")
				.append(shadowOf(dialog).getTitle()).append('"');
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			text.append(" message=\"").append(shadowOf(alert).getMessage()).append('"');
			// names and which line up by index.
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
		// The newest dialog still showing is on top; dismissed dialogs stay in the shown list.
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
				// The up event goes only to a dialog the down event did not already close.
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		} else {
			// Any key other than BACK and the positive or negative button presses the neutral
			// button.
			int which = key.equals("BUTTON_POSITIVE") ? DialogInterface.BUTTON_POSITIVE
					: key.equals("BUTTON_NEGATIVE") ? DialogInterface.BUTTON_NEGATIVE
							: DialogInterface.BUTTON_NEUTRAL;
			((AlertDialog) top).getButton(which).performClick();
		}
	}
}
