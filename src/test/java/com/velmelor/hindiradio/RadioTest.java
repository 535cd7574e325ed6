/*
 * Tests radio playback through bridge commands against ShadowMediaPlayer, which plays only URLs
 * registered with media info. startRadio polls the static AudioService.isPlaying, because playback
 * starts on another thread. It then idles the main looper so the player's queued work runs.
 * Further tests cover phone calls pausing playback, leaving for the home screen, full exit, the
 * service lifecycle and RadioPlayer on its own.
 */
package com.velmelor.hindiradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.velmelor.radio.AudioService;
import com.velmelor.radio.RadioPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class RadioTest extends AppTest {

	/**
	 * These URLs are never fetched: the shadow player plays only those passed to canPlay.
	 */
	private static final String ONE = "http://radio.test/one.mp3";
	private static final String TWO = "http://radio.test/two.mp3";
	private static final String THREE = "http://radio.test/three.mp3";

	private static void canPlay(String url) {
		// The stream is registered with a duration of 600000 ms and a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/** Sends startRadio and waits for playIt, run on its own thread, to take a stream. */
	private void startRadio(String... urls) throws InterruptedException {
		String[] command = new String[urls.length + 1];
		command[0] = "startRadio";
		System.arraycopy(urls, 0, command, 1, urls.length);
		gap(command);
		// This polls up to 500 times at 10 ms, about 5 seconds, for the playback thread to set
		// isPlaying.
		for (int i = 0; i < 500 && !AudioService.isPlaying; i++)
			Thread.sleep(10);
		assertTrue(AudioService.isPlaying);
	}

	private void playOne() throws InterruptedException {
		start();
		canPlay(ONE);
		startRadio(ONE);
		// Idling runs the player tasks queued on the main looper, which starts actual playback.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AudioService.mediaPlayer.isPlaying());
	}

	@Test
	public void startRadioPlaysTheStream() throws InterruptedException {
		playOne();
		assertTrue(ShadowProgressDialog.getLatestDialog() != null);
		assertEquals("javascript:nativeObject.doAction('backFromRadioPlay','true')", lastUrl());
		MediaPlayer first = AudioService.mediaPlayer;
		// isPlaying is cleared so the second startRadio waits for a fresh start. The first player
		// must then be in the END state.
		AudioService.isPlaying = false;
		startRadio(ONE);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		shadowOf(Looper.getMainLooper()).idle();
		// The shadow now handles calls made in the wrong state the way a device would, before
		// startIt runs again on the new player.
		shadowOf(AudioService.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		AudioService.startIt();
		assertTrue(AudioService.isPlaying);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AudioService.mediaPlayer.isPlaying());
	}

	@Test
	public void startRadioReportsAFailingStreamAndPlaysTheNext() throws InterruptedException {
		start();
		canPlay(TWO);
		canPlay(THREE);
		// ONE has no media info, so it fails and is reported as false first. After idling, TWO
		// plays and the reply becomes true.
		startRadio(ONE, TWO, THREE);
		assertEquals("javascript:nativeObject.doAction('backFromRadioPlay','false')", lastUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:nativeObject.doAction('backFromRadioPlay','true')", lastUrl());
		assertTrue(AudioService.mediaPlayer.isPlaying());
	}

	@Test
	public void startRadioWithoutUrlSaysOffline() {
		start();
		// With no URL, the command shows the offline dialog and never sets streams.
		gap("startRadio");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Station is offline", shadowOf(dialog).getMessage());
		assertNull(AudioService.streams);
	}

	@Test
	public void stopRadioStopsPlayback() throws InterruptedException {
		playOne();
		gap("stopRadio");
		assertFalse(AudioService.mediaPlayer.isPlaying());
	}

	@Test
	public void callsPauseAndIdleResumes() throws InterruptedException {
		playOne();
		TelephonyManager phone = AudioService.telephoneManager;
		// Ringing pauses playback, idle resumes it and off-hook pauses it again.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
		assertFalse(AudioService.mediaPlayer.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(AudioService.mediaPlayer.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "123");
		assertFalse(AudioService.mediaPlayer.isPlaying());
	}

	@Test
	public void playAndExitGoesHomeAndKeepsPlaying() throws InterruptedException {
		playOne();
		gap("playAndExit");
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(AudioService.mediaPlayer.isPlaying());
	}

	@Test
	public void exitStopsEverythingAndFinishes() throws InterruptedException {
		playOne();
		// Exit clears the telephony hook, stops AudioService, stops the player and finishes the
		// activity.
		gap("exit");
		assertNull(AudioService.telephoneManager);
		assertEquals(AudioService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertFalse(AudioService.mediaPlayer.isPlaying());
		assertTrue(main.isFinishing());
	}

	@Test
	public void serviceLifecycle() {
		start();
		// Creating the service sets AudioService.mediaPlayer. onStartCommand returns START_STICKY
		// and sets isServiceStarted, and destroy clears that flag and finishes Main.
		ServiceController<AudioService> service = Robolectric.buildService(AudioService.class).create();
		MediaPlayer player = AudioService.mediaPlayer;
		assertNotNull(player);
		assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));
		assertTrue(AudioService.isServiceStarted);
		service.destroy();
		assertFalse(AudioService.isServiceStarted);
		assertTrue(main.isFinishing());
	}

	@Test
	public void radioPlayerPlaysAndStops() {
		// The RadioPlayer is built on an activity that was not set up. Its static player, read by
		// reflection, must end once playRadio starts ONE. TWO has no media info in this test, so
		// playRadio returns false.
		RadioPlayer player = new RadioPlayer(Robolectric.buildActivity(Main.class).get());
		MediaPlayer first = ReflectionHelpers.getStaticField(RadioPlayer.class, "mediaPlayer");
		canPlay(ONE);
		assertTrue(player.playRadio(ONE));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(player.stopRadio());
		assertFalse(player.playRadio(TWO));
	}
}
