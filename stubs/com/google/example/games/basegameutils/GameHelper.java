/* Stand-in for Google's BaseGameUtils GameHelper (not served by any registry): signs the Games client
 * in through GoogleApiClient (the local player, once an account is chosen) and tells the activity how
 * it went. */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final GameHelperListener listener;
	private final GoogleApiClient googleApiClient;
	private int maxAutoSignInAttempts = 3;
	private int autoSignInAttempts = 0;
	private boolean debugLog = false;

	public GameHelper(Activity activity, GameHelperListener listener) {
		this.listener = listener;
		googleApiClient = new GoogleApiClient.Builder(activity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}

	/**
	 * How many times the activity's start may sign in without the player asking.
	 */
	public void setMaxAutoSignInAttempts(int max) {
		maxAutoSignInAttempts = max;
	}

	public void enableDebugLog(boolean enabled) {
		debugLog = enabled;
	}

	public GoogleApiClient getApiClient() {
		return googleApiClient;
	}

	public boolean isSignedIn() {
		return googleApiClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		debugLog("beginUserInitiatedSignIn");
		googleApiClient.connect();
	}

	void onStart() {
		if (autoSignInAttempts < maxAutoSignInAttempts) {
			autoSignInAttempts++;
			debugLog("auto sign-in attempt " + autoSignInAttempts);
			googleApiClient.connect();
		}
	}

	void onStop() {
		googleApiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("signed in");
		listener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		googleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("sign-in failed");
		listener.onSignInFailed();
	}

	private void debugLog(String message) {
		if (debugLog) {
			Log.d("GameHelper", message);
		}
	}
}
