/*
 * GCM receiver that names App42GCMService as the intent service the GCM base class should start.
 */
package com.dordario.motiontennis;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class App42GCMReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
        return "com.dordario.motiontennis.App42GCMService";
	}

}
