/* Stand-in for the App42 (ShepHertz) Android SDK (not served by any registry): the push service
 * keeps each user's device token in memory, where App42's server would store it. */
package com.shephertz.app42.paas.sdk.android.push;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PushNotificationService {
	/** Stored device tokens by user name, for the tests. */
	public static final Map<String, String> deviceTokens = new HashMap<String, String>();

	public void storeDeviceToken(String userName, String deviceToken) {
		Log.i("App42Push", "store device token " + deviceToken + " for " + userName);
		synchronized (deviceTokens) {
			deviceTokens.put(userName, deviceToken);
		}
	}
}
