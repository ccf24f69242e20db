package com.dordario.motiontennis;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.shephertz.app42.paas.sdk.android.App42API;

/**
 * Push registration: the device's GCM token is stored with App42 for the logged-in App42 user.
 */
public class Util {

	/**
	 * Registers the device with GCM under the sender id. A new token comes back to App42GCMService,
	 * which stores it; a token already held but not yet stored is stored now.
	 */
	public static void registerWithApp42(String senderId) {
		Context context = ApplicationHooks.getContext();
		String deviceId = GCMRegistrar.getRegistrationId(context);
		if (deviceId.isEmpty()) {
			GCMRegistrar.register(context, senderId);
		} else if (!GCMRegistrar.isRegisteredOnServer(context)) {
			storeDeviceToken(context, deviceId);
		}
	}

	/**
	 * Stores the token with App42 for the logged-in user and marks it stored.
	 */
	static void storeDeviceToken(Context context, String deviceId) {
		App42API.buildPushNotificationService().storeDeviceToken(App42API.getLoggedInUser(), deviceId);
		GCMRegistrar.setRegisteredOnServer(context, true);
	}
}
