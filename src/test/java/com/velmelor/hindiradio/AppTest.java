/*
 * Base for the Robolectric tests. Before each test it resets the static state of AudioService and
 * DBUtil, because static fields keep their values from one test to the next. start() builds Main
 * and runs the main looper past the splash delay so that the page and its bridge exist. gap() and
 * lastUrl() then let a test act as the page and read the javascript: URL sent back to it.
 */
package com.velmelor.hindiradio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.velmelor.radio.AudioService;
import com.velmelor.radio.db.DBUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts Main as the app starts and hands the tests the page's Controller. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Main main;
	protected WebView webView;
	protected Controller controller;

	/**
	 * JUnit runs this before every test in each subclass, so each test begins with the player,
	 * streams, controller and telephony hook cleared.
	 */
	@Before
	public void resetStatics() {
		AudioService.isServiceStarted = false;
		AudioService.mediaPlayer = null;
		AudioService.streams = null;
		AudioService.isPlaying = false;
		AudioService.controller = null;
		AudioService.telephoneManager = null;
		DBUtil.databaseName = "";
	}

	protected void start() {
		main = Robolectric.buildActivity(Main.class).setup().get();
		// Idling for 3 seconds passes the 2000 ms postDelayed in Main.onCreate, so the runnable
		// has swapped in the main layout and loaded index.html before the lookups below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		webView = main.findViewById(R.id.appView);
		// This returns the object that Main registered with addJavascriptInterface under the name
		// "Controller".
		controller = (Controller) shadowOf(webView).getJavascriptInterface("Controller");
	}

	protected void gap(String... parts) {
		// This joins the parts with the controller's own delimiter, as the page would:
		// gap("setdb", "station", "one") becomes "setdb" + delimiter + "station" + delimiter +
		// "one".
		controller.gap(String.join(controller.delimiter, parts));
	}

	protected String lastUrl() {
		return shadowOf(webView).getLastLoadedUrl();
	}
}
