package com.nordadex.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import a.b.c.YM;

import com.zalravan.xy.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void imageFadesInCentredOnWhiteThenTheSplashCloses() {
		// requests is static and keeps earlier tests' entries, so without clearing, index 0 could
		// be an older request.
		YM.requests.clear();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
				.create().start().resume();
		MainActivity splash = controller.get();
		// Creating the activity must send request 10 first.
		assertEquals(Integer.valueOf(10), YM.requests.get(0));
		assertFalse(splash.isFinishing());

		ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
		RelativeLayout layout = (RelativeLayout) content.getChildAt(0);
		assertEquals(Color.WHITE, ((ColorDrawable) layout.getBackground()).getColor());
		ImageView image = (ImageView) layout.getChildAt(0);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(55, bitmap.getWidth());
		assertEquals(55, bitmap.getHeight());
		assertEquals(RelativeLayout.TRUE,
				((RelativeLayout.LayoutParams) image.getLayoutParams()).getRules()[RelativeLayout.CENTER_IN_PARENT]);

		// Measured just before visible(), so the splash must keep at least 5000 ms of the uptime
		// clock before closing.
		long shown = SystemClock.uptimeMillis();
		controller.visible();
		assertTrue(splash.isFinishing());
		assertTrue(SystemClock.uptimeMillis() - shown >= 5000);
	}
}
