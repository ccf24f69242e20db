/* Stand-in for the Facebook Android SDK 3 (not served by any registry): signs in one local player.
 * The login screen is not shown: opening a session opens it for that player, and the callback hears
 * OPENED on the main looper. */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	private SessionState state = SessionState.CREATED;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Makes a new session the active one and opens it for the local player.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, final StatusCallback callback) {
		final Session session = new Session(activity);
		setActiveSession(session);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				session.state = SessionState.OPENED;
				callback.call(session, session.state, null);
			}
		});
		return session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
	}

	/**
	 * No login screen is ever started, so no result belongs to the session.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
