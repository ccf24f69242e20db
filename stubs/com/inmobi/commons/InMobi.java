/* Stand-in for the InMobi Android SDK 4 (not served by any registry): starts nothing but a log
 * line. */
package com.inmobi.commons;

import android.app.Activity;
import android.util.Log;

public class InMobi {
	public static void initialize(Activity activity, String propertyId) {
		Log.i("InMobi", "initialize " + propertyId);
	}
}
