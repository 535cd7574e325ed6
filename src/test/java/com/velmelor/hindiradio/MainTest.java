/*
 * Checks start-up: first only the splash layout, then the WebView with JavaScript on, index.html
 * loaded from assets, the bridge shared with AudioService and the service started.
 */
package com.velmelor.hindiradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velmelor.radio.AudioService;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTest extends AppTest {

	@Test
	public void showsSplashThenPageWithController() throws IOException {
		// Without idling the looper, the 2000 ms delayed runnable has not run, so only the splash
		// views exist.
		Main splash = Robolectric.buildActivity(Main.class).setup().get();
		assertNotNull(splash.findViewById(R.id.splashscreen));
		assertNull(splash.findViewById(R.id.appView));

		start();
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertEquals("file:///android_asset/index.html", lastUrl());
		assertNotNull(main.getAssets().open("index.html"));
		// The bridge created by Main is the same object held in AudioService.controller.
		assertSame(controller, AudioService.controller);
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(AudioService.class.getName(), service.getComponent().getClassName());
	}
}
