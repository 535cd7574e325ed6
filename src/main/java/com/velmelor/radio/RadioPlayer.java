package com.velmelor.radio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * This class is to handle playing and stoping radio stream.
 */
public class RadioPlayer {

	/**
	 * Static, so all instances share one player and the most recently passed context.
	 */
	private static Context mCtx = null;
	private static MediaPlayer mediaPlayer = null;
	private String className = this.getClass().getName();

	public RadioPlayer(Context ctx) {
		mCtx = ctx;
		if (mediaPlayer == null)
			mediaPlayer = new MediaPlayer();
	}

	/**
	 * This method plays a given radio stream url
	 * @param url stream url
	 * @return radio play status
	 */
	public boolean playRadio(String url) {
		boolean isPlaying = true;
		try {
			if (mediaPlayer == null)
				mediaPlayer = new MediaPlayer();
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
			Uri myUri = Uri.parse(url);
			// create() prepares synchronously and returns null on failure. The call to start()
			// then throws, and false is returned.
			mediaPlayer = MediaPlayer.create(mCtx, myUri);
			mediaPlayer.start();
		} catch (Exception exp) {
			isPlaying = false;
			Log.v(className, "Exception: " + exp.getMessage());
		}
		return isPlaying;
	}

	/**
	 * This method stops a playing radio stream.
	 * @return whether stopping succeeded
	 */
	public boolean stopRadio() {
		// Also true when nothing was playing.
		boolean isStopped = true;
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			}
		} catch (Exception exp) {
			isStopped = false;
			Log.v(className, exp.getMessage());
		}
		return isStopped;
	}
}
