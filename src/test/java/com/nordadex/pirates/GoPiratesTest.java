package com.nordadex.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GoPiratesTest extends GameTestBase {

	@Test
	public void launcherStartsTheGameAndTheEngineReachesIt() throws Exception {
		// The manifest must route the launcher intent to GoPirates.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcherIntent(), 0);
		assertEquals(GoPirates.class.getName(), info.activityInfo.name);

		GoPirates game = launch();
		assertFalse(game.isFinishing());
		// Launching the game sets the application's static context.
		assertNotNull(GoPiratesApplication.appContext);
	}

	@Test
	public void warningShowsTitleAndContentAndOkClosesIt() throws Exception {
		launch();
		call("showDialogWarning", "{\"Title\": \"Storm\", \"Content\": \"Harbour closed\"}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Storm", shadowOf(dialog).getTitle().toString());
		assertEquals("Harbour closed", shadowOf(dialog).getMessage().toString());

		// Negative is OK on the warning.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void warningWithoutContentShowsNothing() throws Exception {
		launch();
		// Taken before the call and possibly null; the same dialog afterwards means none was
		// shown.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		call("showDialogWarning", "{\"Title\": \"Storm\"}");
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void messageDialogShowsOnTheGame() throws Exception {
		launch();
		// Called directly rather than through the engine; idle runs whatever it posts to the main
		// looper.
		GoPirates.showDialogInstance("Error", "Please sign in");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please sign in", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void toastShowsContentAndNothingWithoutIt() throws Exception {
		launch();
		// An empty object has no Content, so no toast may appear.
		call("showToast", "{}");
		assertEquals(0, ShadowToast.shownToastCount());
		call("showToast", "{\"Content\": \"Ahoy\"}");
		assertEquals("Ahoy", ShadowToast.getTextOfLatestToast());
	}
}
