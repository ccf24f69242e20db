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

	private Host launchSeeingLogo(boolean tv) {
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

	@Test
	public void j1Start() {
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
		host.idle(1000);
		assertMenuOnPhoneAndTv();
		assertTrue(SharedPreferencesHelper.getBoolean("EULA accept", false));
		// A later launch goes straight to the main menu.
		host.finish();
		host = Host.launch(true);
		host.idle(500);
		assertNull(host.find("agreementAcceptImageButton"));
		assertMenuOnPhoneAndTv();
	}

	@Test
	public void j1FirstLaunchWithTv() {
		launchSeeingLogo(true);
		assertNull(host.find("wetcomeNextImageButton"));
		assertNotNull(host.find("agreementAcceptImageButton"));
		host.tap("eulaImageButton");
		assertNotNull(host.godController().getPrimaryLayout(ViewControllers.VC_EULA));
		host.back();
		host.idle(500);
		assertNotNull(host.find("agreementAcceptImageButton"));
		host.tap("agreementAcceptImageButton");
		host.idle(1000);
		assertMenuOnPhoneAndTv();
	}

	@Test
	public void j2Tv() {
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
