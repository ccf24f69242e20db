/* Stand-in for Crashlytics (not served by any registry): it logs what it is given. */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
	private static final String TAG = "Crashlytics";

	public static void start(Context context) {
		Log.i(TAG, "start");
	}

	public static void setUserIdentifier(String identifier) {
		Log.i(TAG, "user identifier " + identifier);
	}

	public static void setUserName(String name) {
		Log.i(TAG, "user name " + name);
	}

	public static void setUserEmail(String email) {
		Log.i(TAG, "user email " + email);
	}
}
