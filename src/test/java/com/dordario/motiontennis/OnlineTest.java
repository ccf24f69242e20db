package com.dordario.motiontennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Online play (J13-J15): sign-in, the online menu, the opponent search on the game server, the
 * 60-second match driven by the engine's calls, its game over and the winbook.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	/** A stored session of another player at Amateur: 2 points, after 4 s and 5 s more. */
	private JSONObject opponent;

	@Before
	public void setUp() throws Exception {
		// Each test is a fresh install: tickets and the local database kept by singletons of an
		// earlier test in this JVM are dropped.
		for (Class<?> singleton : new Class<?>[] {TicketManager.class, RoloDatabaseAdapter.class}) {
			for (Field field : singleton.getDeclaredFields()) {
				if (field.getType() == singleton) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		Host.startServers();
		Host.gameServer.sessions.clear();
		opponent = new JSONObject().put("uuid", "opponent-1").put("sessionid", 4).put("difficulty", 0).put("fbid", "200")
				.put("fbname", "Ana Lopez").put("country", "ES").put("score", 2).put("scoreinterval", "[4000, 5000]");
	}

	/** From the program's start through the agreement to the main menu, then Online. */
	private Host online() {
		// The engine's save holds a played match: no first-time match after the agreement.
		standin.Engine.setMatchPlayed(true);
		Host host = Host.launch(true);
		host.idle(3000);
		host.tap("agreementAcceptImageButton");
		host.idle(2000);
		host.tap("onlineImageButton");
		return host;
	}

	/** Online, signed in with Facebook, instructions read: the online menu. */
	private Host onlineMenu() {
		Host host = online();
		host.tap("facebookSignUpImageButton");
		host.idle(500);
		host.tap("confirmImageButton");
		host.idle(500);
		return host;
	}

	/** Select difficulty -> Amateur -> right hand -> Play: the opponent search starts. */
	private void search(Host host) {
		host.tap("selectDifficultyImageButton");
		host.tap("ameteurImageButton");
		assertTrue(host.waitFor(() -> host.find("rightHandImageButton") != null));
		host.tap("rightHandImageButton");
		host.tap("playImageButton");
	}

	private static void engine(Host host, String call, String... args) throws Exception {
		Start.engine(host, call, args);
	}

	/**
	 * The match as the engine plays it: the first serve starts the clock, after each rally the
	 * clock pauses, the point is counted and the next serve resumes it; the first rally that ends
	 * after the clock ran out ends the match.
	 */
	private void playMatch(Host host, int points) throws Exception {
		// The opponent shows 3 to 7 s (at random) after the search starts, and the match 3 s later.
		host.idle(3000);
		assertTrue(host.waitFor(() -> host.find("timerTextView") != null));
		engine(host, "resumeOnlineTimer");
		for (int point = 1; point <= points; point++) {
			host.idle(2000);
			engine(host, "pauseOnlineTimer");
			engine(host, "updateOnlineScore", String.valueOf(point));
			engine(host, "resumeOnlineTimer");
		}
		for (int second = 0; second < 90 && !"0".equals(host.text("timerTextView")); second++) {
			host.idle(1000);
		}
		assertEquals("0", host.text("timerTextView"));
		engine(host, "pauseOnlineTimer");
		assertTrue(host.waitFor(() -> host.find("onlineModeLinearLayout") != null));
	}

	/** Game over -> back to the online menu, through the unload screen. */
	private void backToOnlineMenu(Host host) {
		host.tap("returnToOnlineModeImageButton");
		assertTrue(host.waitFor(() -> host.find("totalWinsTextView") != null));
	}

	@Test
	public void j13OnlineEntry() {
		Host host = online();
		assertEquals("Sign in with Facebook", host.text("facebookTextView3"));
		assertNotNull(host.find("googlePlusSignUpImageButton"));
		host.tap("facebookSignUpImageButton");
		host.idle(500);
		assertEquals("Score as many points as you can in 60 seconds.", host.text("instructionTextView1"));
		host.tap("confirmImageButton");
		host.idle(500);
		assertEquals("0", host.text("totalWinsTextView"));
		assertEquals("0", host.text("totalLossesTextView"));
		assertEquals("0%", host.text("winLossPercentageTextView"));
		assertEquals("Not ranked yet", host.text("leaderboardRankTextView"));
		assertEquals("Stage 1", host.text("stageTextView"));
	}

	@Test
	public void j14OnlineMatch() throws Exception {
		// Played on another phone whose Wi-Fi MAC reads as Android's placeholder, as this one's does.
		Host.gameServer.sessions.add(opponent.put("uuid", "02:00:00:00:00:00"));
		Host host = onlineMenu();
		TicketManager.getInstance().ticketsEarned(10);
		search(host);
		assertEquals(10, TicketManager.getInstance().getAvailableTickets());
		assertNotNull(host.find("waitingTextView"));
		assertTrue(host.waitFor(() -> host.find("vsTextView") != null));
		assertEquals("Ana Lopez", host.text("playerNameTextView"));
		assertEquals("From Spain", host.text("playerFlagTextView"));

		playMatch(host, 3);
		assertEquals(8, TicketManager.getInstance().getAvailableTickets());
		assertEquals("You Win!", host.text("titleTextView"));
		assertEquals("Local Player", host.text("winnerNameTextView"));
		assertTrue(host.waitFor(() -> Host.gameServer.sessions.size() == 2));
		JSONObject uploaded = Host.gameServer.sessions.get(1);
		assertEquals(3, uploaded.getInt("score"));
		assertEquals("100000000000001", uploaded.getString("fbid"));
		assertTrue(uploaded.getString("scoreinterval").matches("\\[[1-9]\\d{3}, [1-9]\\d{3}, [1-9]\\d{3}\\]"));

		backToOnlineMenu(host);
		assertEquals("1", host.text("totalWinsTextView"));
		assertEquals("0", host.text("totalLossesTextView"));
		assertEquals("100%", host.text("winLossPercentageTextView"));
	}

	@Test
	public void j15Winbook() throws Exception {
		Host.gameServer.sessions.add(opponent);
		Host host = onlineMenu();
		assertNull(((BitmapDrawable) ((ImageView) host.find("flag1ImageView")).getDrawable()).getBitmap());
		TicketManager.getInstance().ticketsEarned(2);
		search(host);
		playMatch(host, 3);
		backToOnlineMenu(host);
		assertNotNull(((BitmapDrawable) ((ImageView) host.find("flag1ImageView")).getDrawable()).getBitmap());
		WinbookPlayer won = RoloDatabaseAdapter.getinstance(host.activity).getWinbookPlayerList().getListOne().get(0);
		assertEquals("200", won.getFacebookId());
		assertEquals("ES", won.getPlayerCountryCode());
	}

	/** A lost match: one more chance offers play on (9 tickets) and a rematch (5 tickets), as the player can pay. */
	@Test
	public void lostMatchChargesTicketsForPlayOnAndRematch() throws Exception {
		Host.gameServer.sessions.add(opponent);
		Host host = onlineMenu();
		TicketManager.getInstance().ticketsEarned(10);
		search(host);
		playMatch(host, 0);
		assertEquals("Out of Time!", host.text("titleTextView"));
		assertEquals("Ana scored 2 points", host.text("onlineResultTextView"));
		assertEquals(1, Host.gameServer.sessions.size());

		host.tap("oneMoreChanceImageButton");
		assertEquals("Ana Wins!", host.text("titleTextView"));
		assertEquals("9", host.text("playOnTicketsTextView"));
		assertEquals("5", host.text("replayTicketsTextView"));
		host.tap("playOnMatchImageButton");
		assertNotNull(host.find("iapTicketBuyImageButton1"));
		assertEquals(8, TicketManager.getInstance().getAvailableTickets());
		host.tap("backImageButton");
		host.tap("oneMoreChanceImageButton");
		host.tap("replayMatchImageButton");
		assertEquals(3, TicketManager.getInstance().getAvailableTickets());
		assertTrue(host.waitFor(() -> host.find("rightHandImageButton") != null));
		assertTrue(host.dialogs().isEmpty());
	}

	/** Give up with no life left is refused; once a life is back, the same button gives up. */
	@Test
	public void giveUpRefusedWithoutLivesWorksOnceALifeIsBack() throws Exception {
		Host.gameServer.sessions.add(opponent);
		// The engine keeps its points between tests: this match scores none.
		standin.Engine.setScore(0);
		Host host = onlineMenu();
		TicketManager.getInstance().ticketsEarned(2);
		search(host);
		playMatch(host, 0);
		while (EnergyManager.getInstance().canDepleteEnergy(EnergyConstants.DEPLETE_ENERGY_ON_GIVEUP)) {
			EnergyManager.getInstance().depleteEnergy(EnergyConstants.DEPLETE_ENERGY_ON_GIVEUP);
		}
		assertTrue(host.tap("giveupImageButton"));
		assertEquals("ERROR: Unable to deplete life.", ShadowToast.getTextOfLatestToast());
		EnergyManager.getInstance().refillEnergy();
		host.tap("giveupImageButton");
		assertEquals("You Lose!", host.text("titleTextView"));
	}

	/** The message of the open dialog, after OK leads back to the online menu. */
	private String dismissSearchDialog(Host host) {
		assertTrue(host.waitFor(() -> !host.dialogs().isEmpty()));
		AlertDialog dialog = (AlertDialog) host.dialogs().get(0);
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		host.tap(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
		host.idle(500);
		assertNotNull(host.find("selectDifficultyImageButton"));
		return message;
	}

	/** No opponent at this difficulty ("retry"), and a server that has no opponent search ("error"). */
	@Test
	public void searchFailuresLeadBackToTheOnlineMenuWithTicketsKept() throws Exception {
		Host.gameServer.sessions.add(opponent.put("difficulty", 1));
		Host host = onlineMenu();
		TicketManager.getInstance().ticketsEarned(2);
		search(host);
		assertEquals("No opponent was found. Please try again.", dismissSearchDialog(host));
		assertEquals(2, TicketManager.getInstance().getAvailableTickets());

		String opponentSearch = Host.gameServer.services.remove("getuser");
		try {
			search(host);
			assertEquals("Could not reach the server. Please check your internet connection.", dismissSearchDialog(host));
		} finally {
			Host.gameServer.services.put("getuser", opponentSearch);
		}
		assertEquals(2, TicketManager.getInstance().getAvailableTickets());
	}
}
