/*
 * Plays an internet radio stream through one static MediaPlayer that the listener, the static
 * methods and the service instance all share, along with the static stream list, status flags and
 * controller that outside code fills in. playIt releases any old player, makes a new one, picks
 * the first usable stream and prepares it asynchronously. Once prepared it registers a call-state
 * listener, starts audio and reports the status to the controller. The listener pauses on ringing
 * or off-hook and starts again on idle. playIt expects controller and streams to be set first, and
 * onDestroy unregisters the listener, resets the player and notifies the controller.
 */
package com.velmelor.radio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.velmelor.hindiradio.Controller;

public class AudioService extends Service {

	/**
	 * Set true by onStartCommand and playIt, and false only in onDestroy.
	 */
	public static boolean isServiceStarted = false;
	public static MediaPlayer mediaPlayer = null;
	public static Stream[] streams = null;
	/**
	 * True once a data source is accepted and preparation has begun, before any audio is heard;
	 * the error listener and caught exceptions set it back to false.
	 */
	public static boolean isPlaying = false;
	/**
	 * Used without a null check by playIt, onStop and onDestroy.
	 */
	public static Controller controller = null;
	public static TelephonyManager telephoneManager = null;

	// Pauses playback during calls and resumes it when the phone is idle again.
	public static PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
				}
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (mediaPlayer != null) {
					mediaPlayer.start();
				}

			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	/**
	 * Log tag used by onStop.
	 */
	private String className = this.getClass().getName();
	public String media_Url = null;

	/** Creates the shared media player if there is none yet. */
	@Override
	public void onCreate() {
		super.onCreate();
		if (mediaPlayer == null)
			mediaPlayer = new MediaPlayer();
	}

	/**
	 * This method initialize the mediaplayer to start streaming of media over
	 * the internet.
	 */
	public static void startIt() {
		if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
			mediaPlayer.stop();
		}
		// reset returns the player to its idle state, which setDataSource needs before it can be
		// called again.
		mediaPlayer.reset();
		if (streams != null && streams.length > 0) {
			// Tries streams in order; an exception moves on to the next one, and break ends after
			// the first accepted one, e.g. [A throws, B works] ends with B prepared.
			for (int i = 0; i < streams.length; i++) {
				try {
					if (streams[i].getUrl() != null
							&& !streams[i].getUrl().equals("")
							&& streams[i].isWorkingUrl) {
						Uri.parse(streams[i].getUrl());
						if (mediaPlayer.isPlaying())
							mediaPlayer.stop();
						mediaPlayer.setDataSource(streams[i].getUrl());
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mediaPlayer.prepareAsync();
						mediaPlayer
								.setOnPreparedListener(new OnPreparedListener() {
									public void onPrepared(MediaPlayer mp) {
										mediaPlayer.start();
									}
								});
						isPlaying = true;
						break;
					}
				} catch (Exception exp) {
					isPlaying = false;
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isServiceStarted = true;
		return START_STICKY;
	}

	/**
	 * Service declares no onStop or onPause, so this and onPause run only when called directly.
	 */
	public void onStop() {
		try {
			telephoneManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
			telephoneManager = null;
		} catch (Exception exp) {
			Log.v(className, "Exception when changing listening phone stats "
					+ exp.getMessage());
		}
		if (mediaPlayer != null) {
			// stop only runs when the player is both playing and looping; otherwise reset alone
			// returns it to idle.
			if (mediaPlayer.isPlaying() && mediaPlayer.isLooping())
				mediaPlayer.stop();
			mediaPlayer.reset();
		}
		controller.backFromServiceDestroy();
	}

	public void onPause() {
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying() && mediaPlayer.isLooping())
					mediaPlayer.stop();
				mediaPlayer.reset();
			} catch (Exception exp) {
			}
		}
	}

	/**
	 * This method initialize the mediaplayer to start streaming of media over
	 * the internet.
	 */
	public static void playIt(final Context ctx) {
		isServiceStarted = true;
		isPlaying = false;

		// release any previous player before creating a new one
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying() && mediaPlayer.isLooping())
					mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
			} finally {
				mediaPlayer = null;
			}
		}
		mediaPlayer = null;

		try {
			if (mediaPlayer == null)
				mediaPlayer = new MediaPlayer();
			if (streams != null && streams.length > 0) {
				for (int i = 0; i < streams.length; i++) {
					try {
						Log.v("Tester ", "URL:" + streams[i].getUrl());
						if (streams[i].getUrl() != null
								&& !streams[i].getUrl().equals("")
								&& streams[i].isWorkingUrl) {
							Uri.parse(streams[i].getUrl());
							mediaPlayer.setDataSource(streams[i].getUrl());
							mediaPlayer
									.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mediaPlayer.prepareAsync();
							mediaPlayer
									.setOnPreparedListener(new OnPreparedListener() {
										public void onPrepared(MediaPlayer mp) {
											// A non-null telephoneManager marks the listener as
											// registered, so later prepares do not register it
											// again; onStop and onDestroy clear it.
											if (telephoneManager == null) {
												telephoneManager = (TelephonyManager) controller.mCtx
														.getSystemService(Context.TELEPHONY_SERVICE);
												telephoneManager
														.listen(phoneStateListener,
																PhoneStateListener.LISTEN_CALL_STATE);
											}
											mediaPlayer.start();
											// Sends the flag as text, "true" on this path.
											controller
													.backFromAudioService(isPlaying
															+ "");
										}
									});
							mediaPlayer
									.setOnErrorListener(new OnErrorListener() {
										@Override
										public boolean onError(MediaPlayer mp,
												int what, int extra) {
											isPlaying = false;
											controller
													.backFromAudioService(isPlaying
															+ "");
											Log.v("tester", "player error()! "
													+ what);
											// Returning false lets MediaPlayer also call its
											// completion listener.
											return false;
										}
									});

							isPlaying = true;
							controller.sendTrackerEvent("Playing_Radio",
									"Playing_Radio", null, null);
							break;
						}
					} catch (Exception exp) {
						isPlaying = false;
						controller.backFromAudioService(isPlaying + "");
						exp.printStackTrace();
					}
				}
			}
		} catch (Exception networkException) {
			isPlaying = false;
			controller.backFromAudioService(isPlaying + "");
			networkException.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		try {
			// The catch also covers a null telephoneManager when no stream was ever prepared.
			telephoneManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
			telephoneManager = null;
		} catch (Exception exp) {
		}
		isServiceStarted = false;
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying() && mediaPlayer.isLooping())
					mediaPlayer.stop();
				mediaPlayer.reset();
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		controller.backFromServiceDestroy();
	}

	@Override
	public IBinder onBind(Intent objIndent) {
		// Returning null means the service can be started but not bound.
		return null;
	}

}
