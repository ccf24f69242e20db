package com.dordario.motiontennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.android.vending.billing.BillingServiceStandIn;
import com.chartboost.sdk.Chartboost;
import com.dordario.strings.SharedPreferencesHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LivesTicketsTest {
	private Host host;

	/** The lives timer is a singleton: it must not outlive the test's activity and looper. */
	@After
	public void finish() {
		if (host != null) {
			host.controller.pause().stop().destroy();
		}
	}

	/** To the main menu with full lives (the lives and tickets are singletons kept between tests). */
	private Host toMainMenu() {
		// The engine's save holds a played match: no first-time match after the agreement.
		standin.Engine.setMatchPlayed(true);
		host = Host.launch(true);
		host.idle(3000);
		host.tap("agreementAcceptImageButton");
		host.idle(2000);
		EnergyManager.getInstance().refillEnergy();
		return host;
	}

	/** A quick match from the main menu: Amateur, right hand, play. */
	private void startQuickMatch() {
		host.tap("playMatchImageButton");
		host.tap("ameteurImageButton");
		assertTrue(host.waitFor(() -> host.find("rightHandImageButton") != null));
		host.tap("rightHandImageButton");
		host.tap("playImageButton");
		assertTrue(host.waitFor(() -> host.find("pauseImageButton") != null));
	}

	/** Loses a quick match (the engine ends it) and goes back to the main menu. */
	private void loseQuickMatch() throws Exception {
		startQuickMatch();
		Start.engine(host, "showGameOverScreen", new String[] {"false"});
		host.idle(500);
		host.tap("mainMenuImageButton");
		assertTrue(host.waitFor(() -> host.find("ticketImageButton") != null));
		host.idle(1000);
	}

	private int menuTickets() {
		host.idle(1500);
		return Integer.parseInt(host.text("ticketTextView"));
	}

	@Test
	public void j16Lives() throws Exception {
		Host.startServers();
		// One rewarded video brings the three tickets a life costs.
		Host.gameServer.rewardedTickets = 3;
		toMainMenu();
		assertEquals("3", host.text("totalEnergyTextView"));
		assertEquals("Full", host.text("energyTextView"));

		loseQuickMatch();
		loseQuickMatch();
		assertEquals("1", host.text("totalEnergyTextView"));
		assertTrue(host.text("energyTextView").matches("29:[0-5][0-9]"));

		// Away from the game: the "lives full" alarm is set, and cancelled on return.
		host.controller.pause();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		host.idle(100);
		List<Notification> notifications = shadowOf((NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notifications.size());
		assertEquals("Your lives are full. Come back and play!", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		host.controller.resume();
		host.idle(100);
		assertEquals(0, alarms.getScheduledAlarms().size());

		// A life comes back 30 minutes after the first loss, not before.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(29));
		host.idle(100);
		assertEquals("1", host.text("totalEnergyTextView"));
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		host.idle(100);
		assertEquals("2", host.text("totalEnergyTextView"));

		// The energy store: without tickets the refill is refused and the ticket store opens.
		int tickets = menuTickets();
		host.tap("energyImageButton");
		assertTrue(host.text("energyTimeTextView").matches("29:[0-5][0-9]"));
		assertEquals("3", host.text("refillLifeTextView"));
		host.tap("iapEnergyBuyImageButton");
		assertNotNull(host.find("availableticketsTextView"));
		assertEquals("2", host.text("totalEnergyTextView"));
		host.tap("rewardedTicketImageButton");
		assertEquals(tickets + 3, menuTickets());

		host.tap("energyImageButton");
		host.tap("iapEnergyBuyImageButton");
		assertEquals("3", host.text("totalEnergyTextView"));
		assertEquals("Full", host.text("energyTextView"));
		assertEquals(tickets, menuTickets());
	}

	@Test
	public void j17TicketStore() throws Exception {
		Host.startServers();
		Host.gameServer.rewardedTickets = 5;
		toMainMenu();
		int tickets = menuTickets();
		host.tap("ticketImageButton");
		assertEquals("$0.99", host.text("iapTicketBuyTextView1"));
		assertEquals("$4.99", host.text("iapTicketBuyTextView2"));
		assertEquals("5", host.text("rewardedTextView"));

		// Billing answers unpaid: the Play Store screen closes cancelled and nothing is added.
		host.tap("iapTicketBuyImageButton2");
		host.idle(1500);
		assertEquals(String.valueOf(tickets), host.text("availableticketsTextView"));
		assertFalse(SharedPreferencesHelper.getBoolean(GodController.IS_A_PAID_USER, false));

		// The player pays while the Play Store screen is open: the pack is consumed and added once.
		host.find("iapTicketBuyImageButton2").performClick();
		BillingServiceStandIn.completePurchaseForTest(InAppBilling.PRODUCT_ID_TICKET_2);
		host.idle(100);
		assertTrue(host.waitFor(() -> String.valueOf(tickets + 50).equals(host.text("availableticketsTextView"))));
		assertTrue(SharedPreferencesHelper.getBoolean(GodController.IS_A_PAID_USER, false));
		host.tap("iapTicketBuyImageButton2");
		host.idle(1500);
		assertEquals(String.valueOf(tickets + 50), host.text("availableticketsTextView"));

		// A rewarded video adds the tickets the config gives and closes the store.
		host.tap("rewardedTicketImageButton");
		assertEquals("Tickets rewarded!", ShadowToast.getTextOfLatestToast());
		assertNull(host.find("availableticketsTextView"));
		assertEquals(tickets + 55, menuTickets());
	}

	@Test
	public void j18PromoCodes() throws Exception {
		Host.startServers();
		Host.gameServer.redeemTickets = 15;
		Host.gameServer.rewardTickets = 30;
		String friendCode = Host.gameServer.promoCode("friend-7");
		toMainMenu();
		int tickets = menuTickets();

		// Free tickets: sign in with Google, then the player's own code shows and can be shared.
		host.tap("ticketImageButton");
		host.tap("freeTicketImageButton");
		host.tap("googlePlusSignUpImageButton");
		assertTrue(host.waitFor(() -> host.find("code") != null && !host.text("code").isEmpty()));
		String playerId = host.godController().getUserIdForPromocode();
		String playerCode = Host.gameServer.promoCode(playerId);
		assertEquals(playerCode, host.text("code"));
		assertTrue(host.text("infoTextView1").contains("they get 15 free tickets, and you get 30 tickets"));
		host.tap("shareButton");
		Intent chooser = host.startedIntents().get(host.startedIntents().size() - 1);
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(playerCode));

		// A code nobody shared is refused; a friend's code brings the gift once, and the redeem
		// field is gone afterwards.
		((EditText) host.find("redeemEditText")).setText("NOCODE");
		host.tap("redeemButton");
		assertTrue(host.waitFor(() -> "Redeem failed. Please check the code and try again.".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(tickets, menuTickets());
		((EditText) host.find("redeemEditText")).setText(friendCode);
		host.tap("redeemButton");
		assertTrue(host.waitFor(() -> host.find("redeemButton") == null));
		assertEquals(tickets + 15, menuTickets());
		host.tap("backImageButton");
		host.tap("freeTicketImageButton");
		assertTrue(host.waitFor(() -> playerCode.equals(host.text("code"))));
		assertNull(host.find("redeemButton"));
		host.tap("backImageButton");
		host.tap("backImageButton");

		// A friend redeems the player's code; the referrer's reward arrives on the next resume.
		DefaultHttpClient friend = new DefaultHttpClient();
		HttpPost redeem = new HttpPost(ServerData.getURL(ServerData.ID_GET_PROMO_CODE_BASE_URL) + "/user/friend-9/promocode/redeem?gameId=MT");
		List<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
		form.add(new BasicNameValuePair("promocode", playerCode));
		redeem.setEntity(new UrlEncodedFormEntity(form));
		assertTrue(EntityUtils.toString(friend.execute(redeem).getEntity()).contains("\"success\":true"));
		host.controller.pause();
		host.controller.resume();
		assertTrue(host.waitFor(() -> "Reward received! Your tickets were added.".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(tickets + 15 + 30, menuTickets());
		host.idle(1000);
		assertEquals(0, (int) Host.gameServer.pendingRewards.get(playerId));
	}

	@Test
	public void j19InterstitialAds() throws Exception {
		Host.startServers();
		Host.gameServer.adPriorities.put("chartboost", 1);
		Host.gameServer.adPriorities.put("admob", 2);
		Chartboost.shown.clear();
		com.google.android.gms.ads.InterstitialAd.shown.clear();
		toMainMenu();

		// Quit from the pause screen: the network with the config's first priority shows the ad.
		startQuickMatch();
		host.tap("pauseImageButton");
		host.tap("returnToMainMenuImageButton");
		host.tap("button1");
		host.idle(1000);
		assertEquals("[Location_Game_Over]", Chartboost.shown.toString());
		assertTrue(com.google.android.gms.ads.InterstitialAd.shown.isEmpty());
		assertTrue(host.waitFor(() -> host.find("ticketImageButton") != null));

		// A paying player sees no ad after game over.
		host.tap("ticketImageButton");
		host.find("iapTicketBuyImageButton1").performClick();
		BillingServiceStandIn.completePurchaseForTest(InAppBilling.PRODUCT_ID_TICKET_1);
		host.idle(100);
		assertTrue(host.waitFor(() -> SharedPreferencesHelper.getBoolean(GodController.IS_A_PAID_USER, false)));
		host.tap("backImageButton");
		startQuickMatch();
		Start.engine(host, "showGameOverScreen", new String[] {"false"});
		host.idle(1000);
		assertEquals(1, Chartboost.shown.size());
		assertTrue(com.google.android.gms.ads.InterstitialAd.shown.isEmpty());
	}

	/** EnergyManager's rules: a life taken, none below 0, a refill, its listeners told. */
	@Test
	public void energyRules() {
		toMainMenu();
		EnergyManager energy = EnergyManager.getInstance();
		final int[] told = {0};
		energy.registerEnergyUpdateListener(new EnergyManager.EnergyUpdateListener() {
			@Override
			public void updateEnergy() {
				told[0]++;
			}
		});
		energy.depleteEnergy(EnergyConstants.DEPLETE_ENERGY_ON_NORMAL_MATCH_LOST);
		assertEquals(2, energy.getAvailableEnergy());
		assertEquals(1, told[0]);
		energy.depleteEnergy(EnergyConstants.DEPLETE_ENERGY_ON_NORMAL_MATCH_LOST);
		energy.depleteEnergy(EnergyConstants.DEPLETE_ENERGY_ON_NORMAL_MATCH_LOST);
		assertTrue(energy.isEmpty());
		energy.depleteEnergy(EnergyConstants.DEPLETE_ENERGY_ON_NORMAL_MATCH_LOST);
		assertEquals(0, energy.getAvailableEnergy());
		assertEquals(3, told[0]);
		assertEquals("ERROR: Can't deplete energy", ShadowToast.getTextOfLatestToast());
		energy.refillEnergy();
		assertEquals(3, energy.getAvailableEnergy());
		assertEquals(4, told[0]);
		assertEquals(3, SharedPreferencesHelper.getInt("ONLINE_MODE_ENERGY", 0));
	}
}

