/* Stand-in for the App42 (ShepHertz) Android SDK (not served by any registry): keeps the keys and
 * the logged-in user, and builds the push service stand-in. */
package com.shephertz.app42.paas.sdk.android;

import android.content.Context;
import android.util.Log;

import com.shephertz.app42.paas.sdk.android.push.PushNotificationService;

public class App42API {
	private static String loggedInUser = null;

	public static void initialize(Context context, String apiKey, String secretKey) {
		Log.i("App42API", "initialize " + apiKey);
	}

	public static void setLoggedInUser(String userName) {
		loggedInUser = userName;
	}

	public static String getLoggedInUser() {
		return loggedInUser;
	}

	public static PushNotificationService buildPushNotificationService() {
		return new PushNotificationService();
	}
}
