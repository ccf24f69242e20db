/* Stand-in for Google's BaseGameUtils BaseGameActivity (not served by any registry): an Activity
 * with a GameHelper that follows its start and stop. */
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {
	private GameHelper mHelper;

	public GameHelper getGameHelper() {
		if (mHelper == null) {
			mHelper = new GameHelper(this, this);
		}
		return mHelper;
	}

	@Override
	protected void onStart() {
		super.onStart();
		getGameHelper().onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		getGameHelper().onStop();
	}

	protected GoogleApiClient getApiClient() {
		return getGameHelper().getApiClient();
	}

	protected boolean isSignedIn() {
		return getGameHelper().isSignedIn();
	}

	protected void beginUserInitiatedSignIn() {
		getGameHelper().beginUserInitiatedSignIn();
	}

	protected void enableDebugLog(boolean enabled) {
		getGameHelper().enableDebugLog(enabled);
	}
}
