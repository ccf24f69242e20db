/* Stand-in for the Chartboost Android SDK (not served by any registry): every placement is always
 * ready; showing one calls the delegate back on the main looper as shown and closed, a rewarded
 * video as completed. */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Chartboost {
	private static final String TAG = "Chartboost";
	/** Rewards granted for one completed video (the dashboard's setting in the real SDK). */
	private static final int VIDEO_REWARD = 1;

	/** Locations shown, in order (interstitials and rewarded videos alike), for the tests. */
	public static final List<String> shown = new ArrayList<String>();

	private static ChartboostDelegate delegate = new ChartboostDelegate() {};

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.i(TAG, "start " + appId);
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void onCreate(Activity activity) {}

	public static void onStart(Activity activity) {}

	public static void onResume(Activity activity) {}

	public static void onPause(Activity activity) {}

	public static void onStop(Activity activity) {}

	public static void onDestroy(Activity activity) {}

	/** No ad stays on screen, so back is never taken. */
	public static boolean onBackPressed() {
		return false;
	}

	public static void cacheInterstitial(String location) {}

	public static boolean hasInterstitial(String location) {
		return true;
	}

	public static void showInterstitial(final String location) {
		Log.i(TAG, "showInterstitial " + location);
		shown.add(location);
		final ChartboostDelegate target = delegate;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.didDisplayInterstitial(location);
				target.didCloseInterstitial(location);
			}
		});
	}

	public static void cacheRewardedVideo(String location) {}

	public static boolean hasRewardedVideo(String location) {
		return true;
	}

	public static void showRewardedVideo(final String location) {
		Log.i(TAG, "showRewardedVideo " + location);
		shown.add(location);
		final ChartboostDelegate target = delegate;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.willDisplayVideo(location);
				target.didCompleteRewardedVideo(location, VIDEO_REWARD);
				target.didCloseRewardedVideo(location);
			}
		});
	}
}
