/*
 * Drives the end-of-match screen. When the controller stack calls viewDidLoad, it hides the HUD,
 * fills the screen for the current mode through updateFeedback, reports the result to analytics
 * and plays the closing sound. Mode 0 runs the online-match flow: session and opponent records,
 * win counters, leaderboard and achievements, or a play-on offer after a loss. Tennis run shows
 * score and calories, and quick play shows stars plus a harder or easier next match. Restart, next
 * match and the play-on dialog first spend tickets or energy, then pop this screen and reopen the
 * calibrate screen. displayPlayonScreen fills fields that the play-on dialog later reads, so it
 * must run before that dialog opens.
 */
package com.dordario.motiontennis;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordario.strings.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller bound to one inflated game-over view. The three outcome flags are set only in the
 * constructor, and they choose which branch almost every later method takes.
 */
public class GameOverController extends ViewController  {

	// Number of game overs between two notification alerts
	private static final int NUMBER_OF_GAMES_BETWEEN_TWO_NOTIFICATION_ALERT = 5;

	/**
	 * Assigned in viewDidLoad, not in the constructor. viewDidLoad uses it to play the crowd clap
	 * after a mode 0 win.
	 */
	private GameScreenSecondaryController gameScreenSecondaryController;
	/**
	 * Assigned in viewDidLoad from the primary layout stack and may be null. It must be set before
	 * updateFeedback runs, because the star and leaderboard code reads it.
	 */
	private HudController hudController;

	/**
	 * Index into the online player list and the three-entry background array. It stays 0 when no
	 * online scoreboard is present.
	 */
	int opponentIndexWithHighestScore = 0;
	/**
	 * Leading opponent, filled by displayPlayonScreen and read again when the play-on dialog is
	 * built.
	 */
	OnlinePlayer opponentWithHighestScore;
	/**
	 * Background drawables for opponents 0 to 2, created in displayPlayonScreen. The dialog
	 * indexes this array with opponentIndexWithHighestScore.
	 */
	int[] opponentPlayerBackgroundDrawable;
	/**
	 * First word of the leading opponent's name, used in the play-on dialog title.
	 */
	private String winnerName;

	/**
	 * Holds the last share chooser intent built by buttonSharePressed.
	 */
	private Intent intent;
	/**
	 * Built and returned by getChooserForShare on every share.
	 */
	private Intent mIntent;
	/**
	 * Non-null only while the play-on dialog is open. The dialog's back button sets it back to
	 * null, and the restart listeners check it to close the dialog first.
	 */
	private Dialog oneMoreChanceDialog = null;

	/**
	 * With a delay of 0, the posted runnable still runs on a later pass of the message loop, after
	 * the code that posted it has finished.
	 */
	private static final int INTERSTITIAL_AD_DELAY_IN_MILLIS = 0;

	private RelativeLayout alertBackgroundRelativeLayout;
	private TextView titleTextView;
	private TextView nextTextView;
	private TextView nextDifficutyTextView;
	private TextView winTextView;
	private TextView winText;
	public ImageButton giveupImageButton;
	private ImageButton oneMoreChanceImageButton;
	private RelativeLayout nextMatchRelativeLayout;
	private ImageView nextMatchImageView;
	private TextView newHighScoreTextView;
	private TextView highScoreTextView;
	private TextView scoreTextView;
	private TextView caloriesBurntTextView;
	private LinearLayout onlineModeLinearLayout;
	private RelativeLayout normalModeRelativeLayout;
	private RelativeLayout starsRelativeLayout;
	private RelativeLayout winRelativeLayout;
	private RelativeLayout scoreRelativeLayout;
	private Animation scaleAnimation;
	/**
	 * Resource id of the leading opponent's flag. A value of 0 means no matching drawable was
	 * found, and the unknown-country image is used instead.
	 */
	private int winnerFlagID = 0;

	/**
	 * These texts are read once per instance, through the application context, while the
	 * controller is constructed.
	 */
	private final String SOCIAL_TEXT_SURVIVAL_PRE = ApplicationHooks.getContext().getResources().getString(R.string.social_text_survival_pre);
	private final String SOCIAL_TEXT_SURVIVAL_POST = ApplicationHooks.getContext().getResources().getString(R.string.social_text_survival_post);
	private final String SOCIAL_TEXT_SINGLES_PRE = ApplicationHooks.getContext().getResources().getString(R.string.social_text_singles_pre);
	private final String SOCIAL_TEXT_SINGLES_POST = ApplicationHooks.getContext().getResources().getString(R.string.social_text_singles_post);
	private final String SOCIAL_TEXT_DOUBLES_PRE = ApplicationHooks.getContext().getResources().getString(R.string.social_text_doubles_pre);
	private final String SOCIAL_TEXT_DOUBLES_MID = ApplicationHooks.getContext().getResources().getString(R.string.social_text_doubles_mid);
	private final String SOCIAL_TEXT_DOUBLES_POST = ApplicationHooks.getContext().getResources().getString(R.string.social_text_doubles_post);
	private final String SOCIAL_TEXT_ONLINE_PRE = ApplicationHooks.getContext().getResources().getString(R.string.social_text_singles_pre);
	private final String SOCIAL_TEXT_ONLINE_POST = ApplicationHooks.getContext().getResources().getString(R.string.social_text_singles_post);

	/**
	 * Outcome of the finished match as passed in by the creator. The draw and forfeit flags only
	 * change the online give-up and dialog paths.
	 */
	private boolean playerWon;
	private boolean isDraw;
	private boolean isForfeit;

	private RelativeLayout winnerRelativeLayout;
	private TextView winnerTextView, winnerNameTextView;
	private TextView onlineResultTextView;
	private ImageView winnerImageView;
	private ImageView winnerFlagImageView;
	
	/**
	 * Both scoreboard controllers come from the secondary screen stack and may be null, so most
	 * uses check for null first.
	 */
	private ScoreboardSecondaryController scoreboardSecondaryController;
	private OnlineScoreboardSecondaryController onlineScoreboardSecondaryController;

	/**
	 * Kept in fields so the same listener objects can serve the game-over buttons, the play-on
	 * dialog buttons and the ticket store callback.
	 */
	private OnOneOffClickListener restartButtonListener;
	private OnOneOffClickListener restartOnlineMatchButtonListener;
	private OnOneOffClickListener mainMenuButtonListener;
	private OnOneOffClickListener oneMoreChanceImageButtonListener;

	/**
	 * Looks up views, applies the Komika typeface and installs listeners. It fills in no results;
	 * that happens in viewDidLoad through updateFeedback.
	 */
	GameOverController(View view, GodController godController, boolean playerWon, boolean isDraw, boolean isForfeit) {
		super(view, godController);

		this.playerWon = playerWon;
		this.isDraw = isDraw;
		this.isForfeit = isForfeit;
		winnerRelativeLayout = (RelativeLayout) view.findViewById(R.id.winnerRelativeLayout);
		// This cast fetch can yield null when no online scoreboard is on the secondary stack, so
		// later uses check for null.
		onlineScoreboardSecondaryController = (OnlineScoreboardSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_ONLINE_SCORE_BOARD);

		alertBackgroundRelativeLayout = (RelativeLayout) view.findViewById(R.id.alertBackgroundRelativeLayout);

		titleTextView = (TextView) view.findViewById(R.id.titleTextView);
		titleTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		nextTextView = (TextView) view.findViewById(R.id.nextTextView);
		nextTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		nextDifficutyTextView= (TextView) view.findViewById(R.id.nextDifficutyTextView);
		nextDifficutyTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		winTextView = (TextView) view.findViewById(R.id.winTextView);
		winTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		winText= (TextView) view.findViewById(R.id.winText);
		winText.setTypeface(Typefaces.KOMIKA_AXIS);
		newHighScoreTextView = (TextView) view.findViewById(R.id.newHighScoreTextView);
		newHighScoreTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.bestTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		highScoreTextView = (TextView) view.findViewById(R.id.highScoreTextView);
		highScoreTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.scoreTitleTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		scoreTextView = (TextView) view.findViewById(R.id.scoreTextView);
		scoreTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		caloriesBurntTextView = (TextView) view.findViewById(R.id.caloriesBurntTextView);
		caloriesBurntTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.caloriesBurntTitleTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.oneMoreChanceTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.giveupTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.returnToOnlineModeTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		giveupImageButton = (ImageButton) view.findViewById(R.id.giveupImageButton);
		oneMoreChanceImageButton = (ImageButton) view.findViewById(R.id.oneMoreChanceImageButton);

		winnerTextView = (TextView) view.findViewById(R.id.winnerTextView);
		winnerTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		winnerNameTextView = (TextView) view.findViewById(R.id.winnerNameTextView);
		winnerNameTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		winnerImageView = (ImageView) view.findViewById(R.id.winnerImageView);
		winnerFlagImageView = (ImageView) view.findViewById(R.id.winnerFlagImageView);
		onlineResultTextView = (TextView) view.findViewById(R.id.onlineResultTextView);

		starsRelativeLayout = (RelativeLayout) view.findViewById(R.id.starsRelativeLayout);
		winRelativeLayout = (RelativeLayout) view.findViewById(R.id.winRelativeLayout);
		scoreRelativeLayout = (RelativeLayout) view.findViewById(R.id.scoreRelativeLayout);
		nextMatchRelativeLayout = (RelativeLayout) view.findViewById(R.id.nextMatchRelativeLayout);
		nextMatchImageView = (ImageView) view.findViewById(R.id.nextMatchImageView);
		normalModeRelativeLayout = (RelativeLayout) view.findViewById(R.id.normalModeRelativeLayout);
		onlineModeLinearLayout = (LinearLayout) view.findViewById(R.id.onlineModeLinearLayout);
		scoreboardSecondaryController = (ScoreboardSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_SCORE_BOARD);
		
		// Restart within the same mode. The cost depends on the mode, and the restart only happens
		// after that cost is met.
		restartButtonListener = new OnOneOffClickListener() {
			@Override
			public void onOneClick(View v) {

				// Simulates the dialog's back press so the dialog is dismissed, the overlay
				// hidden, the field cleared and the play-on listener re-armed before the screen
				// changes.
				if(oneMoreChanceDialog != null) {
					((ImageButton) oneMoreChanceDialog.findViewById(R.id.backImageButton)).performClick();
				}

				// Mode 0 charges tickets, quick play checks energy, and every other mode restarts
				// at no cost.
				switch(ModeManager.getCurrentMode()) {
				case 0: {
					// With too few tickets, this opens the ticket store and hands it this same
					// listener, then returns without restarting.
					if(!TicketManager.getInstance().canDepleteTickets(TicketConstants.DEPLETE_TICKETS_EXTRA_10_SECONDS)){
						// Ticket store view
						MixPanelWrapper.trackTicketStoreOpened("Game Over");
						godController.showTicketStore(false, alertBackgroundRelativeLayout, restartButtonListener);
						return;
					}
					
					TicketManager.getInstance().depleteTickets(TicketConstants.DEPLETE_TICKETS_EXTRA_10_SECONDS);
					MixPanelWrapper.incrementOnlineMatchRetriesToUserProperties();
					// Tells the online scoreboard that this is a partial restart (play on), not a
					// full rematch.
					setIsFullRematch(false);
					break;
				}
				case Modes.MODE_QUICK_PLAY: {
					// Without enough energy for a lost match, this shows a toast and calls reset()
					// so the one-off listener can fire again later.
					if(!EnergyManager.getInstance().canDepleteEnergy(EnergyConstants.DEPLETE_ENERGY_ON_NORMAL_MATCH_LOST)){
						// Not enough energy to deplete 
						Toast.makeText(ApplicationHooks.getContext(), ApplicationHooks.getContext().getString(R.string.insufficient_lives_available), Toast.LENGTH_LONG).show();
						reset();
						return;
					} else {
						// Sets a stored flag that updateFeedback clears at the next quick-play
						// game over.
						SharedPreferencesHelper.setBoolean("SHOULD_DEPLETE_LIFE_FOR_NORMAL_MATCH_LOST", true);
					}
					
					break;
				}
				// Other modes fall through to the restart with no check.
				default: {
					break;
				}
				}

				// Reached only after the mode's cost check passes, or when the mode has none.
				delayRestartButtonPress(false);
			}
		};
		
		// Full online rematch. It charges the larger rematch ticket cost and restarts with
		// isOnlineMatchRematch set to true.
		restartOnlineMatchButtonListener = new OnOneOffClickListener() {
			@Override
			public void onOneClick(View v) {

				if(oneMoreChanceDialog != null) {
					((ImageButton) oneMoreChanceDialog.findViewById(R.id.backImageButton)).performClick();
				}

				// Only mode 0 pays. Any other mode goes straight to the restart with the rematch
				// flag still true.
				if(ModeManager.getCurrentMode() == 0) {
					if(!TicketManager.getInstance().canDepleteTickets(TicketConstants.DEPLETE_TICKETS_REMATCH_ENTIRE_MATCH)){
						// Ticket store view
						MixPanelWrapper.trackTicketStoreOpened("Game Over");
						// Same pattern as the restart listener: open the store with this listener
						// and stop.
						godController.showTicketStore(false, alertBackgroundRelativeLayout, restartOnlineMatchButtonListener);
						return;
					}
					
					TicketManager.getInstance().depleteTickets(TicketConstants.DEPLETE_TICKETS_REMATCH_ENTIRE_MATCH);
					MixPanelWrapper.incrementOnlineMatchRetriesToUserProperties();
					// Marks the scoreboard for a full rematch before the calibrate screen is
					// loaded.
					setIsFullRematch(true);
				}
				
				delayRestartButtonPress(true);
			}
		};

		// Every share button funnels into buttonSharePressed, so they all share one behaviour.
		ImageButton scoreShareImageButton = (ImageButton) view.findViewById(R.id.scoreShareImageButton);
		scoreShareImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSharePressed();
			}
		});

		// Adds the pressed-state touch effect. The click handling is installed separately above.
		ButtonPressEffect.registerOnTouchListener(scoreShareImageButton);

		ImageButton achievementImageButton = (ImageButton) view.findViewById(R.id.achievementImageButton);
		achievementImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				achievementButtonPressed();
			}
		});

		ButtonPressEffect.registerOnTouchListener(achievementImageButton);

		ImageButton leaderboardImageButton = (ImageButton) view.findViewById(R.id.leaderboardImageButton);
		leaderboardImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leaderboardButtonPressed();
			}
		});

		ButtonPressEffect.registerOnTouchListener(leaderboardImageButton);

		ImageButton winShareImageButton = (ImageButton) view.findViewById(R.id.winShareImageButton);
		winShareImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSharePressed();
			}
		});

		ButtonPressEffect.registerOnTouchListener(winShareImageButton);

		// Shared by the main menu button and the return-to-online button, and also triggered by
		// the back-button confirmation dialog through performClick.
		mainMenuButtonListener = new OnOneOffClickListener() {
			@Override
			public void onOneClick(View v) {
				returnToMainMenu();
			}
		};

		// Next match moves one difficulty step: up after a win, down after a loss, as done in
		// delayNextMatchButtonPress.
		ImageButton nextMatchImageButton = (ImageButton) view.findViewById(R.id.nextMatchImageButton);
		nextMatchImageButton.setOnClickListener(new OnOneOffClickListener() {
			@Override
			public void onOneClick(View v) {
				// Only quick play checks energy here. The same stored flag as the restart path
				// marks that a life should be charged.
				if(ModeManager.getCurrentMode() == Modes.MODE_QUICK_PLAY) {
					if(!EnergyManager.getInstance().canDepleteEnergy(EnergyConstants.DEPLETE_ENERGY_ON_NORMAL_MATCH_LOST)){
						// Not enough energy to deplete 
						Toast.makeText(ApplicationHooks.getContext(), ApplicationHooks.getContext().getString(R.string.insufficient_lives_available), Toast.LENGTH_LONG).show();
						// Re-arms the listener so the player can press again once energy is
						// available.
						reset();
						return;
					} else {
						SharedPreferencesHelper.setBoolean("SHOULD_DEPLETE_LIFE_FOR_NORMAL_MATCH_LOST", true);
					} 
				}
				// Reached when energy is enough or the mode is not quick play.
				delayNextMatchButtonPress();
			}
		});
		ButtonPressEffect.registerOnTouchListener(nextMatchImageButton);

		// giveUpButtonPressed checks energy again and shows its own error toast when none is left.
		giveupImageButton.setOnClickListener(new OnOneOffClickListener() {
			@Override
			public void onOneClick(View v) {
				// Re-arms this one-off listener when no life can be taken, so the player can press
				// again once lives are available.
				if(!EnergyManager.getInstance().canDepleteEnergy(EnergyConstants.DEPLETE_ENERGY_ON_GIVEUP)) {
					reset();
				}
				giveUpButtonPressed();
			}
		});
		ButtonPressEffect.registerOnTouchListener(giveupImageButton);
		
		// Uses the field listener so the same object can be handed to the ticket store and to the
		// dialog.
		ImageButton restartImageButton = (ImageButton) view.findViewById(R.id.restartImageButton);
		restartImageButton.setOnClickListener(restartButtonListener);
		ButtonPressEffect.registerOnTouchListener(restartImageButton);

		ImageButton shareOnlineMatchImageButton = (ImageButton) view.findViewById(R.id.shareOnlineMatchImageButton);
		shareOnlineMatchImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				buttonSharePressed();
			}
		});
		ButtonPressEffect.registerOnTouchListener(shareOnlineMatchImageButton);

		ImageButton mainMenuImageButton = (ImageButton) view.findViewById(R.id.mainMenuImageButton);
		mainMenuImageButton.setOnClickListener(mainMenuButtonListener);
		ButtonPressEffect.registerOnTouchListener(mainMenuImageButton);

		// Returning to online mode goes through the same main menu path.
		ImageButton returnToOnlineModeImageButton = (ImageButton) view.findViewById(R.id.returnToOnlineModeImageButton);
		returnToOnlineModeImageButton.setOnClickListener(mainMenuButtonListener);
		ButtonPressEffect.registerOnTouchListener(returnToOnlineModeImageButton);

		// Opens the play-on dialog. The dialog's back button calls reset() on this listener so it
		// can be pressed again.
		oneMoreChanceImageButtonListener = new OnOneOffClickListener() {
			@Override
			public void onOneClick(View v) {
				oneMoreChanceButtonPressed();
			}
		};
		oneMoreChanceImageButton.setOnClickListener(oneMoreChanceImageButtonListener);
		ButtonPressEffect.registerOnTouchListener(oneMoreChanceImageButton);

		// BACKGROUND (View style)
		BitmapUtils.setBackGroundImage((ImageView) view.findViewById(R.id.backGroundImageView),
				R.drawable.img_background_main_menu_gray, godController.getPrimaryScreenHeight(), godController.getPrimaryScreenWidth());
		
		// Runs once per construction, before any result is shown.
		CaloriesManager.saveCaloriesToMemory();
	}

	/**
	 * Fills the screen for the current mode and records the result. viewDidLoad calls it after
	 * hudController has been assigned, because several branches read that field.
	 */
	public void updateFeedback() {

		switch(ModeManager.getCurrentMode()) {
		// Mode 0 hides the calories block, shows the online layout and hides the normal-mode
		// layout.
		case 0: {
			((RelativeLayout) view.findViewById(R.id.caloriesRelativeLayout)).setVisibility(View.INVISIBLE);
			onlineModeLinearLayout.setVisibility(View.VISIBLE);
			normalModeRelativeLayout.setVisibility(View.GONE);

			// Order matters here. Sessions are stored first, then setupOnlineView sets the win or
			// lose buttons, and the win branch then overrides the winner block through
			// declareWinner.
			saveUserAndSessionInDbForOnlineMatch();
			setupOnlineView();

			// Winning path: show the local player as winner, store opponents in the winbook, grant
			// tickets, raise the max score, count the win per difficulty and start a new
			// track-record level.
			if (playerWon) {

				OnlinePlayer localPlayer = godController.getLocalPlayer();
				declareWinner(localPlayer, R.drawable.img_local_player_background);
				// The flag is shown only when the country setting is on; otherwise it is kept
				// invisible without changing the image.
				winnerFlagImageView.setVisibility(godController.getShouldShowCountry() ? View.VISIBLE : View.INVISIBLE);

				saveOpponents();

				// Tickets for a special match are added only when the ticket manager allows
				// earning them.
				if(GodController.isSpecialOnlineMatch() && TicketManager.getInstance().canEarnTickets(TicketConstants.ADD_TICKETS_SPECIAL_MATCH)) {
					TicketManager.getInstance().ticketsEarned(TicketConstants.ADD_TICKETS_SPECIAL_MATCH);
				}
				
				OnlineMaxScore.getInstance().increaseMaxScoreForCurrentDifficulty();
				// Needs hudController to be set, because the leaderboard and achievements are
				// pushed through it.
				updateOnlineLeaderboardAndAchievements(ModeManager.getCurrentDifficulty());

				OnlineMatchTrackRecord.initializeNewLevel();

				// The ad runs on a later loop pass, after the rest of viewDidLoad has finished.
				showInterstitialAds();
			} else {
				// Losing path: show the leading opponent and the play-on offer. This fills the
				// fields that the play-on dialog reads.
				displayPlayonScreen();
			}

			// The cast truncates calories, so 12.8 is shown as 12.
			caloriesBurntTextView.setText(String.valueOf((int) CaloriesManager.currentOnlineMatchCaloriesBurnt()));

			break;
		}
		// Tennis run hides stars and the win counter and shows the current score, the best score
		// and the calories.
		case Modes.MODE_TENNIS_RUN: {
			((RelativeLayout) view.findViewById(R.id.caloriesRelativeLayout)).setVisibility(View.VISIBLE);
			onlineModeLinearLayout.setVisibility(View.GONE);
			normalModeRelativeLayout.setVisibility(View.VISIBLE);
			starsRelativeLayout.setVisibility(View.INVISIBLE);
			winRelativeLayout.setVisibility(View.INVISIBLE);
			caloriesBurntTextView.setText(String.valueOf((int) CaloriesManager.currentTennisRunCaloriesBurnt()));

			// SCORE
			highScoreTextView.setText(String.valueOf(TennisRunController.getHighscoreForCurrentDifficulty()));
			scoreTextView.setText(String.valueOf(TennisRunController.currentScore()));

			showInterstitialAds();

			break;
		}
		// Quick play settles energy and win counts, then shows stars, the next-difficulty offer,
		// calories and the win total for the difficulty.
		case Modes.MODE_QUICK_PLAY: {
			
			// A loss charges one life only if enough energy is left. Otherwise nothing is charged
			// and no message is shown.
			if(!playerWon) {
				if(EnergyManager.getInstance().canDepleteEnergy(EnergyConstants.DEPLETE_ENERGY_ON_NORMAL_MATCH_LOST)){
					EnergyManager.getInstance().depleteEnergy(EnergyConstants.DEPLETE_ENERGY_ON_NORMAL_MATCH_LOST);
				}
			} else {
				// On a win, if the stored flag says a lost match was counted earlier, the flag is
				// cleared and the lost count is lowered by one before the win is added.
				if(SharedPreferencesHelper.getBoolean("IS_CLASSIC_MATCH_COUNT_INCREMENTED", false)) {
					SharedPreferencesHelper.setBoolean("IS_CLASSIC_MATCH_COUNT_INCREMENTED", false);
					MixPanelWrapper.incrementClassicLostMatchCountToUserProperties(-1);
				}
				MixPanelWrapper.incrementClassicWonMatchCountToUserProperties(1);
			}

			// Clears the flag set by the restart and next-match buttons, whatever the outcome.
			SharedPreferencesHelper.setBoolean("SHOULD_DEPLETE_LIFE_FOR_NORMAL_MATCH_LOST", false);
			
			((RelativeLayout) view.findViewById(R.id.caloriesRelativeLayout)).setVisibility(View.VISIBLE);
			onlineModeLinearLayout.setVisibility(View.GONE);
			normalModeRelativeLayout.setVisibility(View.VISIBLE);
			scoreRelativeLayout.setVisibility(View.INVISIBLE);
			winRelativeLayout.setVisibility(View.VISIBLE);
			// setupStarsView runs before setNextDifficultyLevel, and both only change visibility
			// and text on this view.
			setupStarsView();
			setNextDifficultyLevel();
			caloriesBurntTextView.setText(String.valueOf((int) CaloriesManager.currentQuickMatchCaloriesBurnt()));
			// Builds the label as the wins string, a space, then the difficulty name in
			// parentheses.
			winTextView.setText(ApplicationHooks.getContext().getResources().getString(R.string.difficulty_wins) + " " + "(" + godController.getNameForDifficulty(ModeManager.getCurrentDifficulty()) + ")");
			winText.setText(String.valueOf(QuickPlayController.getMatchWinsForCurrentDifficulty()));

			showInterstitialAds();

			break;
		}
		// Any other mode only gets the shared steps below.
		default: {
			break;
		}
		}
		// Runs for every mode. The new-high-score check comes from TennisRunController even
		// outside tennis run.
		setupHighscoreView();
		MixPanelWrapper.reportCaloriesBurntToMixpanelPeople();
	}

	/**
	 * Called only after a mode 0 win. It writes each entry of the online player list into the
	 * winbook table, and an empty list writes nothing.
	 */
	private void saveOpponents() {

		ArrayList<OnlinePlayer> opponents = godController.getOnlinePlayerList();

		for(int i = 0; i < opponents.size(); i++) {
			RoloDatabaseAdapter.getinstance(godController.getActivity()).insertRecordIntoWinbookTable(opponents.get(i));
		}
	}

	/**
	 * Fills the winner block with the opponent who has the highest score, and stores that
	 * opponent, the name and the flag id in fields for the play-on dialog.
	 */
	private void displayPlayonScreen() {


		winnerRelativeLayout.setVisibility(View.VISIBLE);
		winnerTextView.setVisibility(View.INVISIBLE);
		winnerNameTextView.setVisibility(View.INVISIBLE);
		onlineResultTextView.setVisibility(View.VISIBLE);

		if(onlineScoreboardSecondaryController != null) {
			// When the scoreboard is missing, the index stays at its current value, which is 0
			// unless set earlier.
			opponentIndexWithHighestScore = onlineScoreboardSecondaryController.getOpponentIndexCurrentHighestScore();
		}

		opponentWithHighestScore = godController.getOnlinePlayerList().get(opponentIndexWithHighestScore);
		// Three entries, so valid indexes are 0 to 2.
		opponentPlayerBackgroundDrawable = new int[] {R.drawable.img_opponent_1_background, R.drawable.img_opponent_2_background, R.drawable.img_opponent_3_background};

		winnerName = opponentWithHighestScore.getName();
		// Keeps only the first word, for example "Ana Maria" becomes "Ana". A name without a space
		// is kept whole.
		if(winnerName.contains(" ")) {
			winnerName = winnerName.substring(0, winnerName.indexOf(" "));
		}
		// The score shown is 0 when no online scoreboard is available.
		int winnerScore = 0;
		if(onlineScoreboardSecondaryController != null) {
			winnerScore = onlineScoreboardSecondaryController.getCurrentScoreForPlayer(opponentIndexWithHighestScore);
		}

		onlineResultTextView.setText(ApplicationHooks.getContext().getString(R.string.gameover_pre_you_lose, winnerScore, winnerName));
		// Uses the same index as the player list to pick the background colour.
		winnerImageView.setBackground(ApplicationHooks.getContext().getResources().getDrawable(opponentPlayerBackgroundDrawable[opponentIndexWithHighestScore]));
		winnerImageView.setImageBitmap(BitmapUtils.getCircularBitmap(opponentWithHighestScore.getProfilePhoto()));

		// Flag
		winnerFlagID = godController.getActivity().getResources().getIdentifier("img_country_" + opponentWithHighestScore.getPlayerCountryCode().toLowerCase(), "drawable", godController.getActivity().getPackageName());
		if(winnerFlagID != 0)
			BitmapUtils.setImageToImageView(winnerFlagImageView, winnerFlagID);
		else {
			// Fallback: the unknown-country image, cropped into a circle like the other flags.
			Bitmap playerFlagImage = BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(), R.drawable.img_country_unknown);
			Bitmap circularPlayerFlagImage = BitmapUtils.getCircularBitmap(playerFlagImage);
			winnerFlagImageView.setImageBitmap(circularPlayerFlagImage);
		}
	}

	/**
	 * Stores one session row per online player, both on a win and on a loss.
	 */
	private void saveUserAndSessionInDbForOnlineMatch() {

		ArrayList<OnlinePlayer> onlinePlayerList = godController.getOnlinePlayerList();

		for(int i = 0; i < onlinePlayerList.size(); i++) {
			RoloDatabaseAdapter.getinstance(godController.getActivity()).insertDataIntoSessionTable(onlinePlayerList.get(i).getId(), onlinePlayerList.get(i).getSessionId());
		}
	}

	/**
	 * Sets the title, the counters and which action rows are shown for mode 0. After a win that
	 * means share and return; after a loss it means play on and give up.
	 */
	private void setupOnlineView() {

		if(playerWon) {
			
			// Adds one to the stored total of online wins, starting from 0 when the key is absent.
			SharedPreferencesHelper.setInt("ONLINE_PLAYER_TOTAL_WIN",
					SharedPreferencesHelper.getInt("ONLINE_PLAYER_TOTAL_WIN", 0) + 1);
			MixPanelWrapper.incrementOnlineWonMatchCountToUserProperties(1);
			
			// Subtracts one from the stored loss total. The default is 1, so an absent key becomes
			// 0.
			SharedPreferencesHelper.setInt("ONLINE_PLAYER_TOTAL_LOSS",
					SharedPreferencesHelper.getInt("ONLINE_PLAYER_TOTAL_LOSS", 1) - 1);
			MixPanelWrapper.incrementOnlineLostMatchCountToUserProperties(-1);

			// Reports a stage change on every tenth win. For example, 20 wins gives a stage of 20
			// / 10 + 1 = 3.
			if(SharedPreferencesHelper.getInt("ONLINE_PLAYER_TOTAL_WIN", 0) % 10 == 0) {
				int stage = (SharedPreferencesHelper.getInt("ONLINE_PLAYER_TOTAL_WIN", 0) / 10) + 1;
				MixPanelWrapper.trackStageUp(stage);
			}

			titleTextView.setText(R.string.gameover_you_win);

			// Shows the winner labels and hides the result line. declareWinner fills them right
			// after this.
			winnerRelativeLayout.setVisibility(View.VISIBLE);
			winnerTextView.setVisibility(View.VISIBLE);
			winnerNameTextView.setVisibility(View.VISIBLE);
			onlineResultTextView.setVisibility(View.INVISIBLE);

			((RelativeLayout) view.findViewById(R.id.playOnRelativeLayout)).setVisibility(View.GONE);
			((RelativeLayout) view.findViewById(R.id.playOnHelper)).setVisibility(View.GONE);
			((RelativeLayout) view.findViewById(R.id.shareOnlineMatchRelativeLayout)).setVisibility(View.VISIBLE);
			((RelativeLayout) view.findViewById(R.id.shareOnlineMatchHelper)).setVisibility(View.VISIBLE);
			((RelativeLayout) view.findViewById(R.id.giveupRelativeLayout)).setVisibility(View.GONE);
			((RelativeLayout) view.findViewById(R.id.giveupHelper)).setVisibility(View.GONE);
			((RelativeLayout) view.findViewById(R.id.returnToOnlineModeRelativeLayout)).setVisibility(View.VISIBLE);
			((RelativeLayout) view.findViewById(R.id.returnToOnlineModeHelper)).setVisibility(View.VISIBLE);
		} else {

			// Loss layout: the result line replaces the winner labels until the player gives up.
			winnerRelativeLayout.setVisibility(View.VISIBLE);
			winnerTextView.setVisibility(View.INVISIBLE);
			winnerNameTextView.setVisibility(View.INVISIBLE);
			onlineResultTextView.setVisibility(View.VISIBLE);

			titleTextView.setText(R.string.gameover_out_of_time);
			// Spanish gets a fixed smaller title size of 20 dip.
			if(godController.getLanguage().compareToIgnoreCase("es") == 0) {
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			}

			((RelativeLayout) view.findViewById(R.id.playOnRelativeLayout)).setVisibility(View.VISIBLE);
			((RelativeLayout) view.findViewById(R.id.playOnHelper)).setVisibility(View.VISIBLE);
			((RelativeLayout) view.findViewById(R.id.shareOnlineMatchRelativeLayout)).setVisibility(View.GONE);
			((RelativeLayout) view.findViewById(R.id.shareOnlineMatchHelper)).setVisibility(View.GONE);
			((RelativeLayout) view.findViewById(R.id.giveupRelativeLayout)).setVisibility(View.VISIBLE);
			((RelativeLayout) view.findViewById(R.id.giveupHelper)).setVisibility(View.VISIBLE);
			((RelativeLayout) view.findViewById(R.id.returnToOnlineModeRelativeLayout)).setVisibility(View.GONE);
			((RelativeLayout) view.findViewById(R.id.returnToOnlineModeHelper)).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the given player as winner with their background, round photo and flag. For a draw the
	 * whole winner block is hidden, but it is still filled.
	 */
	private void declareWinner(OnlinePlayer onlinePlayer, int backgroundDrawable) {

		if(isDraw) {
			winnerRelativeLayout.setVisibility(View.INVISIBLE);
		} else {
			winnerRelativeLayout.setVisibility(View.VISIBLE);
		}

		// These visibility changes override whatever setupOnlineView or displayPlayonScreen set
		// before.
		winnerTextView.setVisibility(View.VISIBLE);
		winnerNameTextView.setVisibility(View.VISIBLE);
		onlineResultTextView.setVisibility(View.INVISIBLE);

		winnerTextView.setText(R.string.winner);
		winnerNameTextView.setText(onlinePlayer.getName());
		winnerImageView.setBackground(ApplicationHooks.getContext().getResources().getDrawable(backgroundDrawable));
		winnerImageView.setImageBitmap(BitmapUtils.getCircularBitmap(onlinePlayer.getProfilePhoto()));

		// Flag
		int winnerFlagID = godController.getActivity().getResources().getIdentifier("img_country_" + onlinePlayer.getPlayerCountryCode().toLowerCase(), "drawable", godController.getActivity().getPackageName());
		if(winnerFlagID != 0)
			BitmapUtils.setImageToImageView(winnerFlagImageView, winnerFlagID);
		else {
			Bitmap playerFlagImage = BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(), R.drawable.img_country_unknown);
			Bitmap circularPlayerFlagImage = BitmapUtils.getCircularBitmap(playerFlagImage);
			winnerFlagImageView.setImageBitmap(circularPlayerFlagImage);
		}
	}

	/**
	 * Plays the crowd clap and shows the banner only when TennisRunController reports a new high
	 * score. Otherwise the banner is hidden.
	 */
	private void setupHighscoreView() {

		if(TennisRunController.isNewHighScore()) {

			// The game screen may be gone, so the sound is skipped when it is null.
			GameScreenSecondaryController gameScreenSecondaryController = (GameScreenSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
			if(gameScreenSecondaryController != null) {
				gameScreenSecondaryController.getGameInterface().playCrowdClapSound();
			}
			newHighScoreTextView.setVisibility(View.VISIBLE);
		} else {
			newHighScoreTextView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sends one event for a one-game match with score, status, mode, difficulty and court.
	 */
	private void reportFirstTimeMatchCompletedToMixPanel() {

		String matchMode = MixPanelWrapper.getMatchModeName(ModeManager.getCurrentMode());
		String matchDifficulty = MixPanelWrapper.getDifficultyName(ModeManager.getCurrentDifficulty());
		String matchCourt = MixPanelWrapper.getCourtName(godController.getGameSettings().getCourt());
		String score = getStringScore();
		String status = getStringMatchStatus();

		// Skips the event when the mode or difficulty name contains "Error", which is how these
		// lookups are treated as failed here.
		if((matchMode.contains("Error")) || (matchDifficulty.contains("Error"))) {
			return;
		}

		JSONObject props = new JSONObject();

		try {
			props.put(".Score", score);
			props.put(".Status", status);
			props.put(".Mode", matchMode);
			props.put(".Difficulty", matchDifficulty);
			props.put(".Court Type", matchCourt);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		MixPanelWrapper.trackEvent("First Match Complete", props);
	}
	
	/**
	 * Mode 0 sends the online summary. Other modes send a full event with stars, a restart marker
	 * and how the match was reached from the last game over.
	 */
	private void reportMatchCompletedToMixPanel() {
		
		if(ModeManager.getCurrentMode() == 0) {
			MixPanelWrapper.reportOnlineMatchCompleteToMixPanel(OnlineController.currentScore(), playerWon, onlineScoreboardSecondaryController.isAfterGameOver(), isDraw);

		} else {

			String matchRestart = "NO";
			String matchMode = MixPanelWrapper.getMatchModeName(ModeManager.getCurrentMode());
			String matchDifficulty = MixPanelWrapper.getDifficultyName(ModeManager.getCurrentDifficulty());
			String matchCourt = MixPanelWrapper.getCourtName(godController.getGameSettings().getCourt());

			// Turns the wrapper's static restart flag into "YES" or "NO".
			if(MixPanelWrapper.isMatchRestarted)
				matchRestart = "YES";

			String nextMatch = MixPanelWrapper.getStringForNextMatchStatus(MixPanelWrapper.nextMatchStatus);

			String score = getStringScore();
			String status = getStringMatchStatus();
			// Stars are sent as text, for example "3".
			String stars = "" + QuickPlayController.getStarsForCurrentMatch();

			// Same rule as the first-match report: no event when a name lookup gave an error text.
			if((matchMode.contains("Error")) || (matchDifficulty.contains("Error"))) {
				return;
			}

			JSONObject props = new JSONObject();

			try {
				props.put(".Score", score);
				props.put(".Status", status);
				props.put(".Stars", stars);
				props.put(".Mode", matchMode);
				props.put(".Difficulty", matchDifficulty);
				props.put(".Court Type", matchCourt);
				props.put(".Match Restarted?", matchRestart);
				props.put(".From Last Gameover", nextMatch);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			MixPanelWrapper.trackEvent("Match Complete", props);
		}
	}

	/**
	 * Maps playerWon to "Win" or "Lose". A draw is reported as "Lose" unless playerWon is true.
	 */
	private String getStringMatchStatus() {

		String status;
		if(playerWon) {
			status = "Win";
		} else {
			status = "Lose";
		}

		return status;
	}

	/**
	 * Returns an empty string when no scoreboard is available. Otherwise it returns the tennis run
	 * score, or games won by each side, such as "6 - 4".
	 */
	private String getStringScore() {

		String score = "";
		if(scoreboardSecondaryController != null) {

			if (ModeManager.getCurrentMode() == Modes.MODE_TENNIS_RUN) {
				score = TennisRunController.currentScore() + "";
			} else {
				score = String.valueOf(scoreboardSecondaryController.gamesPlayer) + " - " + String.valueOf(scoreboardSecondaryController.gamesOpponent);
			}
		}

		return score;
	}
	
	/**
	 * Logs a share event with the platform text and the mode name chosen for this tracker.
	 */
	private void reportSocialActivityToFlurry(String whichPlatform) {

		Map<String, String> articleParams = new HashMap<String, String>();
		String matchMode = godController.getNameForModeForFlurry(ModeManager.getCurrentMode());
		articleParams.put("Which Platform", whichPlatform);
		articleParams.put("Mode", matchMode);
		FlurryAgentWrapper.logEventWithParameters("Social Activity", articleParams);
	}
	
	/**
	 * The button name is stored under the "Which Platform" key.
	 */
	private void reportBtnPressToFlurry(String whichButton) {

		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Which Platform", whichButton);
		FlurryAgentWrapper.logEventWithParameters("Btn Press - GameOver", articleParams);
	}

	/**
	 * Shows the next-match row for quick play. A win offers the next difficulty and a loss the
	 * previous one, within the range 0 to 3.
	 */
	private void setNextDifficultyLevel() {

		nextMatchRelativeLayout.setVisibility(View.VISIBLE);

		if(playerWon) {
			// Difficulty 3 is the top one, so a win there hides the offer. Winning at 1 offers the
			// name for 2.
			if(ModeManager.getCurrentDifficulty() == 3)
				nextMatchRelativeLayout.setVisibility(View.INVISIBLE);
			else {
				titleTextView.setText(R.string.gameover_you_win);
				nextTextView.setText(R.string.gameover_harder);
				nextDifficutyTextView.setText(godController.getNameForDifficulty(ModeManager.getCurrentDifficulty() + 1));
			}
		} else {
			// Difficulty 0 is the lowest, so a loss there hides the offer. A loss at 2 offers the
			// name for 1.
			if(ModeManager.getCurrentDifficulty() == 0)
				nextMatchRelativeLayout.setVisibility(View.INVISIBLE);
			else {
				// The padding is converted from dp to pixels so the previous-match icon fits the
				// button.
				nextMatchImageView.setPadding(godController.getPixelForDp(10), godController.getPixelForDp(13), godController.getPixelForDp(15), godController.getPixelForDp(12));
				BitmapUtils.setImageToImageView(nextMatchImageView, R.drawable.img_icon_previous_match);
				titleTextView.setText(R.string.gameover_you_lose);
				nextTextView.setText(R.string.gameover_easier);
				nextDifficutyTextView.setText(godController.getNameForDifficulty(ModeManager.getCurrentDifficulty() - 1));
			}
		}
	}

	/**
	 * Builds and shows the full-screen play-on dialog for the leading opponent. It relies on
	 * displayPlayonScreen having filled winnerName, opponentWithHighestScore, the background array
	 * and winnerFlagID.
	 */
	private void oneMoreChanceButtonPressed() {

		// The dim overlay behind the dialog. The back button hides it again.
		alertBackgroundRelativeLayout.setVisibility(View.VISIBLE);

		oneMoreChanceDialog = new Dialog(godController.getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		oneMoreChanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so the dialog closes only through its back button or through the restart
		// listeners pressing that button.
		oneMoreChanceDialog.setCancelable(false);
		oneMoreChanceDialog.setContentView(R.layout.online_game_over_view);
		oneMoreChanceDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		TextView titletTextView = (TextView) oneMoreChanceDialog.findViewById(R.id.titleTextView);
		titletTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		
		// A draw uses the draw title. Both variants insert the shortened opponent name.
		if(isDraw) {
			titletTextView.setText(ApplicationHooks.getContext().getString(R.string.online_game_over_draw_title, winnerName));
		} else {
			titletTextView.setText(ApplicationHooks.getContext().getString(R.string.online_game_over_title, winnerName));
		}

		TextView playOnMatchTextView = (TextView) oneMoreChanceDialog.findViewById(R.id.playOnMatchTextView);
		playOnMatchTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		// The play-on text includes the extra match time from the god controller.
		playOnMatchTextView.setText(ApplicationHooks.getContext().getString(R.string.play_on, godController.TOTAL_EXTRA_MATCH_TIME_IN_SECONDS));

		// Spanish and French get smaller replay text sizes: 10 dip and 12 dip.
		if(godController.getLanguage().compareToIgnoreCase("es") == 0) {
			((TextView)oneMoreChanceDialog.findViewById(R.id.replayMatchTextView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		}
		
		if(godController.getLanguage().compareToIgnoreCase("fr") == 0) {
			((TextView)oneMoreChanceDialog.findViewById(R.id.replayMatchTextView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
		
		((TextView) oneMoreChanceDialog.findViewById(R.id.replayMatchTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		
		ImageView playerImageview = (ImageView) oneMoreChanceDialog.findViewById(R.id.playerImageView);
		ImageView flagImageView = (ImageView) oneMoreChanceDialog.findViewById(R.id.flagImageView);
		
		// Uses the same opponent index and background array as the play-on screen, so both show
		// the same player.
		playerImageview.setBackground(ApplicationHooks.getContext().getResources().getDrawable(opponentPlayerBackgroundDrawable[opponentIndexWithHighestScore]));
		playerImageview.setImageBitmap(BitmapUtils.getCircularBitmap(opponentWithHighestScore.getProfilePhoto()));

		if(winnerFlagID != 0) {
			BitmapUtils.setImageToImageView(flagImageView, winnerFlagID);
		} else {
			Bitmap playerFlagImage = BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(), R.drawable.img_country_unknown);
			Bitmap circularPlayerFlagImage = BitmapUtils.getCircularBitmap(playerFlagImage);
			flagImageView.setImageBitmap(circularPlayerFlagImage);
		}
		
		TextView playOnTicketsTextView = (TextView) oneMoreChanceDialog.findViewById(R.id.playOnTicketsTextView);
		TextView replayTicketsTextView = (TextView) oneMoreChanceDialog.findViewById(R.id.replayTicketsTextView);
		playOnTicketsTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		replayTicketsTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		// Shows the ticket cost of playing on and of a full rematch, read from the same constants
		// the listeners charge.
		playOnTicketsTextView.setText(String.valueOf(TicketConstants.DEPLETE_TICKETS_EXTRA_10_SECONDS.getValue()));
		replayTicketsTextView.setText(String.valueOf(TicketConstants.DEPLETE_TICKETS_REMATCH_ENTIRE_MATCH.getValue()));
		
		ImageButton backImageButton = (ImageButton) oneMoreChanceDialog.findViewById(R.id.backImageButton);
		ImageButton playOnMatchImageButton = (ImageButton) oneMoreChanceDialog.findViewById(R.id.playOnMatchImageButton);
		ImageButton replayMatchImageButton = (ImageButton) oneMoreChanceDialog.findViewById(R.id.replayMatchImageButton);
		
		// The right padding is passed to the press effect for this button only.
		ButtonPressEffect.registerOnTouchListener(backImageButton, backImageButton.getPaddingRight());
		// Closing order: re-arm the play-on listener, hide the overlay, dismiss, then clear the
		// field that the restart listeners test.
		backImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oneMoreChanceImageButtonListener.reset();
				alertBackgroundRelativeLayout.setVisibility(View.GONE);
				oneMoreChanceDialog.dismiss();
				oneMoreChanceDialog = null;
			}
		});
		ButtonPressEffect.registerOnTouchListener(playOnMatchImageButton);
		// Reuses the field listeners. Pressing either button first clicks this dialog's back
		// button, then charges and restarts.
		playOnMatchImageButton.setOnClickListener(restartButtonListener);
		ButtonPressEffect.registerOnTouchListener(replayMatchImageButton);
		replayMatchImageButton.setOnClickListener(restartOnlineMatchButtonListener);
		
		oneMoreChanceDialog.show();
	}
	
	/**
	 * Looks up the online scoreboard fresh each time and does nothing when it is absent.
	 */
	private void setIsFullRematch(boolean isFullRematch) {

		OnlineScoreboardSecondaryController onlineScoreboardSecondaryController = (OnlineScoreboardSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_ONLINE_SCORE_BOARD);
		if(onlineScoreboardSecondaryController != null) {
			onlineScoreboardSecondaryController.setIsFullRematch(isFullRematch);
		}
	}

	/**
	 * Adds one win to the counter for the given difficulty, then sends the total win count and all
	 * four counters through hudController.
	 */
	private void updateOnlineLeaderboardAndAchievements(int difficulty) {
		
		// Difficulties 0 to 3 each have their own key. Any other value is counted as difficulty 0.
		switch(difficulty) {
		case 0: {
			SharedPreferencesHelper.setInt("WINS_ONLINE_AMATEUR",
					SharedPreferencesHelper.getInt("WINS_ONLINE_AMATEUR", 0) + 1);
			break;
		}
		case 1: {
			SharedPreferencesHelper.setInt("WINS_ONLINE_PROFESSIONAL",
					SharedPreferencesHelper.getInt("WINS_ONLINE_PROFESSIONAL", 0) + 1);
			break;
		}
		case 2: {
			SharedPreferencesHelper.setInt("WINS_ONLINE_WORLDCLASS",
					SharedPreferencesHelper.getInt("WINS_ONLINE_WORLDCLASS", 0) + 1);
			break;
		}
		case 3: {
			SharedPreferencesHelper.setInt("WINS_ONLINE_LEGENDARY",
					SharedPreferencesHelper.getInt("WINS_ONLINE_LEGENDARY", 0) + 1);
			break;
		}
		default: {
			SharedPreferencesHelper.setInt("WINS_ONLINE_AMATEUR",
					SharedPreferencesHelper.getInt("WINS_ONLINE_AMATEUR", 0) + 1);
			break;
		}
		}

		// Leaderboard value is the total online wins stored by setupOnlineView.
		hudController.updateLeaderBoardOnGooglePlayServices(SharedPreferencesHelper.getInt("ONLINE_PLAYER_TOTAL_WIN", 0));
		hudController.updateAchievementsOnGooglePlayServices(
				SharedPreferencesHelper.getInt("WINS_ONLINE_AMATEUR", 0),
				SharedPreferencesHelper.getInt("WINS_ONLINE_PROFESSIONAL", 0), 
				SharedPreferencesHelper.getInt("WINS_ONLINE_WORLDCLASS", 0), 
				SharedPreferencesHelper.getInt("WINS_ONLINE_LEGENDARY", 0) );
	}

	/**
	 * Plays a sound, builds a plain-text share chooser with a subject and message, and starts it.
	 */
	private void buttonSharePressed() {

		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);

		String whichDisplay;
		String secondaryDeviceName = godController.getSecondDisplayName();
		
		// The second display name is matched by lower-case substring. The longer substring is
		// tested before the shorter one it contains, so that name does not fall into the shorter
		// match.
		if(secondaryDeviceName.toLowerCase().contains("chromecast")) {
			whichDisplay = ApplicationHooks.getContext().getString(R.string.share_message_helper, ApplicationHooks.getContext().getString(R.string.chromecast_beta));
		} else if(secondaryDeviceName.toLowerCase().contains("apple")) {
			whichDisplay = ApplicationHooks.getContext().getString(R.string.share_message_helper, ApplicationHooks.getContext().getString(R.string.apple_tv));
		} else if(secondaryDeviceName.toLowerCase().contains("chrome")) {
			whichDisplay = ApplicationHooks.getContext().getString(R.string.chrome_web_browser);
		} else {
			// Any name that matches none of the substrings uses the last display label.
			whichDisplay = ApplicationHooks.getContext().getString(R.string.share_message_helper, ApplicationHooks.getContext().getString(R.string.miracast));
		}

		if(intent != null) intent = null;
		intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The chooser from getChooserForShare replaces the intent created just above.
		intent = getChooserForShare();
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, ApplicationHooks.getContext().getResources().getString(R.string.motion_tennis));
		
		String socialString = getSocialStringToPost();
		// A one-game match shares the general message with the display label. Other matches share
		// the mode-specific text from getSocialStringToPost.
		if (godController.getGameSettings().getMaxGames() == MaxGamesCounts.GAMES_ONE.ordinal()) {
			intent.putExtra(android.content.Intent.EXTRA_TEXT, ApplicationHooks.getContext().getResources().getString(R.string.share_message, whichDisplay, "http://link.example/share"));
		} else {
			intent.putExtra(android.content.Intent.EXTRA_TEXT, socialString);
		}
		
		// Started from the application context. That works because the chooser carries
		// FLAG_ACTIVITY_NEW_TASK, which Android requires outside an activity.
		ApplicationHooks.getContext().startActivity(intent);

		reportSocialActivityToFlurry("Share");
	}

	/**
	 * Assumes the hosting activity is MainActivity.
	 */
	private void achievementButtonPressed() {
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		reportBtnPressToFlurry("Achievements");
		MainActivity mainActivity = (MainActivity) godController.getActivity();
		mainActivity.showAchivements();
	}

	/**
	 * Opens one fixed leaderboard, whatever the current mode.
	 */
	private void leaderboardButtonPressed() {
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		reportBtnPressToFlurry("Leaderboards");
		MainActivity mainActivity = (MainActivity) godController.getActivity();
		mainActivity.showLeaderboard(R.string.leaderboard_time_attack_winbook);
	}

	/**
	 * Builds share text for tennis run from the score, and for quick play and mode 0 from the
	 * result and the display label. It returns null for any other mode.
	 */
	private String getSocialStringToPost() {
		
		String strSocial = null;
		String strResult;
		
		if (ModeManager.getCurrentMode() == Modes.MODE_TENNIS_RUN) {
			// Format is pre text, score, post text and a link, joined with single spaces.
			strSocial = SOCIAL_TEXT_SURVIVAL_PRE + " " + TennisRunController.currentScore() + " " + SOCIAL_TEXT_SURVIVAL_POST + " " + "http://link.example/share";
		} else {

			String whichDisplay;
			String secondaryDeviceName = godController.getSecondDisplayName();
			
			// Same substring order as in buttonSharePressed.
			if(secondaryDeviceName.toLowerCase().contains("chromecast")) {
				whichDisplay = ApplicationHooks.getContext().getString(R.string.share_message_helper, ApplicationHooks.getContext().getString(R.string.chromecast_beta));
			} else if(secondaryDeviceName.toLowerCase().contains("apple")) {
				whichDisplay = ApplicationHooks.getContext().getString(R.string.share_message_helper, ApplicationHooks.getContext().getString(R.string.apple_tv));
			} else if(secondaryDeviceName.toLowerCase().contains("chrome")) {
				whichDisplay = ApplicationHooks.getContext().getString(R.string.chrome_web_browser);
			} else {
				whichDisplay = ApplicationHooks.getContext().getString(R.string.share_message_helper, ApplicationHooks.getContext().getString(R.string.miracast));
			}
			
			// The result word depends only on playerWon, so a draw uses "played a".
			if(playerWon)
				strResult = "won a";
			else
				strResult = "played a"; 
			
			if (ModeManager.getCurrentMode() == Modes.MODE_QUICK_PLAY) {
				strSocial = SOCIAL_TEXT_SINGLES_PRE + " " + strResult + " " + ApplicationHooks.getContext().getResources().getString(R.string.social_text_singles_mid, whichDisplay, "http://link.example/share");
			} else if (ModeManager.getCurrentMode() == 0) {
				strSocial = SOCIAL_TEXT_ONLINE_PRE + " " + strResult + " " + ApplicationHooks.getContext().getResources().getString(R.string.social_text_online_mid, whichDisplay, "http://link.example/share");
			} 
		}
		
		return strSocial;
	}

	/**
	 * Wraps an empty intent in a chooser titled "Share with", then sets ACTION_SEND, the
	 * text/plain type and NEW_TASK on the chooser intent that is returned.
	 */
	private Intent getChooserForShare() {

		if( mIntent!=null ) mIntent=null;

		mIntent = new Intent();

		mIntent = Intent.createChooser( mIntent, "Share with" );

		mIntent.setAction( android.content.Intent.ACTION_SEND );
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mIntent.setType( "text/plain" );
		return mIntent;
	}

	/**
	 * Reports the quit action, then pushes the unload screens that lead back to the menu.
	 */
	private void returnToMainMenu() {

		godController.getGameMenuAudio().playSound(GameAudios.SOUND_BACK);
		reportAftermathToFlurry(1);
		
		// Create secondary controller for unload game screen
		UnloadGameSecondaryController unloadGameSecondaryController = 
				new UnloadGameSecondaryController(ViewManager.inflateView(R.layout.unload_game_secondary_screen), godController);

		// Create Controller Object
		UnloadGameController unloadGameController = new UnloadGameController(ViewManager.inflateView(R.layout.unload_game_primary_screen), godController);

		// The secondary layout is pushed before the primary one, the same order as in
		// loadCalibrateScreen.
		godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_UNLOAD_GAME, unloadGameSecondaryController);
		godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_UNLOAD_GAME, unloadGameController);
	}

	/**
	 * Ends a lost online match for good. It charges one life, updates the track record and max
	 * score, shows the leading opponent as winner and switches the buttons to share and return.
	 */
	private void giveUpButtonPressed() {
		
		if(!EnergyManager.getInstance().canDepleteEnergy(EnergyConstants.DEPLETE_ENERGY_ON_GIVEUP)){
			// Not enough energy to deplete 
			Toast.makeText(godController.getActivity(), "ERROR: Unable to deplete life.", Toast.LENGTH_LONG).show();
			// Without energy, nothing is changed and the toast is the only effect.
			return;
		}
		
		// Increment current track record level
		OnlineMatchTrackRecord.incrementTrackRecordForCurrentLevel();
		
		// The charge happens after the energy check above, so the life total is only lowered when
		// enough energy was available.
		EnergyManager.getInstance().depleteEnergy(EnergyConstants.DEPLETE_ENERGY_ON_GIVEUP);

		// Decrease max score
		if(!isForfeit) {
			// A forfeit keeps the max score unchanged.
			OnlineMaxScore.getInstance().decreaseMaxScoreForMatchLost();
		}

		// A draw lowers the stored loss total and the lost count by one each and raises the draw
		// count by one.
		if (isDraw) {
			titleTextView.setText(R.string.gameover_draw);

			SharedPreferencesHelper.setInt("ONLINE_PLAYER_TOTAL_LOSS",
					SharedPreferencesHelper.getInt("ONLINE_PLAYER_TOTAL_LOSS", 1) - 1);
			MixPanelWrapper.incrementOnlineLostMatchCountToUserProperties(-1);
			MixPanelWrapper.incrementOnlineDrawMatchCountToUserProperties(1);

		} else {
			titleTextView.setText(R.string.gameover_you_lose);
		}

		// Clears the lose message, because declareWinner hides the result line and shows the
		// winner labels.
		onlineResultTextView.setText("");

		// Same three backgrounds as in displayPlayonScreen, chosen by a freshly read opponent
		// index.
		int[] opponentPlayerBackgroundDrawable = {R.drawable.img_opponent_1_background, R.drawable.img_opponent_2_background, R.drawable.img_opponent_3_background};
		int opponentIndex = 0;
		if(onlineScoreboardSecondaryController != null) {
			opponentIndex = onlineScoreboardSecondaryController.getOpponentIndexCurrentHighestScore();
		}
		OnlinePlayer onlinePlayer = godController.getOnlinePlayerList().get(opponentIndex);
		declareWinner(onlinePlayer, opponentPlayerBackgroundDrawable[opponentIndex]);

		if(scoreboardSecondaryController != null) {
			// Lets the scoreboard show the final loss with the same player and background.
			scoreboardSecondaryController.confirmPlayerLost(onlinePlayer, opponentPlayerBackgroundDrawable[opponentIndex], isDraw);
		}

		((RelativeLayout) view.findViewById(R.id.playOnHelper)).setVisibility(View.GONE);
		((RelativeLayout) view.findViewById(R.id.playOnRelativeLayout)).setVisibility(View.GONE);
		((RelativeLayout) view.findViewById(R.id.shareOnlineMatchHelper)).setVisibility(View.VISIBLE);
		((RelativeLayout) view.findViewById(R.id.shareOnlineMatchRelativeLayout)).setVisibility(View.VISIBLE);
		((RelativeLayout) view.findViewById(R.id.giveupHelper)).setVisibility(View.GONE);
		((RelativeLayout) view.findViewById(R.id.giveupRelativeLayout)).setVisibility(View.GONE);
		((RelativeLayout) view.findViewById(R.id.returnToOnlineModeHelper)).setVisibility(View.VISIBLE);
		((RelativeLayout) view.findViewById(R.id.returnToOnlineModeRelativeLayout)).setVisibility(View.VISIBLE);

		// The interstitial runs on a later loop pass, after these layout changes.
		showInterstitialAds();
	}

	/**
	 * Posts on a Handler bound to the calling thread's looper, so the ad request runs after the
	 * current message has been handled.
	 */
	private void showInterstitialAds() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
        	@Override
            public void run() {
        		godController.showInterstitialAd();
            }
        }, INTERSTITIAL_AD_DELAY_IN_MILLIS);
	}

	@SuppressWarnings("unused")
	private void replayPartialMatchButtonPressed() {
		
		if(ModeManager.getCurrentMode() == 0) {
			if(!TicketManager.getInstance().canDepleteTickets(TicketConstants.DEPLETE_TICKETS_REMATCH_PARTIAL_MATCH)){
				// Ticket store view
				MixPanelWrapper.trackTicketStoreOpened("Game Over");
				godController.showTicketStore(false, alertBackgroundRelativeLayout, null);
				return;
			}
			
			TicketManager.getInstance().depleteTickets(TicketConstants.DEPLETE_TICKETS_REMATCH_PARTIAL_MATCH);
		}
	}

	/**
	 * Plays a sound, hides this view, moves the difficulty one step and reports it, then pops the
	 * game-over screen and opens the calibrate screen.
	 */
	private void delayNextMatchButtonPress() {

		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);

		// The view is hidden only when a HUD exists. Without one, only the pop below removes the
		// screen.
		if (hudController != null) {
			hudController.setVisibility();
			view.setVisibility(View.INVISIBLE);
		}

		if (playerWon) {
			// Win raises the difficulty by one and logs action 2. Loss lowers it by one and logs
			// action 3. setNextDifficultyLevel hides this button at the ends of the range.
			ModeManager.setCurrentDifficulty(ModeManager.getCurrentDifficulty() + 1);
			reportAftermathToFlurry(2);
		} else {
			ModeManager.setCurrentDifficulty(ModeManager.getCurrentDifficulty() - 1);
			reportAftermathToFlurry(3);
		}

		// The game-over screen is popped before calibrate is reused or pushed.
		godController.popLayoutFromPrimaryScreen(ViewControllers.VC_GAME_OVER);

		// Reuse the calibrate screen if it exists, otherwise load it.
		CalibrateController calibrateController = (CalibrateController) godController.getPrimaryLayout(ViewControllers.VC_CALIBRATE);
		// An existing calibrate controller is re-entered through pseudoViewDidLoad instead of
		// being rebuilt.
		if(calibrateController != null) {
			calibrateController.pseudoViewDidLoad(godController.FROM_GAME_OVER_SCREEN_NEXT_MATCH, false);
		} else {
			loadCalibrateScreen(godController.FROM_GAME_OVER_SCREEN_NEXT_MATCH, false);
		}
	}

	/**
	 * Same flow as delayNextMatchButtonPress but keeps the difficulty and logs a restart. The flag
	 * is passed on to tell calibrate whether this is a full online rematch.
	 */
	private void delayRestartButtonPress(boolean isOnlineMatchRematch) {

		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		
		if (hudController != null) {
			hudController.setVisibility();
			view.setVisibility(View.INVISIBLE);
		}
		
		reportAftermathToFlurry(0);

		godController.popLayoutFromPrimaryScreen(ViewControllers.VC_GAME_OVER);

		// Reuse the calibrate screen if it exists, otherwise load it.
		CalibrateController calibrateController = (CalibrateController) godController.getPrimaryLayout(ViewControllers.VC_CALIBRATE);
		if(calibrateController != null) {
			calibrateController.pseudoViewDidLoad(godController.FROM_GAME_OVER_SCREEN_RESTART_GAME, isOnlineMatchRematch);
		} else {
			loadCalibrateScreen(godController.FROM_GAME_OVER_SCREEN_RESTART_GAME, isOnlineMatchRematch);
		}
	}
	
	/**
	 * Creates both calibrate controllers from freshly inflated layouts and pushes the secondary
	 * one first, then the primary one.
	 */
	private void loadCalibrateScreen(int location, boolean isOnlineMatchRematch) {
		
		// Create secondary controller for calibrate screen
		CalibrateSecondaryController calibrateSecondaryController = 
				new CalibrateSecondaryController(ViewManager.inflateView(R.layout.calibrate_secondary_screen), godController);
		godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_CALIBRATE, calibrateSecondaryController);
		
		// Create Controller Object
		CalibrateController calibrateController =
				new CalibrateController(ViewManager.inflateView(R.layout.calibrate_primary_screen), godController, location, isOnlineMatchRematch);
		godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_CALIBRATE, calibrateController);
	}

	/**
	 * Shows the stars block only after a win. The doubles mode earns 0 stars, and 0, like any
	 * count other than 1 to 3, matches no case and animates nothing.
	 */
	private void setupStarsView() {
		if(playerWon) {
			starsRelativeLayout.setVisibility(View.VISIBLE);

			int starsEarned = 0;
			
			if (ModeManager.getCurrentMode() != Modes.MODE_DOUBLES) {
				starsEarned = QuickPlayController.getStarsForCurrentMatch();
				// Three stars in quick play also complete an achievement when a HUD exists.
				if(starsEarned == 3 && (ModeManager.getCurrentMode() == Modes.MODE_QUICK_PLAY) && (hudController != null)) {
					hudController.achievementComplete("Achievement_QuickMatch_Stars");
				}
			}

			switch (starsEarned) {
			case 1:
				animateStars(1);
				break;
			case 2:
				animateStars(2);
				break;
			case 3:
				animateStars(3);
				break;
			}
		}
	}

	/**
	 * Fills star images one by one through nested posts 300 ms apart. Star 1 appears at 300 ms,
	 * star 2 at 600 ms and star 3 at 900 ms. It needs view.getHandler(), which Android returns
	 * only while the view is attached.
	 */
	private void animateStars(int numberOfStars) {

		switch(numberOfStars) {
		case 1: {
			view.getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The animation is reloaded for each star, so every star gets its own
					// instance.
					scaleAnimation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.scale);
					((ImageView) view.findViewById(R.id.starImageView1)).setImageBitmap(null);
					BitmapUtils.setImageToImageView(((ImageView) view.findViewById(R.id.starImageView1)), R.drawable.img_icon_star);
					((ImageView) view.findViewById(R.id.starImageView1)).startAnimation(scaleAnimation);
				}
			}, 300);
			break;
		} 
		case 2: {
			view.getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scaleAnimation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.scale);
					((ImageView) view.findViewById(R.id.starImageView1)).setImageBitmap(null);
					BitmapUtils.setImageToImageView(((ImageView) view.findViewById(R.id.starImageView1)), R.drawable.img_icon_star);
					((ImageView) view.findViewById(R.id.starImageView1)).startAnimation(scaleAnimation);

					view.getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							scaleAnimation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.scale);
							((ImageView) view.findViewById(R.id.starImageView2)).setImageBitmap(null);
							BitmapUtils.setImageToImageView(((ImageView) view.findViewById(R.id.starImageView2)), R.drawable.img_icon_star);
							((ImageView) view.findViewById(R.id.starImageView2)).startAnimation(scaleAnimation);
						}
					}, 300);
				}
			}, 300);
			break;
		}
		case 3: {
			view.getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scaleAnimation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.scale);
					((ImageView) view.findViewById(R.id.starImageView1)).setImageBitmap(null);
					BitmapUtils.setImageToImageView(((ImageView) view.findViewById(R.id.starImageView1)), R.drawable.img_icon_star);
					((ImageView) view.findViewById(R.id.starImageView1)).startAnimation(scaleAnimation);

					view.getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							scaleAnimation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.scale);
							((ImageView) view.findViewById(R.id.starImageView2)).setImageBitmap(null);
							BitmapUtils.setImageToImageView(((ImageView) view.findViewById(R.id.starImageView2)), R.drawable.img_icon_star);
							((ImageView) view.findViewById(R.id.starImageView2)).startAnimation(scaleAnimation);

							view.getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									scaleAnimation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.scale);
									((ImageView) view.findViewById(R.id.starImageView3)).setImageBitmap(null);
									BitmapUtils.setImageToImageView(((ImageView) view.findViewById(R.id.starImageView3)), R.drawable.img_icon_star);
									((ImageView) view.findViewById(R.id.starImageView3)).startAnimation(scaleAnimation);
								}
							}, 300);
						}
					}, 300);
				}
			}, 300);
			break;
		}
		}
	}

	/**
	 * Maps 0 to "Restart", 1 to "Quit", 2 to "Next" and 3 to "Previous". Restart, next and
	 * previous also report a new match start with the matching next-match status. Other values are
	 * logged as "error".
	 */
	private void reportAftermathToFlurry(int Action){
		String action = "error";
		switch(Action){
		case 0: {
			action = "Restart";
			MixPanelWrapper.reportMatchStartedToMixpanelForRestart(true, MixPanelWrapper.NEXT_MATCH_STATUS_NO, false, godController.getGameSettings().getCourt());
			break;
		}
		case 1: {
			action = "Quit";
			break;
		}
		case 2: {
			action = "Next";
			MixPanelWrapper.reportMatchStartedToMixpanelForRestart(false, MixPanelWrapper.NEXT_MATCH_STATUS_HARDER, false, godController.getGameSettings().getCourt());
			break;
		}
		case 3: {
			action = "Previous";
			MixPanelWrapper.reportMatchStartedToMixpanelForRestart(false, MixPanelWrapper.NEXT_MATCH_STATUS_EASIER, false, godController.getGameSettings().getCourt());
			break;
		}
		}
		// The Flurry event is sent for every value, including the unknown one.
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Action", action);
		FlurryAgentWrapper.logEventWithParameters("Aftermath", articleParams);
	}

	/**
	 * No action is needed here when a second display connects.
	 */
	@Override
	public void onSecondDisplayConnected() {}

	/**
	 * Entry point once this screen is shown. It sets text sizes, finds the HUD and game screen,
	 * fills the results, counts analytics, plays sound, clears any pause screen and updates the
	 * notification counter.
	 */
	@Override
	public void viewDidLoad() {

		// Spanish, French and German all use 14 dip for the wins label.
		if(godController.getLanguage().compareToIgnoreCase("es") == 0 || godController.getLanguage().compareToIgnoreCase("fr") == 0 ) {
			winTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

		} else if(godController.getLanguage().compareToIgnoreCase("de") == 0 ) {
			winTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

		}

		if(godController.getLanguage().compareToIgnoreCase("es") == 0) {
			newHighScoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		}

		// Both lookups must come before updateFeedback, which reads hudController for achievements
		// and the leaderboard.
		gameScreenSecondaryController = (GameScreenSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
		hudController = (HudController) godController.getPrimaryLayout(ViewControllers.VC_HUD);
		if(hudController != null) {
			// Hides the HUD and turns off its back button while game over is shown.
			hudController.setInvisibility();
			hudController.isBackButtonEnabled = false;
		}
		
		updateFeedback();

		// Custom apprater
		if(SharedPreferencesHelper.getBoolean("Custom Apprater Initial Impression", false)) {
			// The rating counter goes up only on a win, and only once the initial-impression flag
			// is stored.
			if(playerWon) {
				SharedPreferencesHelper.setInt("Custom Apprater Counter",
						SharedPreferencesHelper.getInt("Custom Apprater Counter", 0) + 1);
			}
		}

		// For matches longer than one game, a win moves one count from lost to won.
		if(playerWon && godController.getGameSettings().getMaxGames() != MaxGamesCounts.GAMES_ONE.ordinal() ) {
			MixPanelWrapper.genericModeDifficultyMatchLostIncrement(-1);
			MixPanelWrapper.genericModeDifficultyMatchWonIncrement(1);
		}
		
		// A one-game match hides the next, restart, star, win and score blocks and uses the
		// first-match event.
		if (godController.getGameSettings().getMaxGames() == MaxGamesCounts.GAMES_ONE.ordinal()) {
			setupUiForFirstTimeMatch();
			reportFirstTimeMatchCompletedToMixPanel();
		} else {
			reportMatchCompletedToMixPanel();
		}

		// Stop all sounds
		godController.getGameMenuAudio().stopAllSound();

		// A mode 0 win plays the crowd clap from the game screen. Every other case plays the
		// game-over music after all sounds are stopped.
		if((ModeManager.getCurrentMode() == 0) && playerWon) {
			gameScreenSecondaryController.getGameInterface().playCrowdWinClapSound();	
		} else {
			godController.getGameMenuAudio().playSound(GameAudios.MUSIC_GAME_OVER);
		}

		// Removes a pause screen left on top of game over.
		checkForPauseView();
		showShephertzNotificationAlertView();
	}

	/**
	 * Hides the rows that do not apply after a one-game match.
	 */
	private void setupUiForFirstTimeMatch() {

		nextMatchRelativeLayout.setVisibility(View.INVISIBLE);
		((RelativeLayout) view.findViewById(R.id.restartRelativeLayout)).setVisibility(View.GONE);
		starsRelativeLayout.setVisibility(View.INVISIBLE);
		((RelativeLayout) view.findViewById(R.id.winStatusRelativeLayout)).setVisibility(View.INVISIBLE);
		scoreRelativeLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Reads the stored counter and adds one. Below the limit, it stores the new value; on reaching
	 * the limit, it shows the alert without storing.
	 */
	private void showShephertzNotificationAlertView() {

		int notifyViewCounter = SharedPreferencesHelper.getInt("Notification alert view counter", 0);
		notifyViewCounter++;

		// Trace: stored 0 becomes 1 and is saved, and so on up to 4. The next call computes 4 + 1
		// = 5 and shows the alert.
		if(notifyViewCounter == NUMBER_OF_GAMES_BETWEEN_TWO_NOTIFICATION_ALERT) {

			godController.showShephertzNotificationAlertView();
		} else {
			// Increment counter 
			SharedPreferencesHelper.setInt("Notification alert view counter", notifyViewCounter);
		}
	}

	/**
	 * Pops the pause layout only when it is on the primary stack.
	 */
	public void checkForPauseView() {
		// Check if pause view is on top of game over, and pop it off
		PauseController pauseController = (PauseController) godController.getPrimaryLayout(ViewControllers.VC_PAUSE);
		if(pauseController != null) {
			godController.popLayoutFromPrimaryScreen(ViewControllers.VC_PAUSE);
		}
	}

	@Override
	public void onPause() {}

	/**
	 * Asks for confirmation before leaving. This happens only while the main menu button is
	 * enabled.
	 */
	@Override
	public void onBackButtonPressed() {

		// When the button is disabled, the back press is ignored.
		if(((ImageButton)view.findViewById(R.id.mainMenuImageButton)).isEnabled()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(godController.getActivity());
			TextView title = new TextView(godController.getActivity());
			title.setText(R.string.alert_are_you_sure);
			title.setBackgroundResource(R.drawable.gradient);
			title.setPadding(10, 10, 10, 10);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(ApplicationHooks.getContext().getResources().getColor(R.color.ftcw_green));
			title.setTextSize(22);
			builder.setCustomTitle(title);

			// The dialog can only be closed with Yes or No.
			builder.setCancelable(false);
			builder.setMessage(R.string.alert_do_you_want_to_return_to_main_menu);
			// Yes clicks the main menu button, which runs mainMenuButtonListener and
			// returnToMainMenu.
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((ImageButton) view.findViewById(R.id.mainMenuImageButton)).performClick();
				}
			} );
			// No just closes the dialog.
			builder.setNegativeButton(R.string.no, null);
			AlertDialog dialog = builder.show();
			// The message view can only be found after show() has built the dialog, so it is
			// centred afterwards.
			TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
			dialog.show();
		}
	}
}
