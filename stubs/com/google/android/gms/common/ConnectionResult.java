/* Stand-in for Google Play services' ConnectionResult (not served by any registry): the one failure
 * there is, sign-in required, whose resolution is the account chooser. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.plus.Plus;

public class ConnectionResult {

	/**
	 * The chooser offers the local player's account only, so it is chosen at once; the activity
	 * hears RESULT_OK for requestCode on the main looper, the way the system hands back a result.
	 */
	public void startResolutionForResult(final Activity activity, final int requestCode) throws IntentSender.SendIntentException {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Plus.chooseAccount();
				activity.onActivityResult(requestCode, Activity.RESULT_OK, null, new ComponentCaller(null, null));
			}
		});
	}
}
