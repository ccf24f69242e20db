package com.dordario.motiontennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.LgTvStandIn;

/** J3 device guides and J4 the LG TV remote, from the first launch's device list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceGuidesTest {

	/** The rows of the device list, in the order the list shows them. */
	private static final int CHROMECAST = 0, DONGLE = 1, SONY = 2, LG = 3, SAMSUNG = 4, DESKTOP = 5, APPLE_TV = 6;

	@Test
	public void j3DeviceGuides() {
		Host host = deviceList();

		// Miracast devices, on a phone that is no Nexus: each step in turn, then the help page.
		String helpUrl = ServerData.getURL(ServerData.ID_MIRACAST_HELP);
		Object[][] miracastSteps = { { DONGLE, new String[] { "step1NextButton" } }, { SONY, new String[] { "step1NextButton", "step3NextButton" } },
				{ LG, new String[] { "step1NextButton", "step2NextButton", "step3NextButton" } },
				{ SAMSUNG, new String[] { "step1NextButton", "step2NextButton", "step3NextButton" } } };
		for (Object[] device : miracastSteps) {
			open(host, (Integer) device[0]);
			for (String step : (String[]) device[1]) {
				next(host, step);
			}
			assertTrue(lastUrl(host).startsWith(helpUrl + "?model="));
			backToList(host);
		}

		// On a Nexus the dongle's last step shows the Miracast images, paged, then the display settings.
		ShadowBuild.setModel("Nexus 5");
		open(host, DONGLE);
		next(host, "step1NextButton");
		assertEquals(0, pager(host).getCurrentScreen());
		assertFalse(host.find("settingsButton").isEnabled());
		host.tap("pageControlRelativeLayout3");
		host.idle(500);
		assertEquals(2, pager(host).getCurrentScreen());
		host.tap("settingsButton");
		assertEquals("android.settings.WIFI_DISPLAY_SETTINGS", lastIntent(host));
		backToList(host);

		// Chromecast: without its app the install slides (install opens the market), with it the setup slides.
		open(host, CHROMECAST);
		next(host, "step1NextButton");
		assertNotNull(host.find("installButton"));
		host.tap("installButton");
		assertEquals("market://details?id=com.google.android.apps.chromecast.app", lastData(host));
		host.back();
		install("com.google.android.apps.chromecast.app");
		next(host, "step1NextButton");
		assertNull(host.find("installButton"));
		host.idle(5000);
		assertEquals(2, pager(host).getCurrentScreen());
		backToList(host);

		// Desktop and Apple TV mirror through the Mirror app: not found, then found.
		for (int device : new int[] { DESKTOP, APPLE_TV }) {
			open(host, device);
			if (device == DESKTOP) {
				next(host, "step1NextButton");
			}
			String lastStep = device == DESKTOP ? "step3NextButton" : "step1NextButton";
			next(host, lastStep);
			assertNotNull(host.find("installButton"));
			// Back closes the "Mirror not found" slides first, back to the last step.
			host.back();
			host.idle(500);
			assertNull(host.find("installButton"));
			assertNotNull(host.find(lastStep));
			backToList(host);
		}
		install("com.koushikdutta.mirror");
		open(host, APPLE_TV);
		next(host, "step1NextButton");
		assertNull(host.find("installButton"));
		assertNotNull(host.find("slideTextView1"));
		// A slide chosen before the first automatic turn holds the slides for a while.
		host.tap("pageControlRelativeLayout2");
		host.idle(2500);
		assertEquals(1, pager(host).getCurrentScreen());
		backToList(host);

		// Before Android 5 the Mirror app is not supported.
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
		open(host, DESKTOP);
		assertNotNull(host.find("step1BackButton"));
		assertNull(host.find("step1NextButton"));
		backToList(host);
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);

		// A TV that connects while the Mirror slides show closes the guide, and the slides stop turning.
		open(host, APPLE_TV);
		next(host, "step1NextButton");
		HorizontalPager slides = pager(host);
		host.tv(true);
		host.idle(5000);
		assertNull(host.find("slideTextView1"));
		assertEquals(0, slides.getCurrentScreen());
	}

	@Test
	public void j4LgTvRemote() {
		Host host = deviceList();
		open(host, LG);
		host.tap("button10");

		// The remote finds the TV on the network and lists it by its model name.
		LgTvStandIn tv = Host.lgTv;
		assertTrue(host.waitFor(() -> ((ViewGroup) host.find("listLinearLayout")).getChildCount() > 0));
		assertEquals(tv.modelName, ((TextView) ((ViewGroup) host.find("listLinearLayout")).getChildAt(0)).getText().toString());
		host.tapRow("listLinearLayout", 0);
		assertTrue(host.waitFor(() -> host.find("pairingKey") != null));
		String key = tv.shownKey();

		// A wrong key is refused; the key the TV shows pairs.
		typeKey(host, key.equals("000000") ? "111111" : "000000");
		assertTrue(host.waitFor(() -> "The pairing key value is not valid.".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("", host.text("pairingKey"));
		assertFalse(tv.isPaired());
		typeKey(host, key);
		assertTrue(host.waitFor(() -> host.find("volumeUp") != null));
		assertTrue(tv.isPaired());

		host.tap("volumeUp");
		assertTrue(host.waitFor(() -> tv.commands.contains(24)));

		// Back says goodbye to the TV and shows the LG guide again.
		host.back();
		assertTrue(host.waitFor(() -> tv.events.contains("byebye")));
		assertFalse(tv.isPaired());
		assertNotNull(host.find("button10"));
	}

	/** Types a key on the remote's keypad and sends it. */
	private static void typeKey(Host host, String key) {
		for (char digit : key.toCharArray()) {
			host.tap("button" + digit);
		}
		assertEquals(key, host.text("pairingKey"));
		host.tap("sendButton");
	}

	/** First launch without a TV: the logo, then the device guide's welcome, then its device list. */
	private static Host deviceList() {
		Host host = Host.launch(false);
		assertTrue(host.waitFor(() -> host.find("wetcomeNextImageButton") != null));
		host.tap("wetcomeNextImageButton");
		host.idle(500);
		assertNotNull(host.find("deviceListView"));
		return host;
	}

	private static void open(Host host, int row) {
		assertTrue(host.tapRow("deviceListView", row));
		host.idle(500);
		assertNull(host.find("deviceListView"));
	}

	private static void next(Host host, String button) {
		assertTrue(button, host.tap(button));
		host.idle(500);
	}

	/** Back keys until the device list shows again. */
	private static void backToList(Host host) {
		for (int i = 0; i < 6 && host.find("deviceListView") == null; i++) {
			host.back();
			host.idle(500);
		}
		assertNotNull(host.find("deviceListView"));
	}

	private static String lastUrl(Host host) {
		ViewGroup web = (ViewGroup) host.find("webViewRelativeLayout");
		return shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl();
	}

	private static HorizontalPager pager(Host host) {
		return (HorizontalPager) host.find("horizontalScrollView");
	}

	private static String lastIntent(Host host) {
		return host.startedIntents().get(host.startedIntents().size() - 1).getAction();
	}

	private static String lastData(Host host) {
		return host.startedIntents().get(host.startedIntents().size() - 1).getDataString();
	}

	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
