/* Stand-in for Unity Ads 1 (not served by any registry): ready once initialized; a shown video
 * calls the listener back on the main looper as shown, started, completed unskipped and hidden. */
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityAds {
	private static final String TAG = "UnityAds";
	private static final String REWARD_ITEM_KEY = "default";

	/** Zones shown, in order, for the tests. */
	public static final List<String> shown = new ArrayList<String>();

	private static IUnityAdsListener listener = null;
	private static String zone = null;

	public static void init(Activity activity, String gameId, final IUnityAdsListener unityAdsListener) {
		Log.i(TAG, "init " + gameId);
		listener = unityAdsListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				unityAdsListener.onFetchCompleted();
			}
		});
	}

	public static void changeActivity(Activity activity) {}

	public static boolean canShow() {
		return listener != null;
	}

	public static boolean canShowAds() {
		return listener != null;
	}

	public static boolean setZone(String zoneId) {
		zone = zoneId;
		return true;
	}

	public static boolean show() {
		if (listener == null) {
			return false;
		}
		Log.i(TAG, "show " + zone);
		shown.add(zone);
		final IUnityAdsListener target = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onShow();
				target.onVideoStarted();
				target.onVideoCompleted(REWARD_ITEM_KEY, false);
				target.onHide();
			}
		});
		return true;
	}
}
