/*
 * Robolectric tests that drive the app from its main menu into Facebook and Google+ sign-in, the
 * Play Games leaderboard and push messages. They check what lands in the shared static recorders:
 * Host.gameServer's posted lists, Leaderboards.boards and PushNotificationService.deviceTokens, as
 * well as saved preferences and what is shown on screen. signedOut clears that static state before
 * each test, so nothing recorded by an earlier test leaks into the next. Each test calls mainMenu
 * first, and tearDown finishes the host it creates.
 */
package com.dordario.motiontennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.dordario.strings.SharedPreferencesHelper;
import com.facebook.Session;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Plus;
import com.shephertz.app42.paas.sdk.android.push.PushNotificationService;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in (J20), Play Games (J21) and push (J24), from the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	/**
	 * The id the sign-in services report for the local player; the Facebook, Google+ and
	 * leaderboard checks all compare against it.
	 */
	private static final String PLAYER_ID = "100000000000001";
	private Host host;

	/** The stand-ins keep the player's choices in statics: every test starts signed out. */
	@Before
	public void signedOut() {
		Plus.AccountApi.clearDefaultAccount(null);
		Session.setActiveSession(null);
		Leaderboards.boards.clear();
		// Host.gameServer is read on the next lines, so the servers are started before their
		// recorded lists are cleared.
		Host.startServers();
		Host.gameServer.facebookUsers.clear();
		Host.gameServer.googlePlusUsers.clear();
		Host.gameServer.emails.clear();
	}

	@After
	public void tearDown() {
		// host is assigned only in mainMenu, which every test here calls, so it is set by the time
		// finish runs.
		host.finish();
	}

	/** Launches with a TV and accepts the agreement: the main menu. */
	private void mainMenu() {
		// The engine's save holds a played match: no first-time match after the agreement.
		standin.Engine.setMatchPlayed(true);
		host = Host.launch(true);
		host.tap("agreementAcceptImageButton");
		// waitFor polls until the condition holds, and assertTrue fails the test if the menu never
		// appears.
		assertTrue(host.waitFor(() -> host.find("playMatchImageButton") != null));
	}

	@Test
	public void j20FacebookSignInAndOut() {
		mainMenu();
		host.tap("settingsImageButton");
		host.tap("facebookImageButton");
		// Both the user post and the email post arrive asynchronously, so the wait needs both
		// before index 0 of either list is read.
		assertTrue(host.waitFor(() -> !Host.gameServer.facebookUsers.isEmpty() && !Host.gameServer.emails.isEmpty()));
		assertEquals(PLAYER_ID, host.godController().getFacebookId());
		assertEquals("Local Player", host.godController().getFacebookName());
		Map<String, String> posted = Host.gameServer.facebookUsers.get(0);
		assertEquals(PLAYER_ID, posted.get("userid"));
		assertEquals("Local Player", posted.get("name"));
		assertEquals("player@localhost", posted.get("email"));
		assertEquals("player@localhost", Host.gameServer.emails.get(0).get("emailaddress"));
		assertEquals(host.activity.getString(R.string.facebook_log_out), host.text("facebookTextView"));

		// Log out asks first
		host.tap("facebookImageButton");
		List<android.app.Dialog> dialogs = host.dialogs();
		assertEquals(1, dialogs.size());
		// Confirming the dialog is what logs out; only after this are the saved flag and the
		// manager expected to be cleared.
		host.tap(((AlertDialog) dialogs.get(0)).getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(SharedPreferencesHelper.getBoolean("Is_facebook_logged_in", false));
		assertFalse(host.godController().getFacebookManager().isLoggedIn());
		assertEquals(host.activity.getString(R.string.facebook_log_in), host.text("facebookTextView"));
	}

	@Test
	public void j20GooglePlusSignIn() {
		mainMenu();
		host.tap("settingsImageButton");
		// No id is available for promo codes before sign-in; after Google+ sign-in it becomes
		// PLAYER_ID.
		assertNull(host.godController().getUserIdForPromocode());
		host.tap("googlePlusImageButton");
		assertTrue(host.waitFor(() -> !Host.gameServer.googlePlusUsers.isEmpty()));
		assertEquals(PLAYER_ID, host.godController().getGooglePlusId());
		assertEquals("Local Player", host.godController().getGooglePlusName());
		assertEquals(PLAYER_ID, host.godController().getUserIdForPromocode());
		assertEquals(PLAYER_ID, Host.gameServer.googlePlusUsers.get(0).get("userid"));
		assertEquals(host.activity.getString(R.string.facebook_log_out), host.text("googlePlusTextView"));
	}

	@Test
	public void j21PlayGamesProgressAndLeaderboard() {
		mainMenu();
		String board = host.activity.getString(R.string.leaderboard_time_attack_winbook);
		// An online win while signed out is kept on the phone
		host.activity.updateLeaderBoardOnGooglePlayServices(12);
		assertTrue(Leaderboards.boards.isEmpty());
		assertEquals(12, SharedPreferencesHelper.getInt("Leaderboard_Time_Attack", -1));

		// Tapping the leaderboard signs in, submits the pending 12 for PLAYER_ID and opens the
		// leaderboard view.
		host.tap("leaderboardImageButton");
		assertTrue(host.waitFor(() -> !host.startedIntents().isEmpty()));
		assertEquals(Long.valueOf(12), Leaderboards.boards.get(board).get(PLAYER_ID));
		Intent shown = host.startedIntents().get(0);
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", shown.getAction());
		assertEquals(board, shown.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
		// The default here is 0, not -1, so reading -1 proves the pending score was overwritten
		// rather than absent.
		assertEquals(-1, SharedPreferencesHelper.getInt("Leaderboard_Time_Attack", 0));
		// The world rank the online menu shows
		assertTrue(host.waitFor(() -> SharedPreferencesHelper.getLong("WORLD_RANK_NUMBER", -1) == 1));
	}

	@Test
	public void j24PushMessageShownAsToast() {
		mainMenu();
		// Analytics have their session
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.startsWith("start session")));
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").stream().anyMatch(log -> log.msg.equals("activity start MainActivity")));
		// What the main menu does after the first match: registers for push
		host.godController().showShephertzNotificationAlertView();
		// Started services are run on each poll, so registration work done in a service can finish
		// before the token is checked.
		assertTrue(host.waitFor(() -> {
			host.runStartedServices();
			return PushNotificationService.deviceTokens.containsKey("MOAuser");
		}));

		host.push("New courts are open");
		// The push is also handled in a started service, so each poll runs those services until a
		// toast appears.
		assertTrue(host.waitFor(() -> {
			host.runStartedServices();
			return ShadowToast.getLatestToast() != null;
		}));
		assertEquals("New courts are open", ShadowToast.getTextOfLatestToast());
	}
}
