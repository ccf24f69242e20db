/* Stand-in for Google Play services ads (AdMob, not served by any registry): an ad is ready as soon
 * as it is loaded; showing it calls the listener back on the main looper as opened and closed. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAd {
	private static final String TAG = "AdMob";

	/** Ad unit ids shown, in order, for the tests. */
	public static final List<String> shown = new ArrayList<String>();

	private String adUnitId;
	private AdListener adListener = new AdListener() {};
	private boolean loaded = false;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		loaded = true;
		final AdListener target = adListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** An ad shows once; it takes a new load to show again. */
	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		Log.i(TAG, "show " + adUnitId);
		shown.add(adUnitId);
		final AdListener target = adListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onAdOpened();
				target.onAdClosed();
			}
		});
	}
}
