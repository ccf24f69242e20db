package com.dordario.motiontennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.dordario.strings.SharedPreferencesHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

/**
 * The game server's config, version check, expiry and country code (J22), and the clock check
 * against the time server (J23), as MainActivity runs them on resume.
 */
@RunWith(RobolectricTestRunner.class)
public class GameServerTest {

	private GameServer server;
	/**
	 * Each test assigns this through Host.launch, and tearDown finishes it.
	 */
	private Host host;

	@Before
	public void servers() {
		// Values left by an earlier test are overwritten here before each launch.
		Host.startServers();
		server = Host.gameServer;
		server.version = null;
		server.shouldCrash = 0;
		Host.timeServer.offsetSeconds = 0;
	}

	@After
	public void tearDown() {
		host.finish();
	}

	@Test
	public void j22GameServerConfig() throws Exception {
		String helpUrl = "http://www.studio.example/help/miracast/";
		server.services.put("miracasthelp", helpUrl);
		server.prices.put("onlineTicket2", "3.99");
		server.rewardedTickets = 3;
		server.adPriorities.put("inmobi", 1);
		server.adPriorities.put("admob", 2);
		server.adPriorities.put("chartboost", 3);
		server.countryCode = "IN";
		host = Host.launch(true);
		// The config arrives over HTTP. Polling until both the country code and the last ad
		// priority are stored means the other values are in place before they are read.
		assertTrue(host.waitFor(() -> "IN".equals(SharedPreferencesHelper.getString("COUNTRY_CODE_FROM_IP", null))
				&& SharedPreferencesHelper.contains("AD_HOUSE_PRIORITY_CHARTBOOST")));
		assertEquals(helpUrl, ServerData.getURL(ServerData.ID_MIRACAST_HELP));
		assertEquals("3.99", ServerData.getIapPrice(ServerData.ID_ONLINE_TICKET_2));
		assertEquals(3, ServerData.getRewardedFreeTickets(ServerData.ID_FREE_TICKETS_REWARDED_ADS));
		// The priorities TreeMap is a static read by reflection. Its values, in key order 1, 2, 3,
		// must come out as inmobi, admob, chartboost.
		Field priorities = InterstitialAdManager.class.getDeclaredField("priorities");
		priorities.setAccessible(true);
		assertEquals("[inmobi, admob, chartboost]", ((TreeMap<?, ?>) priorities.get(null)).values().toString());
	}

	@Test
	public void versionCheckAsksOnlyForNewerVersion() {
		host = Host.launch(true);
		// With version null, no dialog appears within two seconds.
		host.idle(2000);
		assertEquals(0, host.dialogs().size());

		server.version = "9.0";
		// A pause and resume runs the check again, and now version "9.0" brings one dialog.
		host.controller.pause().resume();
		assertTrue(host.waitFor(() -> host.dialogs().size() == 1));
		Dialog dialog = host.dialogs().get(0);
		assertEquals(host.activity.getString(R.string.version_check_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		host.tap(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL));
		assertEquals(0, host.dialogs().size());
	}

	@Test
	public void expiredVersionFinishes() {
		// With shouldCrash set to 1, the launch shows the validity-expired dialog, and its
		// positive button finishes the activity.
		server.shouldCrash = 1;
		host = Host.launch(true);
		assertTrue(host.waitFor(() -> host.dialogs().size() == 1));
		Dialog dialog = host.dialogs().get(0);
		assertEquals(host.activity.getString(R.string.alert_validity_expired_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		host.tap(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void j23ClockCheck() throws Exception {
		host = Host.launch(true);
		// Waiting for TIME_DIFFERENCE means the first clock check is done before the offset
		// changes.
		assertTrue(host.waitFor(() -> SharedPreferencesHelper.contains("TIME_DIFFERENCE")));

		Host.timeServer.offsetSeconds = 60;
		// A one-minute offset must not raise a Cheated event, since exactly one is counted later.
		host.controller.pause().resume();
		host.idle(2000);
		// Ten minutes, and a few seconds for the whole seconds both clocks are cut to
		Host.timeServer.offsetSeconds = 10 * 60 + 3;
		host.controller.pause().resume();
		assertTrue(host.waitFor(() -> !cheatedEvents().isEmpty()));
		// The extra second lets a possible second event be queued before counting.
		host.idle(1000);
		List<String> cheated = cheatedEvents();
		assertEquals(1, cheated.size());
		assertTrue(cheated.get(0), cheated.get(0).startsWith("10:"));
	}

	/** The times of the "Cheated" events Mixpanel has queued. */
	private List<String> cheatedEvents() {
		List<String> times = new ArrayList<String>();
		for (JSONObject event : host.mixpanelEvents()) {
			// Events are kept in the order Mixpanel queued them, oldest first.
			if (event.optString("event").equals(MixPanelWrapper.MIXPANEL_EVENT_CHEATED)) {
				times.add(event.optJSONObject("properties").optString(MixPanelWrapper.MIXPANEL_PROPERTY_TIME));
			}
		}
		return times;
	}
}
