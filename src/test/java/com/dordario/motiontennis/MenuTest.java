/*
 * Drives the app under Robolectric from a launch with a TV, through the agreement, to the main
 * menu, then checks the main menu, settings and the custom rater through Host, which taps views by
 * id name, idles and records started intents and dialogs. Each test first clears the EnergyManager
 * and TicketManager singletons, so preferences set before menu() are what the stores load. menu()
 * must run first in every test, because it assigns host, which tearDown finishes. lastIntent and
 * lastDialog read the newest recorded entry, and seek replays a user's drag on a SeekBar.
 */
package com.dordario.motiontennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.dordario.strings.SharedPreferencesHelper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5 main menu, J6 settings, J7 rating dialog, from the program's start with a TV. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Assigned by menu() at the start of each test and finished by tearDown.
	 */
	private Host host;

	/** Each test is a fresh install: the stores are read again from the (reset) preferences. */
	@Before
	public void freshStores() throws Exception {
		for (Class<?> store : new Class<?>[] {EnergyManager.class, TicketManager.class}) {
			for (Field field : store.getDeclaredFields()) {
				// Only fields typed as the class itself, the held instance, are cleared; other
				// statics keep their values.
				if (field.getType() == store) {
					field.setAccessible(true);
					// The first null is the target object, since these are static fields; the
					// store is then rebuilt on its next use.
					field.set(null, null);
				}
			}
		}
	}

	@After
	public void tearDown() {
		host.finish();
	}

	/** Launches with a TV and accepts the agreement: the main menu. */
	private void menu() {
		// The engine's save holds a played match: no first-time match after the agreement.
		standin.Engine.setMatchPlayed(true);
		// The argument true gives the launch a TV, which the secondary-layout and tvView checks
		// depend on.
		host = Host.launch(true);
		host.tap("agreementAcceptImageButton");
		assertTrue(host.waitFor(() -> host.find("playMatchImageButton") != null));
	}

	private Intent lastIntent() {
		List<Intent> intents = host.startedIntents();
		// Returning null on an empty list lets callers assert that nothing was started or shown.
		return intents.isEmpty() ? null : intents.get(intents.size() - 1);
	}

	private Dialog lastDialog() {
		List<Dialog> dialogs = host.dialogs();
		return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
	}

	private void seek(String id, int progress) {
		SeekBar seekBar = (SeekBar) host.find(id);
		// Events are fired in a drag's order, start then progress then stop, because setProgress
		// alone never calls the start and stop callbacks.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(seekBar);
		seekBar.setProgress(progress);
		listener.onStopTrackingTouch(seekBar);
		// The idle lets work posted by the listener run before the test reads volumes or settings.
		host.idle(100);
	}

	@Test
	public void j5MainMenu() {
		SharedPreferencesHelper.setInt("ONLINE_MODE_ENERGY", 2);
		SharedPreferencesHelper.setInt("ONLINE_MODE_TICKETS", 7);
		menu();
		assertEquals("0", host.text("caloriesTextView"));
		assertEquals("2", host.text("totalEnergyTextView"));
		assertTrue(host.text("energyTextView").matches("\\d\\d:\\d\\d"));
		assertEquals("7", host.text("ticketTextView"));

		host.tap("shareImageButton");
		assertEquals(Intent.ACTION_SEND, lastIntent().getAction());
		assertTrue(lastIntent().getStringExtra(Intent.EXTRA_TEXT).contains("http://link.example/cast"));
		host.tap("rateImageButton");
		assertEquals("market://details?id=com.dordario.motiontennis", lastIntent().getDataString());

		// Safety tips on the phone and the TV, paged, and back to the menu.
		host.tap("safetyTipsImageButton");
		assertNotNull(host.find("tipsTextView4"));
		assertNotNull(host.godController().getSecondaryLayout(ViewControllers.VC_SECONDARY_SAFETY_TIPS));
		assertTrue(host.tvView().findViewById(R.id.tipsTextView1).isShown());
		host.tap("pageControlRelativeLayout3");
		assertEquals(2, ((HorizontalPager) host.find("horizontalScrollView1")).getCurrentScreen());
		host.tap("cancelImageButton");
		host.idle(200);
		assertNotNull(host.find("playMatchImageButton"));
		assertNull(host.godController().getSecondaryLayout(ViewControllers.VC_SECONDARY_SAFETY_TIPS));

		// Back asks before leaving: No stays, Yes finishes.
		host.back();
		assertNotNull(lastDialog());
		// button2 and button1 are the framework ids of an AlertDialog's negative and positive
		// buttons.
		host.tap("button2");
		assertFalse(host.activity.isFinishing());
		host.back();
		host.tap("button1");
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void j6Settings() {
		menu();
		host.tap("settingsImageButton");
		seek("musicSeekBar", 40);
		// soundMap is private, so it is read by reflection to reach the menu music player.
		Map<?, ?> sounds = (Map<?, ?>) Host.field(host.godController().getGameMenuAudio(), "soundMap");
		// A seek to 40 must set the left volume to 0.4, within 0.001.
		assertEquals(0.4f, shadowOf((MediaPlayer) sounds.get(GameAudios.MUSIC_MAIN_MENU)).getLeftVolume(), 0.001f);
		seek("sfxSeekBar", 70);
		host.tap("cancelImageButton");
		host.idle(200);
		assertNotNull(host.find("playMatchImageButton"));
		host.tap("settingsImageButton");
		// After reopening, the bars and GameSettings hold the raw progress values 40 and 70, not
		// the 0.4 volume.
		assertEquals(40, ((SeekBar) host.find("musicSeekBar")).getProgress());
		assertEquals(70, ((SeekBar) host.find("sfxSeekBar")).getProgress());
		assertEquals(40, host.godController().getGameSettings().getMusicVolume());
		assertEquals(70, host.godController().getGameSettings().getSFXVolume());

		// Reset calories asks first: Cancel keeps the total, Yes clears it.
		SharedPreferencesHelper.setFloat("KEY_SAVED_STATE_CALORIES_LASTTIME", 12f);
		host.tap("resetCaloriesImageButton");
		assertNotNull(lastDialog());
		host.tap("button2");
		assertEquals(12f, SharedPreferencesHelper.getFloat("KEY_SAVED_STATE_CALORIES_LASTTIME", -1f), 0f);
		host.tap("resetCaloriesImageButton");
		host.tap("button1");
		assertEquals(0f, SharedPreferencesHelper.getFloat("KEY_SAVED_STATE_CALORIES_LASTTIME", -1f), 0f);

		host.tap("feedbackImageButton");
		// The started intent wraps the mail in EXTRA_INTENT, as a chooser does, so its type is
		// read from the inner intent.
		assertEquals("message/rfc822", ((Intent) lastIntent().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		host.tap("moregamesImageButton");
		assertTrue(lastIntent().getDataString().startsWith("https://play.google.com/store/apps/developer"));

		// Credits scroll by themselves.
		host.tap("creditsImageButton");
		host.idle(1000);
		// After a second with no input, a positive scroll offset shows that the credits moved by
		// themselves.
		assertTrue(((ScrollView) host.find("creditScrollView")).getScrollY() > 0);
		host.tap("backButton");
		host.idle(200);

		// The EULA shows the licence text; its Back returns to Settings.
		host.tap("eulaImageButton");
		String eula = host.activity.getString(host.activity.getResources().getIdentifier("eula_text", "string", host.activity.getPackageName()));
		// Newlines are replaced by spaces before the check, so screen() must contain the licence
		// text in that form.
		assertTrue(host.screen().contains(eula.replace('\n', ' ')));
		host.tap("cancelButton");
		host.idle(200);
		assertNotNull(host.find("musicSeekBar"));

		// How to play: paged help on the phone, its TV side shown.
		host.tap("howToPlayImageButton");
		assertNotNull(host.godController().getSecondaryLayout(ViewControllers.VC_SECONDARY_HELP));
		host.tap("pageControlRelativeLayout4");
		assertEquals(3, ((HorizontalPager) host.find("horizontalScrollView")).getCurrentScreen());
		host.tap("cancelImageButton");
		host.idle(200);
		assertNotNull(host.find("musicSeekBar"));
	}

	/** Two earlier returns from a match to the menu: this one shows the rater. */
	private Dialog raterAfterMatch() throws Exception {
		// With the counter at 2, this return from a match is the third, which shows the rater.
		SharedPreferencesHelper.setInt("Custom Apprater Counter", 2);
		host.tap("playMatchImageButton");
		host.tap("ameteurImageButton");
		assertTrue(host.waitFor(() -> host.find("rightHandImageButton") != null));
		host.tap("rightHandImageButton");
		host.tap("playImageButton");
		assertTrue(host.waitFor(() -> host.find("pauseImageButton") != null));
		// These engine calls end the match and open the game-over screen as a win (true).
		Start.engine(host, "matchOver", new String[0]);
		Start.engine(host, "showGameOverScreen", new String[] {"true"});
		assertTrue(host.waitFor(() -> host.find("mainMenuImageButton") != null));
		host.tap("mainMenuImageButton");
		assertTrue(host.waitFor(() -> host.find("playMatchImageButton") != null));
		// The wait lets the rater appear before lastDialog is read.
		host.idle(500);
		return lastDialog();
	}

	private void rate(Dialog rater, int stars) {
		// Submit stays disabled until a rating is set.
		assertFalse(host.find("button1").isEnabled());
		((RatingBar) host.find("progress")).setRating(stars);
		host.tap("button1");
		// The first tap submits the stars and closes the rater; the second tap on button1 confirms
		// the step that starts the checked intent.
		assertFalse(rater.isShowing());
		host.tap("button1");
	}

	@Test
	public void j7RatingDialog() throws Exception {
		menu();
		Dialog rater = raterAfterMatch();
		assertNotNull(rater);
		rate(rater, 5);
		assertEquals("market://details?id=com.dordario.motiontennis", lastIntent().getDataString());
		// This stored flag is what makes the second raterAfterMatch return null.
		assertTrue(SharedPreferencesHelper.getBoolean("Is Custom Rating Shown", false));
		// Not shown again.
		assertNull(raterAfterMatch());
	}

	/** One to three stars lead to a support mail instead (the rater opened as the menu opens it). */
	@Test
	public void j7LowRatingOpensMail() {
		menu();
		// Calling showCustomAppRater directly skips the match path; it returns true when the rater
		// is shown.
		assertTrue(host.godController().showCustomAppRater());
		host.idle(100);
		rate(lastDialog(), 2);
		Intent mail = lastIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
	}
}
