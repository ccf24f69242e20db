package com.dordario.motiontennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dordario.strings.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1 start and J2 TV, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
	private Host host;

	@After
	public void tearDown() {
		if (host != null) {
			host.finish();
		}
	}

	/** A fresh install: the engine's save holds no match yet. */
	private Host launchSeeingLogo(boolean tv) {
		standin.Engine.setMatchPlayed(false);
		host = Host.launch(tv, true);
		GodController god = host.godController();
		assertNotNull(god.getPrimaryLayout(ViewControllers.VC_DORDARIO_LOGO));
		if (tv) {
			assertNotNull(host.tvView().findViewById(R.id.rolomotionLogoImageView));
		}
		host.idle(6000);
		assertNull(god.getPrimaryLayout(ViewControllers.VC_DORDARIO_LOGO));
		return host;
	}

	private void assertMenuOnPhoneAndTv() {
		assertNotNull(host.find("playMatchImageButton"));
		assertEquals("3", host.text("totalEnergyTextView"));
		assertNotNull(host.godController().getSecondaryLayout(ViewControllers.VC_SECONDARY_SELECT_GAME));
		assertNotNull(host.tvView().findViewById(R.id.caloriesTextView));
		assertTrue(host.tvView().findViewById(R.id.caloriesTextView).isShown());
	}

	/** The licence text shows on the phone. */
	private void assertEulaShown() {
		String eula = host.activity.getString(host.activity.getResources().getIdentifier("eula_text", "string", host.activity.getPackageName()));
		assertTrue(host.screen().contains(eula.replace('\n', ' ')));
	}

	@Test
	public void j1Start() throws Exception {
		// First launch without a TV: logo, then the device guide.
		launchSeeingLogo(false);
		assertEquals(host.activity.getString(R.string.agreement_welcome_motionTennis), host.text("welcomeTextView"));
		host.tap("wetcomeNextImageButton");
		host.idle(1000);
		assertNotNull(host.find("deviceListView"));
		// The TV found through the guide: agreement on phone and TV, accept, main menu on both.
		host.tv(true);
		host.idle(1000);
		assertNotNull(host.find("agreementAcceptImageButton"));
		assertNull(host.find("deviceListView"));
		assertNotNull(host.tvView().findViewById(R.id.infoTextView));
		host.tap("agreementAcceptImageButton");
		assertTrue(SharedPreferencesHelper.getBoolean("EULA accept", false));
		// The first match: calibration at Amateur, the how-to-play help on phone and TV, then a
		// one-game match; after its game over, the main menu.
		assertTrue(host.waitFor(() -> host.find("rightHandImageButton") != null));
		assertEquals(0, ModeManager.getCurrentDifficulty());
		host.tap("rightHandImageButton");
		host.tap("playImageButton");
		assertNotNull(host.find("beginMatchImageButton"));
		assertNotNull(host.tvView().findViewById(R.id.helptextView1));
		host.tap("beginMatchImageButton");
		assertTrue(host.waitFor(() -> host.find("pauseImageButton") != null));
		assertEquals(MaxGamesCounts.GAMES_ONE.ordinal(), host.godController().getGameSettings().getMaxGames());
		assertEquals("Amateur", host.text("difficultyTextView"));
		Start.engine(host, "matchOver", new String[0]);
		Start.engine(host, "showGameOverScreen", new String[] {"true"});
		assertTrue(host.waitFor(() -> host.find("mainMenuImageButton") != null));
		host.tap("mainMenuImageButton");
		assertTrue(host.waitFor(() -> host.find("playMatchImageButton") != null));
		assertMenuOnPhoneAndTv();
		// A later launch goes straight to the main menu, with no forced match.
		host.finish();
		host = Host.launch(true);
		host.idle(2000);
		assertNull(host.find("agreementAcceptImageButton"));
		assertNull(host.godController().getPrimaryLayout(ViewControllers.VC_CALIBRATE));
		assertMenuOnPhoneAndTv();
	}

	@Test
	public void j1FirstLaunchWithTv() {
		launchSeeingLogo(true);
		assertNull(host.find("wetcomeNextImageButton"));
		assertNotNull(host.find("agreementAcceptImageButton"));
		host.tap("eulaImageButton");
		assertEulaShown();
		host.back();
		host.idle(500);
		assertNotNull(host.find("agreementAcceptImageButton"));
		// Accept leads to the first match's calibration.
		host.tap("agreementAcceptImageButton");
		assertTrue(host.waitFor(() -> host.find("rightHandImageButton") != null));
		assertNull(host.find("playMatchImageButton"));
	}

	@Test
	public void j2Tv() {
		standin.Engine.setMatchPlayed(true);
		SharedPreferencesHelper.setBoolean("First time screen shown", true);
		SharedPreferencesHelper.setBoolean("EULA accept", true);
		host = Host.launch(false);
		assertNull(host.tvView());
		host.tap("playMatchImageButton");
		assertEquals(host.activity.getString(R.string.miracast_no_second_display), host.text("textView1"));
		// The TV comes: the game view and the scoreboard are on it, and the difficulty screen shows.
		host.tv(true);
		host.idle(2000);
		assertNull(host.godController().getPrimaryLayout(ViewControllers.VC_MIRACAST));
		assertNotNull(host.find("ameteurImageButton"));
		assertTrue(host.tvView().findViewById(R.id.gameOpenGLView).isShown());
		assertNotNull(host.godController().getSecondaryLayout(ViewControllers.VC_SECONDARY_SCORE_BOARD));
		// The TV goes: back to the menu with the "no second display" screen over it.
		host.tv(false);
		host.idle(1000);
		assertNull(host.tvView());
		assertNull(host.find("ameteurImageButton"));
		assertNotNull(host.godController().getPrimaryLayout(ViewControllers.VC_MIRACAST));
		host.tap("cancelImageButton");
		host.idle(500);
		assertNotNull(host.find("playMatchImageButton"));
		assertNotNull(host.find("tvNotConnectTextView"));
	}
}
