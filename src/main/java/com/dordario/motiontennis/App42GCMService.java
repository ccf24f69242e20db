package com.dordario.motiontennis;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * The GCM intent service named by App42GCMReceiver. A new token is stored with App42 and set on the
 * Mixpanel user; a push message is broadcast to MainActivity, which shows it as a toast.
 */
public class App42GCMService extends GCMBaseIntentService {
	private static final String TAG = "App42GCMService";
	public static final String DISPLAY_MESSAGE_ACTION = "com.dordario.motiontennis.DISPLAY_MESSAGE";
	public static final String EXTRA_MESSAGE = "message";

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Registered: " + registrationId);
		Util.storeDeviceToken(context, registrationId);
		MixPanelWrapper.setPushNotificationTokenToUserProperties(registrationId);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(TAG, "Registration failed: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Intent displayIntent = new Intent(DISPLAY_MESSAGE_ACTION);
		displayIntent.setPackage(context.getPackageName());
		displayIntent.putExtra(EXTRA_MESSAGE, intent.getStringExtra(EXTRA_MESSAGE));
		context.sendBroadcast(displayIntent);
	}
}
