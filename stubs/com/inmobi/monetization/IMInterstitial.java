/* Stand-in for the InMobi Android SDK 4 (not served by any registry): an interstitial that is ready
 * as soon as it is loaded; shown, it is on screen until the main looper runs, then closed. */
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IMInterstitial {
	public enum State {
		INIT, LOADING, READY, ACTIVE
	}

	/** Property ids shown, in order, for the tests. */
	public static final List<String> shown = new ArrayList<String>();

	private final String propertyId;
	private State state = State.INIT;

	public IMInterstitial(Activity activity, String propertyId) {
		this.propertyId = propertyId;
	}

	public void loadInterstitial() {
		state = State.READY;
	}

	public State getState() {
		return state;
	}

	public void show() {
		if (state != State.READY) {
			return;
		}
		state = State.ACTIVE;
		Log.i("InMobi", "show " + propertyId);
		shown.add(propertyId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				state = State.INIT;
			}
		});
	}
}
