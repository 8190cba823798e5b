/*
 * Stand-in for the Flurry analytics SDK (reports to its vendor's server, not to be had here):
 * only logs.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started");
	}

	public static void logEvent(String event, boolean timed) {
		Log.i(TAG, "event " + event + (timed ? " (timed)" : ""));
	}

	public static void endTimedEvent(String event) {
		Log.i(TAG, "event " + event + " ended");
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session ended");
	}
}
