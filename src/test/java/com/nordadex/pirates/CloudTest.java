package com.nordadex.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.common.PlayAccount;
import com.nordadex.pirates.thirdparty.CloudStateManager;

import engine.NativeEngine;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class CloudTest extends GameTestBase {

	/**
	 * The dialog text as the engine sends it; the tests need only a title and content, not this
	 * wording.
	 */
	private static final String ASK = "{\"Title\": \"Cloud\", \"Content\": \"Keep profiles in the cloud?\"}";

	/** Profiles the player saved in the cloud earlier. */
	private static void cloudHolds(int slot, String profile) {
		// Signs in only for the write and then out again, so the game starts signed out unless a
		// test signs in itself.
		PlayAccount.setSignedIn(true);
		new AppStateClient(RuntimeEnvironment.getApplication()).updateState(slot, profile.getBytes());
		PlayAccount.setSignedIn(false);
	}

	/**
	 * True once any message under that name arrived, even one whose params are null.
	 */
	private static boolean sent(String name) {
		return NativeEngine.last(name) != null;
	}

	/** Shortens the cloud's sync timeout from its 30 s. */
	private static void timeoutAfter(int millis) throws Exception {
		// Reads the live singleton, so call it after launch(); clearState nulls the singleton
		// before every test.
		Field instance = CloudStateManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Field timeout = CloudStateManager.class.getDeclaredField("timeoutMillis");
		timeout.setAccessible(true);
		timeout.set(instance.get(null), millis);
	}

	/** Lets late work (such as a shortened timeout) run; none of it may send name to the engine. */
	private static void notSentAfterwards(String name) throws Exception {
		// 300 ms outlasts the 1 and 100 ms timeouts these tests set, so any late result has had
		// time to arrive.
		Thread.sleep(300);
		idle();
		assertFalse(sent(name));
	}

	@Test
	public void yesSignsInAndLoadsEverySlotKept() throws Exception {
		LocalServer.start(true);
		cloudHolds(1, "{\"gold\": 10}");
		cloudHolds(3, "{\"gold\": 30}");
		GoPirates game = launch();
		call("showDialogCloud", ASK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// This dialog puts Yes on the negative button, so the tests click BUTTON_NEGATIVE to
		// accept.
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(DialogInterface.BUTTON_NEGATIVE);

		assertTrue(waitFor(() -> sent("onStateLoadedManyProfilesCallBack")));
		JSONObject answer = answer("onStateLoadedManyProfilesCallBack");
		assertEquals(1, answer.getInt("Status"));
		JSONObject profiles = answer.getJSONObject("Profiles");
		assertEquals(10, profiles.getJSONObject("1").getInt("gold"));
		assertEquals(30, profiles.getJSONObject("3").getInt("gold"));
		// Slot 2 was never stored, so it must be absent rather than empty.
		assertFalse(profiles.has("2"));
		assertTrue(game.isCloudEnabled);
		assertTrue(PlayAccount.isSignedIn());
	}

	@Test
	public void conflictWhileLoadingEverySlotStillCollectsThemAll() throws Exception {
		LocalServer.start(true);
		cloudHolds(1, "{\"gold\": 1}");
		cloudHolds(2, "{\"gold\": 20}");
		cloudHolds(3, "{\"gold\": 30}");
		// Slot 1 now meets a conflict: the server's copy holds 2 gold against the 1 stored above.
		AppStateClient.putServerConflict(1, "{\"gold\": 2}".getBytes());
		PlayAccount.setSignedIn(true);
		launch();
		call("showDialogCloud", ASK);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(waitFor(() -> title().contains("slot 1")));
		// Negative takes the server's copy, hence 2 gold for slot 1 below.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(waitFor(() -> sent("onStateLoadedManyProfilesCallBack")));
		JSONObject profiles = answer("onStateLoadedManyProfilesCallBack").getJSONObject("Profiles");
		assertEquals(2, profiles.getJSONObject("1").getInt("gold"));
		assertEquals(20, profiles.getJSONObject("2").getInt("gold"));
		assertEquals(30, profiles.getJSONObject("3").getInt("gold"));
		// Resolving slot 1 inside the bulk load must not also send it as a single-slot load.
		notSentAfterwards("onStateLoadedCallBack");
	}

	@Test
	public void aSlotLoadsAfterATimedOutSync() throws Exception {
		LocalServer.start(true);
		cloudHolds(2, "{\"gold\": 20}");
		PlayAccount.setSignedIn(true);
		launch();
		// A 1 ms timeout makes the bulk sync give up before the cloud answers.
		timeoutAfter(1);
		call("showDialogCloud", ASK);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(waitFor(() -> sent("onStateLoadedManyProfilesCallBack")));
		// A timed-out sync still answers the engine, with no params.
		assertNull(answer("onStateLoadedManyProfilesCallBack"));
		// the timed-out sync's late result is dropped
		notSentAfterwards("onStateLoadedCallBack");

		// A later single-slot load must still work after the abandoned sync.
		call("loadStateFromCloud", "{\"Slot\": 2}");
		assertTrue(waitFor(() -> sent("onStateLoadedCallBack")));
		assertEquals(20, answer("onStateLoadedCallBack").getJSONObject("Profile").getInt("gold"));
	}

	@Test
	public void noAndBackKeyCancelTheCloud() throws Exception {
		GoPirates game = launch();
		call("showDialogCloud", ASK);
		// Neutral is No on this dialog.
		click(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(sent("ResponseCancelCloud"));
		assertFalse(game.isCloudEnabled);

		// Cleared so that only the back key's answer counts below.
		NativeEngine.received.clear();
		call("showDialogCloud", ASK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(sent("ResponseCancelCloud"));
		assertFalse(dialog.isShowing());
		assertFalse(PlayAccount.isSignedIn());
	}

	@Test
	public void offlineWarnsAndOkAnswersNoProfiles() throws Exception {
		LocalServer.start(false);
		launch();
		call("showDialogCloud", ASK);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(waitFor(() -> message().equals("You need an internet connection to use the cloud.")));
		// Positive is OK on the offline warning; it still answers the bulk load, with no params.
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(sent("onStateLoadedManyProfilesCallBack"));
		assertNull(answer("onStateLoadedManyProfilesCallBack"));
	}

	@Test
	public void loadOneAsksToSignInThenLoadsThatSlotAndSaveKeepsIt() throws Exception {
		LocalServer.start(true);
		cloudHolds(2, "{\"gold\": 20}");
		launch();
		timeoutAfter(100);
		call("loadStateFromCloud", "{\"Slot\": 2}");
		assertTrue(waitFor(() -> message().equals("Please sign in with google account to use cloud.")));
		// Positive signs in, after which the requested slot loads.
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(waitFor(() -> sent("onStateLoadedCallBack")));
		JSONObject answer = answer("onStateLoadedCallBack");
		assertEquals(2, answer.getInt("Slot"));
		assertEquals(20, answer.getJSONObject("Profile").getInt("gold"));

		call("saveStateToCloud", "{\"Slot\": 2, \"Profile\": {\"gold\": 25}}");
		// Stored compact, as JSONObject writes it, not as the engine's text.
		assertEquals("{\"gold\":25}", new String(AppStateClient.kept(2)));
		notSentAfterwards("onStateLoadedManyProfilesCallBack");
	}

	@Test
	public void aRecreatedGameAsksOnItsOwnScreen() throws Exception {
		LocalServer.start(true);
		launch();
		// The first game is destroyed; the prompt must attach to the new one.
		controller.pause().stop().destroy();
		GoPirates game = launch();
		call("loadStateFromCloud", "{\"Slot\": 2}");
		assertTrue(waitFor(() -> message().equals("Please sign in with google account to use cloud.")));
		assertSame(game, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
	}

	@Test
	public void conflictKeepsTheChosenCopy() throws Exception {
		LocalServer.start(true);
		cloudHolds(1, "{\"gold\": 1}");
		PlayAccount.setSignedIn(true);
		launch();
		timeoutAfter(100);
		// Both choices in turn: positive keeps the local copy (1 gold), negative the server's (2
		// gold).
		for (boolean local : new boolean[] {true, false}) {
			NativeEngine.received.clear();
			// Set each round so that every load meets a conflict.
			AppStateClient.putServerConflict(1, "{\"gold\": 2}".getBytes());
			call("loadStateFromCloud", "{\"Slot\": 1}");
			assertTrue(waitFor(() -> title().contains("slot 1")));
			click(local ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
			assertTrue(waitFor(() -> sent("onStateResolvedCallBack")));
			JSONObject resolved = answer("onStateResolvedCallBack");
			int gold = local ? 1 : 2;
			assertEquals(gold, resolved.getJSONObject("Profile").getInt("gold"));
			assertEquals(1, resolved.getInt("Slot"));
			// The chosen copy is kept byte for byte, spacing included.
			assertEquals("{\"gold\": " + gold + "}", new String(AppStateClient.kept(1)));
			notSentAfterwards("onStateLoadedManyProfilesCallBack");
		}
	}

	@Test
	public void disablingTheCloudStopsSaving() throws Exception {
		PlayAccount.setSignedIn(true);
		GoPirates game = launch();
		call("showDialogDisableCloud", "{\"Title\": \"Cloud\", \"Content\": \"Turn the cloud off?\"}");
		// Negative confirms turning the cloud off; the engine still gets ResponseCancelCloud.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(sent("ResponseCancelCloud"));
		assertFalse(game.isCloudEnabled);
		call("saveStateToCloud", "{\"Slot\": 1, \"Profile\": {\"gold\": 5}}");
		assertNull(AppStateClient.kept(1));

		// a game started again keeps it off
		launch();
		call("saveStateToCloud", "{\"Slot\": 1, \"Profile\": {\"gold\": 5}}");
		assertNull(AppStateClient.kept(1));
	}
}
