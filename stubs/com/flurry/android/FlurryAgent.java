/* Stand-in for the Flurry Analytics Android SDK (not served by any registry): it logs what it is
 * given. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "start session " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "end session");
	}

	/**
	 * Ignored in this stub, which always logs; in Flurry it switches the SDK's log output.
	 */
	public static void setLogEnabled(boolean isEnabled) {}

	public static void setLogEvents(boolean logEvents) {}

	public static void setLogLevel(int logLevel) {}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "event " + eventId + " " + parameters);
	}

	public static void logEvent(String eventId, boolean timed) {
		Log.i(TAG, (timed ? "timed event " : "event ") + eventId);
	}

	public static void endTimedEvent(String eventId) {
		Log.i(TAG, "end timed event " + eventId);
	}
}
