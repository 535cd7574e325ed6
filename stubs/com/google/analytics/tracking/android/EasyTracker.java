// Stand-in for the Google Analytics v3 tracker, which no package registry serves: it only logs each hit.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {

	private static EasyTracker instance = null;

	public static EasyTracker getInstance(Context ctx) {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void send(Map<String, String> hit) {
		Log.v("EasyTracker", "hit: " + hit);
	}
}
