package com.dordario.motiontennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Playing: quick match, pause, survival, tutorial and the TV scoreboard, from the main menu. The
 * engine plays no match here; what it would call in Java is called the way it would, on the GL
 * thread (Start.engine).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	private Host host;

	@Test
	public void j8QuickMatch() throws Exception {
		menu();
		host.tap("playMatchImageButton");
		host.tap("courtClayImageButton");
		host.tap("ameteurImageButton");
		play("rightHandImageButton");
		assertEquals("Amateur", host.text("difficultyTextView"));
		assertEquals(12, host.godController().getGameSettings().getCourt());
		assertEquals(1, host.godController().getGameSettings().getShotHand());
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		assertTrue(shadowOf(sensors).hasListener((HudController) host.godController().getPrimaryLayout(ViewControllers.VC_HUD)));

		engine("matchOver");
		engine("showGameOverScreen", "true");
		assertTrue(host.waitFor(() -> host.find("mainMenuImageButton") != null));
		assertEquals("You Win!", host.text("titleTextView"));
		assertEquals("Wins (Amateur)", host.text("winTextView"));
		assertEquals("Professional", host.text("nextDifficutyTextView"));
		toMenu("mainMenuImageButton");
		assertEquals("3", host.text("totalEnergyTextView"));

		// A lost match takes a life.
		host.tap("playMatchImageButton");
		host.tap("ameteurImageButton");
		play("rightHandImageButton");
		engine("matchOver");
		engine("showGameOverScreen", "false");
		assertTrue(host.waitFor(() -> host.find("mainMenuImageButton") != null));
		toMenu("mainMenuImageButton");
		assertEquals("2", host.text("totalEnergyTextView"));
	}

	@Test
	public void j9Pause() throws Exception {
		menu();
		host.tap("playMatchImageButton");
		host.tap("ameteurImageButton");
		play("rightHandImageButton");

		host.tap("pauseImageButton");
		assertNotNull(host.find("resumeImageButton"));
		assertEquals("Paused", host.text("gameStatusTextView"));
		host.tap("resumeImageButton");
		assertTrue(host.waitFor(() -> host.find("pauseImageButton") != null));

		// The back key pauses too; restart asks, takes a life and calibrates again.
		host.back();
		host.tap("restartImageButton");
		host.tap("button1");
		assertEquals(2, EnergyManager.getInstance().getAvailableEnergy());
		play("rightHandImageButton");

		// A restart needs two lives: with one left it is refused.
		host.tap("pauseImageButton");
		host.tap("restartImageButton");
		host.tap("button1");
		play("rightHandImageButton");
		host.tap("pauseImageButton");
		host.tap("restartImageButton");
		host.tap("button1");
		assertEquals("Not enough lives. Wait for a refill or get more lives.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, EnergyManager.getInstance().getAvailableEnergy());
		assertNotNull(host.find("resumeImageButton"));

		// Quit asks, then unloads to the menu; the abandoned match costs its life there.
		host.tap("returnToMainMenuImageButton");
		host.tap("button1");
		assertTrue(host.waitFor(() -> host.find("playMatchImageButton") != null));
		assertEquals("0", host.text("totalEnergyTextView"));
		// With no lives left, Play Match opens the energy store.
		host.tap("playMatchImageButton");
		assertEquals("Out of Lives", host.text("titleTextView"));
		assertNotNull(host.find("energyTimeTextView"));
	}

	@Test
	public void j10Survival() throws Exception {
		menu();
		host.tap("tennisRunRelativeLayout");
		assertEquals("Best: 0", host.text("HighScoreTextView1"));
		assertNull(host.find("starsTextView1"));
		host.tap("ameteurImageButton");
		play("leftButton");
		assertEquals("Survival", host.text("modeTextView"));

		engine("setTennisRunScoreBoardVisibility", "true");
		engine("updateTennisRunScore", "12");
		assertEquals("12", host.text("currentScoreText"));
		engine("matchOver");
		engine("displayGameOver", "false");
		assertEquals("Game Over", host.text("gameStatusTextView"));
		engine("showGameOverScreen", "false");
		assertTrue(host.waitFor(() -> host.find("mainMenuImageButton") != null));
		assertEquals("12", host.text("scoreTextView"));
		assertEquals("0", host.text("highScoreTextView"));
		assertEquals("0", host.text("caloriesBurntTextView"));
		// A run has no next level.
		assertNull(host.find("nextMatchImageButton"));
		toMenu("mainMenuImageButton");
		assertEquals("3", host.text("totalEnergyTextView"));
	}

	@Test
	public void j11Tutorial() throws Exception {
		menu();
		tutorial("rightHandImageButton");
		assertNotNull(host.find("tutorialQuitImageButton"));
		assertEquals("Swing from right to left", host.text("instructionHowToPlayTextView"));
		assertPlaying("movie_tutorial_hitleft_right");

		// The engine moves on: the video shrinks away while the player practises, the next
		// stage's video comes back, then the basic tutorial is complete.
		engine("hideBackground");
		engine("setTutorialStage", "1");
		engine("displayHeader");
		host.idle(1000);
		assertPlaying("movie_tutorial_hitright_right");
		assertEquals("Swing from left to right", host.text("instructionHowToPlayTextView"));
		// The HUD's own call (the tutorial screen has one of that name too) shows the stage's
		// instruction on the phone.
		assertEquals("Swing from right to left", host.text("tutorialInstructionTextView"));
		engine("HudController.setTutorialVideoController");
		assertEquals("Swing from left to right", host.text("tutorialInstructionTextView"));
		engine("setTutorialStage", "2");
		engine("displayHeader");
		assertEquals("Congratulations! You completed the basic tutorial.", host.text("messageTextView"));
		toMenu("tutorialQuitImageButton");

		// Left-handed, the tutorial shows the left-hand videos.
		tutorial("leftButton");
		assertPlaying("movie_tutorial_hitleft_left");
	}

	@Test
	public void j12Scoreboard() throws Exception {
		menu();
		host.tap("playMatchImageButton");
		host.tap("ameteurImageButton");
		play("rightHandImageButton");

		engine("setNamePlayer", "You");
		engine("setNameOpponent", "CPU");
		engine("setGameScorePlayer", "40");
		engine("setGameScoreOpponent", "15");
		engine("setSetPlayer", "0", "2");
		engine("setSetOpponent", "0", "1");
		engine("setSetVisibility", "1", "false");
		engine("setPointMessage", "GAME_POINT");
		engine("setSecondaryMessage", "DOUBLE_FAULT");
		engine("setPointWonBy", "POINT_-_YOU");
		engine("setBigScore", "40-15");
		engine("setServicePlayerScoreVisibility", "true");
		engine("setServiceOpponentScoreVisibility", "false");
		assertEquals("You", host.text("lblNamePlayer"));
		assertEquals("Sam Baker", host.text("lblNameOpponent"));
		assertEquals("40", host.text("lblGameScorePlayer"));
		assertEquals("15", host.text("lblGameScoreOpponent"));
		assertEquals("2", host.text("gamesPlayer1stSet"));
		assertEquals("1", host.text("gamesOpp1stSet"));
		assertNull(host.find("viewSecondSet"));
		assertEquals("Game Point", host.text("lblPointMessage"));
		assertEquals("Double Fault", host.text("lblSecondaryMessage"));
		assertEquals("Point - You", host.text("lblPointWonBy"));
		assertEquals("40-15", host.text("lblBigScore"));
		assertNotNull(host.find("servicePlayerScoreView"));
		assertNull(host.find("serviceOpponentScoreView"));

		engine("matchOver");
		engine("displayGameOver", "true");
		assertEquals("You Win!", host.text("gameStatusTextView"));
		assertNotNull(host.find("gameStatsView"));
	}

	@Test
	public void gameOverNextMatchChangesTheDifficulty() throws Exception {
		menu();
		host.tap("playMatchImageButton");
		host.tap("professionalImageButton");
		play("rightHandImageButton");
		engine("matchOver");
		engine("showGameOverScreen", "false");
		assertTrue(host.waitFor(() -> host.find("mainMenuImageButton") != null));
		assertEquals("You Lose!", host.text("titleTextView"));
		assertEquals("Next: try an easier level", host.text("nextTextView"));
		assertEquals("Amateur", host.text("nextDifficutyTextView"));
		assertEquals(2, EnergyManager.getInstance().getAvailableEnergy());

		host.tap("nextMatchImageButton");
		play("rightHandImageButton");
		assertEquals("Amateur", host.text("difficultyTextView"));
		engine("matchOver");
		engine("showGameOverScreen", "false");
		assertTrue(host.waitFor(() -> host.find("mainMenuImageButton") != null));
		// No easier level than Amateur.
		assertNull(host.find("nextMatchImageButton"));
		assertEquals(1, EnergyManager.getInstance().getAvailableEnergy());
	}

	/**
	 * Launches with a TV and accepts the agreement: the main menu, with full lives (the lives are
	 * kept in a static that the tests of this class share).
	 */
	private void menu() {
		// The engine's save holds a played match: no first-time match after the agreement.
		standin.Engine.setMatchPlayed(true);
		host = Host.launch(true);
		EnergyManager.getInstance().refillEnergy();
		host.idle(3000);
		host.tap("agreementAcceptImageButton");
		assertTrue(host.waitFor(() -> host.find("playMatchImageButton") != null));
	}

	/** On the calibrate screen: picks the hand once the sensors are read, plays and waits for the HUD. */
	private void play(String hand) {
		assertTrue(host.waitFor(() -> host.find(hand) != null));
		host.tap(hand);
		host.tap("playImageButton");
		assertTrue(host.waitFor(() -> host.find("pauseImageButton") != null || host.find("tutorialQuitImageButton") != null));
	}

	/** Settings, Tutorial, Direction, then calibrates with that hand and plays. */
	private void tutorial(String hand) {
		host.tap("settingsImageButton");
		host.tap("tutorialImageButton");
		host.tap("directionImageButton");
		play(hand);
	}

	/** Taps the button that leaves the match and waits through the unload screen for the menu. */
	private void toMenu(String button) {
		host.tap(button);
		assertTrue(host.waitFor(() -> host.find("playMatchImageButton") != null));
	}

	private void engine(String method, String... args) throws Exception {
		Start.engine(host, method, args);
		host.idle(200);
	}

	/** The TV's tutorial video plays this raw video. */
	private void assertPlaying(String video) {
		ViewController videoController = host.godController().getSecondaryLayout(ViewControllers.VC_SECONDARY_TUTORIAL_VIDEO);
		MediaPlayer player = (MediaPlayer) Host.field(videoController, "mMediaPlayer");
		Context context = RuntimeEnvironment.getApplication();
		int id = context.getResources().getIdentifier(video, "raw", context.getPackageName());
		assertEquals(DataSource.toDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + id)), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
	}
}
