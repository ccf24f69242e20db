/*
 * Drives the tennis scoreboard shown on the secondary display. The constructor looks up its
 * labels, layouts and image views once and caches them, and the game then calls the setters as
 * points, games and sets change, along with fade and slide animations for the score and message
 * panels. Most public methods post their view work to the view's Handler so they can be called off
 * the UI thread; the ones that touch views directly must already run on it. At match end
 * displayGameOver picks a layout from the current mode, while the online score and timer calls are
 * forwarded to the online scoreboard controller fetched from the god controller.
 */
package com.dordario.motiontennis;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ScoreboardSecondaryController extends ViewController {

	// UI components
	private Animation scaleAnimation;
	/**
	 * Tracks the last requested state of the point message so that repeated hide or show calls
	 * start only one slide animation; it flips on the caller's thread as soon as the animation is
	 * queued, before the animation runs.
	 */
	private boolean isPointMessageHidden=false;
	private TextView lblNamePlayer;
	private TextView lblNameOpponent;
	private TextView lblPointWonBy;
	private TextView lblBigScore;
	private TextView lblSecondaryMessage;
	private TextView lblPointMessage;
	private TextView lblGameScorePlayer;
	private TextView lblGameScoreOpponent;
	private TextView highScoreTextView;
	private TextView caloriesBurntTextView;
	private TextView caloriesBurnt;
	private TextView tooLateTextView;
	private TextView currentScoreTitleTextView;
	private TextView currentScoreText;
	private TextView highScoreTitleTextView;
	private TextView highScoreText;
	private TextView gameStatusTextView;
	private TextView winnerNameTextView;
	private TextView winnerTextView;

	private ImageView winnerImageView;
	private ImageView winnerFlagImageView;

	private RelativeLayout pointMessageView;
	private RelativeLayout bigScoreView;
	private RelativeLayout secondaryMessageView;
	private RelativeLayout tooLateMessageView;
	private RelativeLayout gameStatsView;
	private RelativeLayout starsRelativeLayout;
	private RelativeLayout gameStatusMessageView;
	private RelativeLayout tennisRunRelativeLayout;
	private RelativeLayout onlineScoreRelativeLayout;

	/**
	 * Five per-set game labels for the local side, indexed from 0 for the first set up to 4 for
	 * the fifth; setSetPlayer writes to them by that index.
	 */
	private TextView[] playerSets;
	// An array of our games object to store all of our sets
	private TextView[] opponentSets;
	/**
	 * Holds only the second to fifth set containers, so setSetVisibility maps set number n to
	 * index n-1 and the first set has no entry to toggle.
	 */
	private RelativeLayout[] setViews;
	private ImageView servicePlayerScoreView;
	private ImageView serviceOpponentScoreView;

	// The flash background screen
	private RelativeLayout flashBackground;

	// Game score values
	public String gamesPlayer;
	/**
	 * Filled only by setSetOpponent when the set index is 0, as the decimal text of the game
	 * count, on the UI thread inside the posted runnable.
	 */
	public String gamesOpponent;

	/**
	 * Every view is looked up once here and cached, so later methods never search the layout for
	 * these ids; the layout passed in must contain all of them, or the fields stay null and the
	 * first call that touches one throws.
	 */
	ScoreboardSecondaryController(final View view, GodController godController) {
		super(view, godController);

		// Storing the reference for the text views
		this.lblNamePlayer= (TextView) view.findViewById(R.id.lblNamePlayer);
		this.lblNameOpponent = (TextView) view.findViewById(R.id.lblNameOpponent);
		this.lblPointWonBy= (TextView) view.findViewById(R.id.lblPointWonBy);
		this.lblBigScore = (TextView) view.findViewById(R.id.lblBigScore);
		this.lblSecondaryMessage= (TextView) view.findViewById(R.id.lblSecondaryMessage);
		this.lblPointMessage= (TextView) view.findViewById(R.id.lblPointMessage);
		this.lblGameScorePlayer= (TextView) view.findViewById(R.id.lblGameScorePlayer);
		this.lblGameScoreOpponent= (TextView) view.findViewById(R.id.lblGameScoreOpponent);
		this.highScoreTextView = (TextView) view.findViewById(R.id.highScoreTextView);
		this.caloriesBurntTextView = (TextView) view.findViewById(R.id.caloriesBurntTextView);
		this.caloriesBurnt = (TextView) view.findViewById(R.id.caloriesBurnt);
		this.tooLateTextView = (TextView) view.findViewById(R.id.tooLateTextView);
		this.currentScoreTitleTextView = (TextView) view.findViewById(R.id.currentScoreTitleTextView);
		this.currentScoreText = (TextView) view.findViewById(R.id.currentScoreText);
		this.highScoreTitleTextView = (TextView) view.findViewById(R.id.highScoreTitleTextView);
		this.highScoreText = (TextView) view.findViewById(R.id.highScoreText);
		this.gameStatusTextView = (TextView) view.findViewById(R.id.gameStatusTextView);
		this.winnerNameTextView = (TextView) view.findViewById(R.id.winnerNameTextView);
		this.winnerTextView = (TextView) view.findViewById(R.id.winnerTextView);
		this.winnerImageView = (ImageView) view.findViewById(R.id.winnerImageView);
		this.winnerFlagImageView = (ImageView) view.findViewById(R.id.winnerFlagImageView);
		// Storing the reference for the relative layouts (for animations)
		this.pointMessageView = (RelativeLayout) view.findViewById(R.id.pointMessageView);
		this.bigScoreView = (RelativeLayout) view.findViewById(R.id.bigScoreView);
		this.secondaryMessageView = (RelativeLayout) view.findViewById(R.id.secondaryMessageView);
		this.tooLateMessageView = (RelativeLayout)view.findViewById(R.id.tooLateMessageView);
		this.gameStatsView = (RelativeLayout) view.findViewById(R.id.gameStatsView);
		this.starsRelativeLayout = (RelativeLayout) view.findViewById(R.id.starsRelativeLayout);
		this.gameStatusMessageView = (RelativeLayout) view.findViewById(R.id.gameStatusMessageView);
		this.tennisRunRelativeLayout = (RelativeLayout) view.findViewById(R.id.tennisRunRelativeLayout);
		this.onlineScoreRelativeLayout = (RelativeLayout) view.findViewById(R.id.onlineScoreRelativeLayout);

		this.playerSets = new TextView[]{
				(TextView)view.findViewById(R.id.gamesPlayer1stSet),
				(TextView)view.findViewById(R.id.gamesPlayer2ndSet),
				(TextView)view.findViewById(R.id.gamesPlayer3rdSet),
				(TextView)view.findViewById(R.id.gamesPlayer4thSet),
				(TextView)view.findViewById(R.id.gamesPlayer5thSet)
		};
		this.opponentSets = new TextView[]{
				(TextView)view.findViewById(R.id.gamesOpp1stSet), 
				(TextView)view.findViewById(R.id.gamesOpp2ndSet), 
				(TextView)view.findViewById(R.id.gamesOpp3rdSet), 
				(TextView)view.findViewById(R.id.gamesOpp4thSet), 
				(TextView)view.findViewById(R.id.gamesOpp5thSet)
		};
		this.setViews = new RelativeLayout[]{
				(RelativeLayout)view.findViewById(R.id.viewSecondSet),
				(RelativeLayout)view.findViewById(R.id.viewThirdSet),
				(RelativeLayout)view.findViewById(R.id.viewFourthSet),
				(RelativeLayout)view.findViewById(R.id.viewFifthSet)
		};
		this.servicePlayerScoreView = (ImageView)view.findViewById(R.id.servicePlayerScoreView);
		this.serviceOpponentScoreView = (ImageView)view.findViewById(R.id.serviceOpponentScoreView);
		// Storing the reference for the flash background (for animations)
		this.flashBackground = (RelativeLayout)view.findViewById(R.id.flashBackground);

		((TextView)view.findViewById(R.id.gamesPlayer1stSet)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.gamesOpp1stSet)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.gamesPlayer2ndSet)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.gamesOpp2ndSet)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.gamesPlayer3rdSet)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.gamesOpp3rdSet)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.gamesPlayer4thSet)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.gamesOpp4thSet)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.gamesPlayer5thSet)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.gamesOpp5thSet)).setTypeface(Typefaces.KOMIKA_AXIS);

		((TextView)view.findViewById(R.id.lblGameScorePlayer)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.lblGameScoreOpponent)).setTypeface(Typefaces.KOMIKA_AXIS);

		((TextView)view.findViewById(R.id.lblNamePlayer)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.lblNameOpponent)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.lblPointWonBy)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.lblBigScore)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.lblSecondaryMessage)).setTypeface(Typefaces.KOMIKA_AXIS);

		// The remaining labels get the same typeface through their cached fields, so every text on
		// the board shares one font.
		winnerTextView.setTypeface(Typefaces.KOMIKA_AXIS);

		gameStatusTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		lblPointMessage.setTypeface(Typefaces.KOMIKA_AXIS);
		highScoreTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		caloriesBurntTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		caloriesBurnt.setTypeface(Typefaces.KOMIKA_AXIS);
		tooLateTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		currentScoreTitleTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		currentScoreText.setTypeface(Typefaces.KOMIKA_AXIS);
		highScoreTitleTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		highScoreText.setTypeface(Typefaces.KOMIKA_AXIS);
		winnerNameTextView.setTypeface(Typefaces.KOMIKA_AXIS);
	}

	/**
	 * Runs once the view has loaded and changes only the too-late label, and only when the
	 * language code equals "fr" ignoring case; every other language keeps the size from the
	 * layout.
	 */
	@Override
	public void viewDidLoad() {
		// Set the too late message text to a smaller size when french is the language
		if (godController.getLanguage().compareToIgnoreCase("fr") == 0) {
			// A density factor of 1 keeps the base size; a gameStatsView tag of "xxhdpi", compared
			// ignoring case, scales it down to 0.66.
			float density = 1;
			if (gameStatsView.getTag() != null && gameStatsView.getTag().toString().equalsIgnoreCase("xxhdpi")) {
				density = 0.66f;
			}
			// Worked example: with the xxhdpi tag the size is 7 × 0.66 = 4.62 dip, and without it
			// the size is 7 dip.
			float baseSizeOfFrTooSlowMessage = 7f * density;
			tooLateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseSizeOfFrTooSlowMessage);
		}
	}

	/**
	 * Sets visibility directly rather than through a posted runnable, so it must be called on the
	 * UI thread; makeScoreBoardVisible, setVisibility and setInvisibility follow the same rule.
	 */
	public void makeScoreBoardInvisible()
	{
		view.setVisibility(View.INVISIBLE);
	}

	public void makeScoreBoardVisible()
	{
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads the label on the calling thread, so right after setNamePlayer it can still return the
	 * old text until the posted runnable has run.
	 */
	public String getNamePlayer() {
		return lblNamePlayer.getText().toString();
	}

	public String getNameOpponent() {
		return lblNameOpponent.getText().toString();
	}

	/**
	 * The label text is chosen only from the current mode: doubles shows the shared two-player
	 * string, and any other mode shows the local player string.
	 */
	public void setNamePlayer(String nm) {

		lblNamePlayer.getHandler().post(new Runnable() {
			@Override
			public void run() {

				// mode 10: two players share the score board
				if(ModeManager.getCurrentMode() == Modes.MODE_DOUBLES)
				{
					lblNamePlayer.setText(R.string.score_board_p1_p2);
				}
				else
				{
					lblNamePlayer.setText(R.string.score_board_you);
				}
			}
		});



	}

	/**
	 * The opponent label is formatted from a string resource with the opponent name that the god
	 * controller returns for the current difficulty.
	 */
	public void setNameOpponent(String nm) {

		// The runnable is posted through the player name label's Handler, so that label must be
		// attached to a window when this is called.
		lblNamePlayer.getHandler().post(new Runnable() {
			@Override
			public void run() {
				lblNameOpponent.setText(ApplicationHooks.getContext().getString(R.string.score_board_opponent,godController.getNameOfOpponentForDifficulty(ModeManager.getCurrentDifficulty())));
			}
		});	

	}

	/**
	 * Maps two fixed keys, compared ignoring case, to localised text built as the point string, "
	 * - ", and then the player or opponent string; any other key leaves the label as it was.
	 */
	public void setPointWonBy(final String pointWonBy) {
		lblPointWonBy.getHandler().post(new Runnable(){
			@Override
			public void run() {

				if(pointWonBy.compareToIgnoreCase("POINT - YOU") == 0)
					lblPointWonBy.setText(ApplicationHooks.getContext().getResources().getString(R.string.score_board_point) +" - "+ ApplicationHooks.getContext().getResources().getString(R.string.score_board_you));
				else if(pointWonBy.compareToIgnoreCase("POINT - OPPONENT") == 0)
					lblPointWonBy.setText(ApplicationHooks.getContext().getResources().getString(R.string.score_board_point) +" - "+ ApplicationHooks.getContext().getResources().getString(R.string.score_board_opponent,godController.getNameOfOpponentForDifficulty(ModeManager.getCurrentDifficulty())));

			}
		});
	}

	/**
	 * Shows the given text as is; the caller formats the score, and the text is applied later on
	 * the UI thread.
	 */
	public void setBigScore(final String Score) {
		lblBigScore.getHandler().post(new Runnable(){
			@Override
			public void run() {
				lblBigScore.setText(Score);
			}
		});
	}

	/**
	 * Translates four fixed English keys, compared ignoring case, to localised strings; an
	 * unrecognised key leaves the previous message on screen.
	 */
	public void setSecondaryMessage(final String secondaryMessage) {
		lblSecondaryMessage.getHandler().post(new Runnable(){
			@Override
			public void run() {
				if(secondaryMessage.compareToIgnoreCase("DOUBLE FAULT") == 0)
					lblSecondaryMessage.setText(R.string.score_board_double_fault);
				else if(secondaryMessage.compareToIgnoreCase("FAULT") == 0)
					lblSecondaryMessage.setText(R.string.score_board_fault);
				else if(secondaryMessage.compareToIgnoreCase("OUT") == 0)
					lblSecondaryMessage.setText(R.string.score_board_out);
				else if(secondaryMessage.compareToIgnoreCase("SIDE CHANGE") == 0)
					lblSecondaryMessage.setText(R.string.score_board_side_change);
			}
		});
	}

	/**
	 * Each key is tested in turn against exact case-insensitive equality, so at most one matches;
	 * for example "deuce" sets the deuce string, and an unknown key keeps the old text.
	 */
	public void setPointMessage(final String pointMessage) {
		lblPointMessage.getHandler().post(new Runnable(){
			@Override
			public void run() {
				if(pointMessage.compareToIgnoreCase("MATCH POINT") == 0)
					lblPointMessage.setText(R.string.score_board_match_point);
				if(pointMessage.compareToIgnoreCase("SET POINT") == 0)
					lblPointMessage.setText(R.string.score_board_set_point);
				if(pointMessage.compareToIgnoreCase("BREAK POINT") == 0)
					lblPointMessage.setText(R.string.score_board_break_point);
				if(pointMessage.compareToIgnoreCase("GAME POINT") == 0)
					lblPointMessage.setText(R.string.score_board_game_point);
				if(pointMessage.compareToIgnoreCase("TIE BREAKER") == 0)
					lblPointMessage.setText(R.string.score_board_tie_breaker);
				if(pointMessage.compareToIgnoreCase("DEUCE") == 0)
					lblPointMessage.setText(R.string.score_board_deuce);
			}
		});
	}

	/**
	 * Shows the text as given; the player and opponent game-score labels are set independently of
	 * each other.
	 */
	public void setGameScorePlayer(final String Score) {
		lblGameScorePlayer.getHandler().post(new Runnable(){
			@Override
			public void run() {
				lblGameScorePlayer.setText(Score);
			}
		});
	}

	public void setGameScoreOpponent(final String Score) {
		lblGameScoreOpponent.getHandler().post(new Runnable(){
			@Override
			public void run() {
				lblGameScoreOpponent.setText(Score);
			}
		});
	}

	/**
	 * Takes a zero-based set index from 0 to 4; the array is indexed before posting, so an index
	 * outside that range throws on the caller's thread.
	 */
	public void setSetPlayer(final int set, final int games) {
		playerSets[set].getHandler().post(new Runnable(){
			@Override
			public void run() {
				// If this is the first set then we also store the player's games
				if (set == 0)
					gamesPlayer = games + "";

				// Worked example: a set index of 2 and games of 6 make the third-set label show
				// "6".
				playerSets[set].setText(games + "");
			}
		});
	}

	public void setSetOpponent(final int set, final int games) {
		opponentSets[set].getHandler().post(new Runnable(){
			@Override
			public void run() {
				// If this is the first set then we also store the opponent's games
				if (set == 0)
					gamesOpponent = games + "";

				opponentSets[set].setText(games + "");
			}
		});
	}


	/**
	 * Fetches the HUD controller from the god controller on the UI thread and does nothing when
	 * that layout is not registered.
	 */
	public void hideQuitButton()
	{
		view.getHandler().post(new Runnable(){
			@Override
			public void run() {
				HudController controller = (HudController) godController.getPrimaryLayout(ViewControllers.VC_HUD);
				if (controller!=null)
					controller.hideQuitButton();
			}
		});
	}

	/**
	 * Resets visual elements of the view; currently does nothing
	 */
	public void resetVisuals() {


	}

	/**
	 * 
	 * 
	 * @param paramFromAlpha
	 * 			Alpha value at the start of the animation 
	 * @param paramToAlpha
	 * 			Alpha value at the end of the animation
	 * @param paramDuration
	 * 			The duration value of the animation
	 */
	public void fadeBigScore(float paramFromAlpha, float paramToAlpha, float paramDuration) {

		// Creating the alpha to animate
		final AlphaAnimation alphAnim = new AlphaAnimation(paramFromAlpha, paramToAlpha);
		// The float duration is truncated to whole milliseconds, so 500.9 becomes 500 ms.
		alphAnim.setDuration((long)paramDuration);
		// Fill-after keeps the final alpha once the animation ends, so fading to 0 leaves the
		// panel transparent even though its visibility stays VISIBLE.
		alphAnim.setFillAfter(true);

		// Launching the animation
		bigScoreView.getHandler().post(new Runnable(){
			@Override
			public void run() {
				bigScoreView.startAnimation(alphAnim);
			}
		});
	}


	/**
	 * Passes the volume on to the god controller's game audio for the in-game music channel only,
	 * with no thread hop.
	 */
	public void reduceInGameMusic(int volume)
	{
		this.godController.getGameMenuAudio().setVolume(GameAudios.MUSIC_INGAME, volume);
	}

	/**
	 * Shows pause message within the score board
	 */
	public void showGamePauseMessageOnScoreBoard()
	{
		// Writes the views directly, so the call must come from the UI thread; the pause string
		// shares the status label with the game-over texts and overwrites whatever is there.
		gameStatusTextView.setText(R.string.score_board_pause);
		gameStatusMessageView.setVisibility(RelativeLayout.VISIBLE);
	}

	/**
	 * Removes/Hide pause message from the score board
	 */
	public void removeGamePauseMessageFromScoreBoard()
	{
		// INVISIBLE rather than GONE, so the status area keeps its space in the layout.
		gameStatusMessageView.setVisibility(RelativeLayout.INVISIBLE);	
	}

	/**
	 * 
	 * 
	 * @param paramFromAlpha
	 * 			Alpha value at the start of the animation 
	 * @param paramToAlpha
	 * 			Alpha value at the end of the animation
	 * @param paramDuration
	 * 			The duration value of the animation
	 */
	public void fadeSecondaryMessage(float paramFromAlpha, float paramToAlpha, float paramDuration) {

		// Creating the alpha to animate
		final AlphaAnimation alphAnim = new AlphaAnimation(paramFromAlpha, paramToAlpha);
		// The animation object is built on the caller's thread and started only inside the posted
		// runnable.
		alphAnim.setDuration((long)paramDuration);
		alphAnim.setFillAfter(true);

		// Launching the animation
		secondaryMessageView.getHandler().post(new Runnable(){
			@Override
			public void run() {
				secondaryMessageView.startAnimation(alphAnim);
			}
		});
	}

	/**
	 * 
	 * 
	 * @param paramFromAlpha
	 * 			Alpha value at the start of the animation 
	 * @param paramToAlpha
	 * 			Alpha value at the end of the animation
	 * @param paramDuration
	 * 			The duration value of the animation
	 */
	public void fadeTooLateMessage(float paramFromAlpha, float paramToAlpha, float paramDuration) {

		// Creating the alpha to animate
		final AlphaAnimation alphAnim = new AlphaAnimation(paramFromAlpha, paramToAlpha);
		// Same truncation and fill-after behaviour as the other fade methods, applied to the
		// too-late panel.
		alphAnim.setDuration((long)paramDuration);
		alphAnim.setFillAfter(true);

		// Launching the animation
		tooLateMessageView.getHandler().post(new Runnable(){
			@Override
			public void run() {
				tooLateMessageView.startAnimation(alphAnim);
			}
		});
	}

	/**
	 * 
	 * 
	 * @param paramDuration
	 * 			The duration value of the fade animation
	 */
	public void fadeOutEffect(final float paramDuration) {

		// Builds the animation on the UI thread and runs the flash from fully opaque to fully
		// transparent; without fill-after the background returns to its own alpha once the
		// animation ends.
		flashBackground.getHandler().post(new Runnable(){
			@Override
			public void run() {
				// Creating the fadeout animation
				final AlphaAnimation alphAnim = new AlphaAnimation(1.0f,0.0f);
				alphAnim.setDuration((long)paramDuration);

				// Creating a an animation set to group animations together
				AnimationSet setAnimation = new AnimationSet(true);
				setAnimation.addAnimation(alphAnim);

				// Starting the animation
				flashBackground.startAnimation(setAnimation);
			}
		});
	}

	/**
	 * Hides the game stats from the score board
	 */
	public void hideGameStats()
	{
		// Hides both the stats and the online winner panels and clears the pause message, all
		// inside one posted runnable, so the pause call runs on the UI thread as it requires.
		gameStatsView.getHandler().post(new Runnable(){
			@Override
			public void run() {
				gameStatsView.setVisibility(RelativeLayout.INVISIBLE);
				onlineScoreRelativeLayout.setVisibility(RelativeLayout.INVISIBLE);
				removeGamePauseMessageFromScoreBoard();
			}
		});
	}

	/**
	 * Checks whether the game stats are visible or not
	 */
	public boolean isGameStatsVisible()
	{
		// Only VISIBLE counts, so INVISIBLE and GONE both give false; because hideGameStats is
		// posted, a check made just after it can still see VISIBLE.
		if (gameStatsView.getVisibility() == RelativeLayout.VISIBLE)
			return true;
		
		return false;
	}

	/**
	 * Shows the stats panel, refreshes the high-score badge, then fills the panels for the current
	 * mode; a mode that matches none of the three branches gets only the stats panel and the
	 * badge.
	 */
	public void displayGameOver(final boolean didPlayerWin)
	{
		gameStatsView.getHandler().post(new Runnable() {
			@Override
			public void run() {
				gameStatsView.setVisibility(View.VISIBLE);

				// check if the current score is a high score
				setupNewHighScoreView();

				// mode 4: tennis run
				if (ModeManager.getCurrentMode() == Modes.MODE_TENNIS_RUN)
				{
					gameStatusTextView.setText(R.string.gameover_title);
					gameStatusMessageView.setVisibility(View.VISIBLE);
					// Calories are truncated to a whole number before display, so 42.8 shows as
					// "42".
					caloriesBurnt.setText(String.valueOf((int)CaloriesManager.currentTennisRunCaloriesBurnt()));
					starsRelativeLayout.setVisibility(View.INVISIBLE);
					onlineScoreRelativeLayout.setVisibility(View.INVISIBLE);
				}
				// mode 8: quick match
				else if(ModeManager.getCurrentMode() == Modes.MODE_QUICK_PLAY)
				{
					caloriesBurnt.setText(String.valueOf((int)CaloriesManager.currentQuickMatchCaloriesBurnt()));
					gameStatusMessageView.setVisibility(View.VISIBLE);
					onlineScoreRelativeLayout.setVisibility(View.INVISIBLE);
					if(didPlayerWin)
					{
						gameStatusTextView.setText(R.string.gameover_you_win);

						// Stars stay hidden for a one-game match, yet setupStarsView still runs
						// and resets and animates the hidden images.
						if(godController.getGameSettings().getMaxGames() == MaxGamesCounts.GAMES_ONE.ordinal()) {
							starsRelativeLayout.setVisibility(View.INVISIBLE);
						}
						else {
							starsRelativeLayout.setVisibility(View.VISIBLE);
						}

						setupStarsView();
					}
					else
					{
						gameStatusTextView.setText(R.string.gameover_you_lose);
						starsRelativeLayout.setVisibility(View.INVISIBLE);
					}
				// mode 0: online match
				} else if (ModeManager.getCurrentMode() == 0) {
					caloriesBurnt.setText(String.valueOf((int)CaloriesManager.currentOnlineMatchCaloriesBurnt()));
					starsRelativeLayout.setVisibility(View.INVISIBLE);
					gameStatsView.setVisibility(View.INVISIBLE);
					gameStatusMessageView.setVisibility(View.VISIBLE);
					if (didPlayerWin) {
						gameStatusTextView.setText(R.string.gameover_you_win);
						OnlinePlayer localPlayer = godController.getLocalPlayer();
						// Fills the winner panel with the local player and makes it visible,
						// because the draw flag passed here is false.
						declareWinner(localPlayer, R.drawable.img_local_player_background, false);

						int visibility;
						// This overrides the flag visibility that declareWinner left, so the
						// country flag shows only when the god controller asks for it.
						if (godController.getShouldShowCountry()) {
							visibility = View.VISIBLE;
						}
						else {
							visibility = View.INVISIBLE;
						}
						winnerFlagImageView.setVisibility(visibility);
					} else {
						onlineScoreRelativeLayout.setVisibility(View.INVISIBLE);
						gameStatusTextView.setText(R.string.gameover_out_of_time);
					}
				}
			}
		});
	}

	/**
	 * Execution of a public method that tells the player he/she has lost
	 */
	public void confirmPlayerLost(OnlinePlayer onlinePlayer, int imageDrawable, boolean gameDraw)
	{
		// Runs on the caller's thread, so it must be called from the UI thread; the draw text is
		// chosen first and declareWinner then sets the rest of the panel.
		if (gameDraw)
			gameStatusTextView.setText(R.string.gameover_draw);
		else
			gameStatusTextView.setText(R.string.gameover_you_lose);

		declareWinner(onlinePlayer, imageDrawable, gameDraw);
	}

	/**
	 * Declares the winner of the game.
	 */
	private void declareWinner(OnlinePlayer winner, int backgroundImage, boolean gameDraw)
	{
		// On a draw the winner panel is hidden, but its name, image and flag are still filled in
		// below.
		if (gameDraw)
			onlineScoreRelativeLayout.setVisibility(View.INVISIBLE);
		else
			onlineScoreRelativeLayout.setVisibility(View.VISIBLE);

		winnerTextView.setText(R.string.winner);
		winnerNameTextView.setText(winner.getName());
		// The player image sits on the given background drawable, with the profile photo drawn as
		// a circle on top.
		winnerImageView.setBackground(ApplicationHooks.getContext().getResources().getDrawable(backgroundImage));
		winnerImageView.setImageBitmap(BitmapUtils.getCircularBitmap(winner.getProfilePhoto()));
		// The flag drawable is found by name: a country code of "FR" looks up "img_country_fr" in
		// the activity's package, and getIdentifier returns 0 when no such drawable exists.
		int flagResourceID = godController.getActivity().getResources().getIdentifier("img_country_" + winner.getPlayerCountryCode().toLowerCase(), "drawable", godController.getActivity().getPackageName());
		if (flagResourceID != 0)
			BitmapUtils.setImageToImageView(winnerFlagImageView, flagResourceID);
		else {
			// With no matching drawable, the fallback flag is decoded from resources and drawn as
			// a circle, unlike the matched flag, which is set as is.
			winnerFlagImageView.setImageBitmap(BitmapUtils.getCircularBitmap(BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(), R.drawable.img_country_unknown)));
		}
	}

	/**
	 * Animates the stars on the game over score board
	 */
	private void setupStarsView()
	{
		// All three stars go gray first, so a new result never shows the stars from a previous
		// match.
		resetStarsView();

		int numStars;
		if(ModeManager.getCurrentMode() == Modes.MODE_DOUBLES)
		{
			// Doubles always gets zero stars; any other mode asks QuickPlayController for the
			// count of the current match.
			numStars = 0;
		}
		else
		{
			numStars = QuickPlayController.getStarsForCurrentMatch();
		}
		
		// Only counts from 1 to 3 animate anything; zero, a negative or a larger value leaves all
		// three stars gray.
		switch(numStars)
		{
		case 1:
			animateStars(1);
			break;
		case 2:
			animateStars(2);
			break;
		case 3:
			animateStars(3);
			break;
		default:
			break;
		}
	}

	public void setVisibility() {

		view.setVisibility(View.VISIBLE);
	}

	public void setInvisibility() {
		view.setVisibility(View.INVISIBLE);
	}

	private void resetStarsView()
	{
		// Each star image is looked up again by id on every call, because the stars are not cached
		// in fields.
		BitmapUtils.setImageToImageView((ImageView) view.findViewById(R.id.starImageView1), 
				R.drawable.img_icon_star_gray);
		BitmapUtils.setImageToImageView((ImageView) view.findViewById(R.id.starImageView2), 
				R.drawable.img_icon_star_gray);
		BitmapUtils.setImageToImageView((ImageView) view.findViewById(R.id.starImageView3), 
				R.drawable.img_icon_star_gray);
	}

	private void animateStars(int numStars)
	{
		// Each star lights 300 ms after the one before it: star one at about 300 ms, star two at
		// about 600 ms and star three at about 900 ms, each delay counted from when the previous
		// runnable runs.
		switch(numStars)
		{
		case 1:

			// delayed by 300 milliseconds
			view.getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// A fresh scale animation is loaded for every star and stored in the shared
					// field, so each star gets its own instance.
					scaleAnimation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.scale);

					((ImageView) view.findViewById(R.id.starImageView1)).setImageBitmap(null);
					BitmapUtils.setImageToImageView((ImageView) view.findViewById(R.id.starImageView1), 
							R.drawable.img_icon_star);
					((ImageView) view.findViewById(R.id.starImageView1)).startAnimation(scaleAnimation);
				}
			}, 300);
			break;

		case 2:

			// delayed by 300 milliseconds
			view.getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scaleAnimation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.scale);

					((ImageView) view.findViewById(R.id.starImageView1)).setImageBitmap(null);
					BitmapUtils.setImageToImageView((ImageView) view.findViewById(R.id.starImageView1), 
							R.drawable.img_icon_star);
					((ImageView) view.findViewById(R.id.starImageView1)).startAnimation(scaleAnimation);

					// chain animation with a start point of (initially set 300 millis) post animation of imageview1 + additional 300 millis delay
					view.getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							scaleAnimation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.scale);

							((ImageView) view.findViewById(R.id.starImageView2)).setImageBitmap(null);
							BitmapUtils.setImageToImageView((ImageView) view.findViewById(R.id.starImageView2), 
									R.drawable.img_icon_star);
							((ImageView) view.findViewById(R.id.starImageView2)).startAnimation(scaleAnimation);
						}
					}, 300);
				}
			}, 300);
			break;

		case 3:

			// delayed by 300 milliseconds
			view.getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scaleAnimation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.scale);

					((ImageView) view.findViewById(R.id.starImageView1)).setImageBitmap(null);
					BitmapUtils.setImageToImageView((ImageView) view.findViewById(R.id.starImageView1), 
							R.drawable.img_icon_star);
					((ImageView) view.findViewById(R.id.starImageView1)).startAnimation(scaleAnimation);

					// chain animation with a start point of (initially set 300 millis) post animation of imageview1 + additional 300 millis delay
					view.getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							scaleAnimation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.scale);

							((ImageView) view.findViewById(R.id.starImageView2)).setImageBitmap(null);
							BitmapUtils.setImageToImageView((ImageView) view.findViewById(R.id.starImageView2), 
									R.drawable.img_icon_star);
							((ImageView) view.findViewById(R.id.starImageView2)).startAnimation(scaleAnimation);

							// chain animation with a start point of (initially set 300 millis) post animation of imageview2 + additional 300 millis delay
							view.getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									scaleAnimation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.scale);

									((ImageView) view.findViewById(R.id.starImageView3)).setImageBitmap(null);
									BitmapUtils.setImageToImageView((ImageView) view.findViewById(R.id.starImageView3), 
											R.drawable.img_icon_star);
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

	private void setupNewHighScoreView()
	{
		// Shows the badge whenever TennisRunController reports a new high score, whatever the
		// current mode.
		if (TennisRunController.isNewHighScore())
			highScoreTextView.setVisibility(View.VISIBLE);
		else
			highScoreTextView.setVisibility(View.INVISIBLE);
	}

	public void vibrateDevice() {

		ApplicationHooks.getContext();
		// Runs on the caller's thread without posting; the vibration lasts 500 ms, and Android
		// requires the VIBRATE permission for this call.
		Vibrator v = (Vibrator) godController.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrate for 500 milliseconds
		v.vibrate(500);
	}

	@Override
	public void onBackButtonPressed()
	{
		// Nothing to do
	}

	@Override
	public void onSecondDisplayConnected() {

	}

	@Override
	public void onPause() {

	}

	/**
	 * This is a public method that performs the action of hiding the point message view from the game score board (top)
	 */
	public void hidePointMessage() {

		// The guard lets only the first hide after a show start an animation, and the flag is set
		// before posting.
		if (isPointMessageHidden==false) {
			isPointMessageHidden=true;
			// True makes the alpha and the translation share one interpolator, and the set's
			// duration of 1000 ms applies to both.
			final AnimationSet setAnimation = new AnimationSet(true);
			final AlphaAnimation alphAnim = new AlphaAnimation(1.0f, 0.0f);
			// Moves the panel up by its own full height, from a y offset of 0 to -1.0 of its
			// height, while it fades from 1 to 0.
			TranslateAnimation trAnim = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
					TranslateAnimation.RELATIVE_TO_SELF,0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
					TranslateAnimation.RELATIVE_TO_SELF, -1.0f);

			setAnimation.addAnimation(alphAnim);
			setAnimation.addAnimation(trAnim);

			setAnimation.setDuration(1000L);
			// Fill-after holds the panel off-screen and transparent after the second, since its
			// visibility is never changed.
			setAnimation.setFillAfter(true);


			pointMessageView.getHandler().post(new Runnable(){
				@Override
				public void run() {
					pointMessageView.startAnimation(setAnimation);
				}
			});
		}
	}

	/**
	 * This is a public method that performs the action of showing the point message view from the game score board (top)
	 */
	public void showPointMessage() {

		// Runs only if a hide happened before, because the flag starts false, so a show call on a
		// fresh board does nothing.
		if (isPointMessageHidden) {
			isPointMessageHidden=false;
			// False lets the alpha and the translation each keep their own interpolator; the slide
			// runs the reverse of the hide, from -1.0 of its height back to 0.
			final AnimationSet setAnimation = new AnimationSet(false);
			final AlphaAnimation alphAnim = new AlphaAnimation(0.0f, 1.0f);
			TranslateAnimation trAnim = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
					TranslateAnimation.RELATIVE_TO_SELF,0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, 
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

			setAnimation.addAnimation(alphAnim);
			setAnimation.addAnimation(trAnim);

			setAnimation.setDuration(1000L);
			setAnimation.setFillAfter(true);

			// The animation is attached on the caller's thread and started again inside the posted
			// runnable.
			pointMessageView.setAnimation(setAnimation);
			pointMessageView.getHandler().post(new Runnable(){
				@Override
				public void run() {
					pointMessageView.startAnimation(setAnimation);

				}
			});
		}
	}

	/**
	 * This is a public method that shows/hides the service views on the view
	 */
	public void setServicePlayerScoreVisibility(final boolean visibility) {

		servicePlayerScoreView.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// GONE rather than INVISIBLE, so a hidden serve marker takes no space in the
				// layout.
				servicePlayerScoreView.setVisibility(visibility?View.VISIBLE:View.GONE);
			}
		});
	}

	/**
	 * This is a public method that shows/hides the service views on the view
	 */
	public void setServiceOpponentScoreVisibility(final boolean visibility) {

		serviceOpponentScoreView.getHandler().post(new Runnable() {
			@Override
			public void run() {
				serviceOpponentScoreView.setVisibility(visibility?View.VISIBLE:View.GONE);
			}
		});
	}

	/**
	 * This is a public method that shows/hides the tennis run score board view
	 */
	public void setTennisRunScoreBoardVisibility(final boolean visibility) {

		tennisRunRelativeLayout.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// INVISIBLE, so the tennis run board keeps its layout space while hidden.
				tennisRunRelativeLayout.setVisibility(visibility?View.VISIBLE:View.INVISIBLE);
			}
		});
	}

	/**
	 * This is a public method that sets the current high score for the tennis run score board/pause page
	 */
	public void setHighScoreForTennisRun()
	{
		highScoreText.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Shows the stored high score for the current difficulty as whole-number text.
				highScoreText.setText(String.valueOf(TennisRunController.getHighscoreForCurrentDifficulty()));
			}
		});
	}

	/**
	 * This is a public method the shows/hides the set views depending on the number of sets.
	 */
	public void setSetVisibility(final int setNumber, final boolean visibility)
	{
		// Set numbers of 0 or below are ignored; 2 toggles setViews[1], the third-set container,
		// and 5 toggles the fifth, while a number above 5 throws inside the posted runnable.
		if (setNumber>0)
		{
			setViews[setNumber-1].getHandler().post(new Runnable() {
				@Override
				public void run() {
					setViews[setNumber-1].setVisibility(visibility?View.VISIBLE:View.GONE);
				}
			});
		}
	}

	/**
	 * This is a public method the shows/hides the normal score board depending on the mode of play
	 */
	public void setNormalScoreBoardVisibility(final boolean visibility)
	{
		// Posted through the big score panel's Handler, and the two board layouts are looked up by
		// id each time because they are not cached.
		bigScoreView.getHandler().post(new Runnable() {
			@Override
			public void run() {
				((RelativeLayout)view.findViewById(R.id.scoreBoardRelativeLayout)).setVisibility(visibility?View.VISIBLE:View.INVISIBLE);
				secondaryMessageView.setVisibility(visibility?View.VISIBLE:View.INVISIBLE);
				// The big score panel is switched by alpha rather than by visibility, while the
				// other four panels use VISIBLE or INVISIBLE.
				bigScoreView.setAlpha(visibility? 1.0f : 0.0f);
				pointMessageView.setVisibility(visibility?View.VISIBLE:View.INVISIBLE);
				((RelativeLayout)view.findViewById(R.id.gameScoreRelativeLayout)).setVisibility(visibility?View.VISIBLE:View.INVISIBLE);
			}
		});
	}

	/**
	 * This is a public method that updates the current running score in the tennis run
	 */
	public void updateTennisRunScore()
	{
		currentScoreText.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// The current score is read twice, once for the label and once for the comparison.
				currentScoreText.setText(String.valueOf(TennisRunController.currentScore()));
				// Once the run reaches or passes the stored best, the high-score label follows the
				// current score: with a best of 120 and a current score of 125, both labels show
				// 125.
				if (TennisRunController.currentScore()>=TennisRunController.getHighscoreForCurrentDifficulty())
					highScoreText.setText(String.valueOf(TennisRunController.currentScore()));
			}
		});
	}

	/**
	 * This is a public method that updates the local player's score on the online score board
	 */
	public void updateOnlineScore()
	{
		currentScoreText.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// The online scoreboard is fetched on the UI thread each time, and when it is not
				// registered the call does nothing.
				OnlineScoreboardSecondaryController onlineScoreboardSecondaryController = (OnlineScoreboardSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_ONLINE_SCORE_BOARD);
				if (onlineScoreboardSecondaryController != null)
					onlineScoreboardSecondaryController.displayLocalPlayerScore();
			}
		});
	}

	/**
	 * This is a public method that pauses the match timer
	 */
	public void pauseOnlineTimer()
	{
		// Posted through the current-score label's Handler, so that label must be attached to a
		// window; resumeOnlineTimer uses the same pattern.
		currentScoreText.getHandler().post(new Runnable() {
			@Override
			public void run() {
				OnlineScoreboardSecondaryController onlineScoreboardSecondaryController = (OnlineScoreboardSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_ONLINE_SCORE_BOARD);
				if (onlineScoreboardSecondaryController != null)
					onlineScoreboardSecondaryController.pauseMatchTimer();
			}
		});
	}

	/**
	 * This is a public method that resumes the match timer
	 */
	public void resumeOnlineTimer()
	{
		// Resuming forwards to the online controller's match timer and skips silently when that
		// controller is absent.
		currentScoreText.getHandler().post(new Runnable() {
			@Override
			public void run() {
				OnlineScoreboardSecondaryController onlineScoreboardSecondaryController = (OnlineScoreboardSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_ONLINE_SCORE_BOARD);
				if (onlineScoreboardSecondaryController != null)
					onlineScoreboardSecondaryController.resumeMatchTimer();
			}
		});
	}

}
