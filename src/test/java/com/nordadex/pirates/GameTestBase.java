package com.nordadex.pirates;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBilling;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.common.PlayAccount;
import com.google.android.gms.games.GamesClient;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.melnovio.tracking.b.TrackingConfig;
import com.sromku.simple.fb.SimpleFacebook;

import engine.NativeEngine;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts GoPirates as the launcher does and calls it as the engine does. The game's singletons
 * outlive a test, so each test starts with them cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	/**
	 * Classes whose static fields of their own type are cleared before every test, so no instance
	 * carries over from an earlier game.
	 */
	private static final String[] SINGLETONS = {
			"com.nordadex.pirates.thirdparty.NetworkManager",
			"com.iab.billing.BillingHelper",
			"com.nordadex.pirates.thirdparty.CloudStateManager",
			"com.nordadex.pirates.thirdparty.AchievementManager",
			"com.nordadex.pirates.thirdparty.FacebookManager",
			"com.nordadex.pirates.thirdparty.APKExpandManager",
			"com.nordadex.pirates.thirdparty.MelnovioTracker",
			"com.melnovio.tracking.a.Tracker",
	};

	@Before
	public void clearState() throws Exception {
		NativeEngine.received.clear();
		PlayBilling.reset();
		PlayAccount.setSignedIn(false);
		AppStateClient.reset();
		GamesClient.reset();
		SimpleFacebook.reset();
		InterstitialAd.shown.clear();
		Tracker.hits.clear();
		DownloaderService.lastState = -1;
		// Counts set to 1 and both ad networks off, so ads stay off unless a test turns them on.
		for (String name : new String[] {"primaryLaunchCount", "secondaryLaunchCount",
				"primaryServerInterval", "secondaryServerInterval"}) {
			setStatic("com.nordadex.pirates.thirdparty.AdManager", name, 1);
		}
		setStatic("com.nordadex.pirates.thirdparty.AdManager", "primaryEnabled", false);
		setStatic("com.nordadex.pirates.thirdparty.AdManager", "secondaryEnabled", false);
		// The tracking dispatcher and app info are held statically; cleared so each test builds
		// them anew.
		setStatic("com.melnovio.tracking.b.TrackingEngine", "dispatcher", null);
		for (String name : new String[] {"appInfo", "installInfo"}) {
			setStatic("com.melnovio.tracking.environment.AppInfo", name, null);
		}
		TrackingConfig.debugMode = false;
		// Every test starts offline; a test calls start(true) itself to go online.
		LocalServer.start(false);
		LocalServer.device();
		LocalServer.tracked.clear();
		LocalServer.confirm = true;
		LocalServer.bodyDelay = 0;
		for (String name : SINGLETONS) {
			Class<?> type = Class.forName(name);
			for (Field field : type.getDeclaredFields()) {
				// Only fields of the class's own type are cleared, which leaves constants and
				// other state in place.
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	private static void setStatic(String className, String fieldName, Object value) throws Exception {
		Field field = Class.forName(className).getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(null, value);
	}

	static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** The last game launched */
	static ActivityController<GoPirates> controller;

	static GoPirates launch() {
		// setup() takes the activity through create, start and resume; idle then runs what it
		// posted.
		controller = Robolectric.buildActivity(GoPirates.class, launcherIntent()).setup();
		idle();
		return controller.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls the handler as the engine does, then lets the main looper run. */
	static void call(String handler, String params) throws Exception {
		// Null params reach the handler as null, not as an empty object.
		NativeEngine.call(handler, params == null ? null : new JSONObject(params));
		idle();
	}

	/** Lets the main looper and background work run until the condition holds (10 s at most). */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds with 50 ms sleeps, about 10 s; the sleep lets background threads progress
		// between idles.
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Clicks a button of the latest alert dialog and lets the main looper run. */
	static void click(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/** The message of the latest alert dialog, "" when none was shown. */
	static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a dialog without a message into "null", not "".
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The title of the latest alert dialog, "" when none was shown. */
	static String title() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getTitle());
	}

	/** The params of the last message sent to the engine under that name. */
	static JSONObject answer(String name) {
		JSONObject message = NativeEngine.last(name);
		// The params sit under calling_method_params; null when that key is missing or not an
		// object.
		return message == null ? null : message.optJSONObject("calling_method_params");
	}
}
