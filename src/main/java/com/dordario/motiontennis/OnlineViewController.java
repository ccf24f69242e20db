/*
 * Runs the online menu screen: it shows the player's online record and stored world rank, lists
 * the winbook, and routes the user to a chosen-difficulty match, a random match or the
 * leaderboard. The constructor finds the widgets, applies the shared typeface and wires each
 * button, and viewDidLoad then fills in the win/loss numbers and builds the winbook list. Select
 * difficulty checks tickets and then energy before handing off to the select-game controller.
 * Random either pushes the second-display screen or picks a court and difficulty and pushes
 * calibrate screens on both displays. The back, select-difficulty and random paths that leave the
 * screen call distroyWinbook to drop the list adapter.
 */
package com.dordario.motiontennis;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordario.strings.SharedPreferencesHelper;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class OnlineViewController extends ViewController {

	/**
	 * Rows read from the database in setUpWinbook; distroyWinbook sets this and the adapter back
	 * to null.
	 */
	WinbookArrayList winbookArrayList = null;
	WinbookAdapter winbookAdapter = null;
	private RelativeLayout ratioRelativeLayout;
	private TextView winLossPercentageTextView;
	private TextView totalWinsTextView;
	private TextView totalLossesTextView;

	private ImageButton selectDifficultyImageButton;
	private ImageButton randomImageButton;

	/**
	 * Kept in fields so enableRandomButton and enableSelectDifficultyButton can call reset on
	 * them, and so they can be passed to the ticket and energy stores.
	 */
	private OnOneOffClickListener randomImageButtonListener;
	private OnOneOffClickListener selectDifficultyImageButtonListener;

	private TextView selectDifficultyTicketsTextView;
	/**
	 * Passed to the ticket and energy stores as the view they show over.
	 */
	private RelativeLayout alertBackgroundRelativeLayout;

	private TextView leaderboardRankTextView;

	private ListView winbookListView;
	private ImageButton leaderboardImageButton;

	OnlineViewController(View view, final GodController godController) {
		super(view, godController);

		alertBackgroundRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.alertBackgroundRelativeLayout);

		((TextView) view.findViewById(R.id.selectDifficultyTextView))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.randomTextView))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.winTextView))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.lossTextView))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.wonTextView))
				.setTypeface(Typefaces.KOMIKA_AXIS);

		leaderboardRankTextView = (TextView) view
				.findViewById(R.id.leaderboardRankTextView);
		leaderboardRankTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		// The stored rank falls back to DEFAULT_WORLD_RANK_NUMBER, which setLeaderboardRank shows
		// as the not-ranked text.
		setLeaderboardRank(SharedPreferencesHelper.getLong(
				godController.WORLD_RANK_NUMBER,
				godController.DEFAULT_WORLD_RANK_NUMBER));
		((MainActivity) godController.getActivity()).setLeaderboardRank();

		selectDifficultyImageButton = (ImageButton) view
				.findViewById(R.id.selectDifficultyImageButton);
		randomImageButton = (ImageButton) view
				.findViewById(R.id.randomImageButton);

		ratioRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.ratioRelativeLayout);

		winLossPercentageTextView = (TextView) view
				.findViewById(R.id.winLossPercentageTextView);
		winLossPercentageTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		totalWinsTextView = (TextView) view.findViewById(R.id.totalWinsTextView);
		totalWinsTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		totalLossesTextView = (TextView) view.findViewById(R.id.totalLossesTextView);
		totalLossesTextView.setTypeface(Typefaces.KOMIKA_AXIS);

		selectDifficultyTicketsTextView = ((TextView) view
				.findViewById(R.id.selectDifficultyTicketsTextView));
		selectDifficultyTicketsTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		// Shows the same ticket cost constant that selectDifficultyButtonPressed checks with
		// canDepleteTickets.
		selectDifficultyTicketsTextView.setText(String
				.valueOf(TicketConstants.DEPLETE_TICKETS_SELECT_DIFFICULTY
						.getValue()));

		winbookListView = (ListView) view.findViewById(R.id.winbookListView);

		BitmapUtils.setBackGroundImage((ImageView) view
				.findViewById(R.id.backGroundImageView),
				R.drawable.img_background_main_menu_gray,
				godController.getPrimaryScreenHeight(),
				godController.getPrimaryScreenWidth());

		// The back button's right padding is passed along with the button when the press effect is
		// registered.
		ButtonPressEffect.registerOnTouchListener(
				((ImageButton) view.findViewById(R.id.backImageButton)),
				((ImageButton) view.findViewById(R.id.backImageButton))
						.getPaddingRight());

		((ImageButton) view.findViewById(R.id.backImageButton))
				.setOnClickListener(new OnOneOffClickListener() {
					@Override
					public void onOneClick(View v) {
						backButtonPressed();
					}
				});

		leaderboardImageButton = (ImageButton) view
				.findViewById(R.id.leaderboardImageButton);
		// Unlike the other buttons this uses a plain View.OnClickListener, so there is no reset to
		// call for it.
		leaderboardImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leaderboardButtonPressed();
			}
		});
		ButtonPressEffect.registerOnTouchListener(leaderboardImageButton);

		selectDifficultyImageButtonListener = new OnOneOffClickListener() {
			@Override
			public void onOneClick(View v) {
				selectDifficultyButtonPressed();
			}
		};
		ButtonPressEffect.registerOnTouchListener(selectDifficultyImageButton);
		selectDifficultyImageButton
				.setOnClickListener(selectDifficultyImageButtonListener);

		randomImageButtonListener = new OnOneOffClickListener() {
			@Override
			public void onOneClick(View v) {
				randomButtonPressed();
			}
		};
		ButtonPressEffect.registerOnTouchListener(randomImageButton);
		randomImageButton.setOnClickListener(randomImageButtonListener);

	}

	public void enableSelectDifficultyButton() {
		selectDifficultyImageButtonListener.reset();
	}

	private void leaderboardButtonPressed() {
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		reportBtnPressToFlurry("Leaderboards");
		((MainActivity) godController.getActivity())
				.showLeaderboard(R.string.leaderboard_time_attack_winbook);
	}

	private void reportBtnPressToFlurry(String whichButton) {
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Which Button", whichButton);
		FlurryAgentWrapper.logEventWithParameters("Btn Press - OnlineMenu",
				articleParams);
	}

	/**
	 * Only the default value means "not ranked"; any other number, including 0, is formatted into
	 * the leaderboard_rank string.
	 */
	public void setLeaderboardRank(long rank) {
		if (rank != godController.DEFAULT_WORLD_RANK_NUMBER) {
			leaderboardRankTextView.setText(ApplicationHooks.getContext()
					.getString(R.string.leaderboard_rank, rank));
		}
		else {
			leaderboardRankTextView.setText(ApplicationHooks.getContext()
					.getString(R.string.leaderboard_not_ranked));
		}

	}

	@Override
	public void viewDidLoad() {

		// compareToIgnoreCase returning 0 matches the code in any letter case; German labels drop
		// to 7dip and Spanish to 6dip, and other languages keep the layout's size.
		if (godController.getLanguage().compareToIgnoreCase("de") == 0) {
			((TextView) view.findViewById(R.id.winTextView)).setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, 7);
			((TextView) view.findViewById(R.id.lossTextView)).setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, 7);
		}

		if (godController.getLanguage().compareToIgnoreCase("es") == 0) {
			((TextView) view.findViewById(R.id.winTextView)).setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, 6);
			((TextView) view.findViewById(R.id.lossTextView)).setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, 6);
		}

		maintainWinLossRatio();
		setUpWinbook();

	}

	/**
	 * Builds a fresh adapter from the twelve lists on each call, so it can rebuild the list after
	 * distroyWinbook has cleared it.
	 */
	public void setUpWinbook() {
		winbookArrayList = RoloDatabaseAdapter.getinstance(
				godController.getActivity()).getWinbookPlayerList();
		winbookAdapter = new WinbookAdapter(godController.getActivity(),
				winbookArrayList.getListOne(), winbookArrayList.getListTwo(),
				winbookArrayList.getListThree(), winbookArrayList.getListFour(),
				winbookArrayList.getListFive(), winbookArrayList.getListSix(),
				winbookArrayList.getListSeven(),
				winbookArrayList.getListEight(),
				winbookArrayList.getListNine(), winbookArrayList.getListTen(),
				winbookArrayList.getListEleven(),
				winbookArrayList.getListTwelve());
		winbookListView.setAdapter(winbookAdapter);
	}

	/**
	 * The adapter is cleared and notified before it is detached and set to null; a second call
	 * skips those steps because of the null check.
	 */
	private void distroyWinbook() {

		winbookArrayList = null;
		if (winbookAdapter != null) {
			winbookAdapter.clear();
			winbookAdapter.notifyDataSetChanged();
		}
		winbookListView.setAdapter(null);
		winbookAdapter = null;
	}

	/**
	 * Wins and losses come from preferences with 0 as the default, and the percentage is formatted
	 * with "##" as a whole number. For example, 3 wins and 1 loss give 300 / 4 = 75 and show
	 * "75%", and 2 wins and 1 loss give 66.67 and show "67%".
	 */
	private void maintainWinLossRatio() {
		int totalWin, totalLoss, totalMatches;
		totalWin = SharedPreferencesHelper.getInt(
				"ONLINE_PLAYER_TOTAL_WIN", 0);
		totalLoss = SharedPreferencesHelper.getInt(
				"ONLINE_PLAYER_TOTAL_LOSS", 0);
		totalMatches = totalWin + totalLoss;
		totalWinsTextView.setText(String.valueOf(totalWin));
		totalLossesTextView.setText(String.valueOf(totalLoss));
		ratioRelativeLayout.setVisibility(View.VISIBLE);
		// Without this guard, 0 / 0 in float would give NaN instead of "0%".
		if (totalMatches == 0) {
			winLossPercentageTextView.setText(new StringBuilder((new DecimalFormat(
					"##")).format(0f)).append("%").toString());
		} else {
			winLossPercentageTextView.setText(new StringBuilder((new DecimalFormat(
					"##")).format(((float) (totalWin * 100) / totalMatches)))
					.append("%").toString());
		}

	}

	/**
	 * Returns 1 to max inclusive: for max 3, Math.random() * 3 lies in [0, 3), the cast truncates
	 * it to 0, 1 or 2, and adding min gives 1, 2 or 3.
	 */
	private int getRandomNo(int max) {
		int min = 1;
		return (int) (Math.random() * ((max - min) + 1)) + min;
	}

	/**
	 * Tickets are checked first and then energy (using the give-up energy constant), and each
	 * failed check opens its store with this button's listener. Only when both checks pass does it
	 * hide this screen, release the winbook and ask the select-game controller to load the
	 * difficulty screen.
	 */
	private void selectDifficultyButtonPressed() {
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		if (!TicketManager.getInstance().canDepleteTickets(
				TicketConstants.DEPLETE_TICKETS_SELECT_DIFFICULTY)) {
			MixPanelWrapper.trackTicketStoreOpened("Online Menu");
			godController.showTicketStore(false, alertBackgroundRelativeLayout,
					selectDifficultyImageButtonListener);
		} else if (!EnergyManager.getInstance().canDepleteEnergy(
				EnergyConstants.DEPLETE_ENERGY_ON_GIVEUP)) {
			godController
					.showEnergyStore(alertBackgroundRelativeLayout,
							selectDifficultyImageButtonListener);
		} else {
			// Marks the match as not random before handing off, since randomButtonPressed sets the
			// same static flag to true.
			GodController.setIsRandomOnlineMatch(false);
			view.setVisibility(View.INVISIBLE);
			distroyWinbook();
			final SelectGameController selectGameController = (SelectGameController) godController
					.getPrimaryLayout(ViewControllers.VC_SELECT_GAME);
			if (selectGameController != null) {
				selectGameController.loadDifficultyScreen();
			}
		}
	}

	public void setVisible() {
		this.view.setVisibility(View.VISIBLE);
	}

	public void setInvisible() {
		this.view.setVisibility(View.INVISIBLE);
	}

	public void enableRandomButton() {
		randomImageButtonListener.reset();
	}

	/**
	 * Resets the select-game screen's online listener and shows that screen before this one is
	 * popped from the primary screen.
	 */
	private void backButtonPressed() {
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_BACK);

		SelectGameController selectGameController = (SelectGameController) godController
				.getPrimaryLayout(ViewControllers.VC_SELECT_GAME);
		if (selectGameController != null) {
			selectGameController.onlineClickListener.reset();
			selectGameController.setVisible();
		}
		distroyWinbook();
		godController.popLayoutFromPrimaryScreen(ViewControllers.VC_ONLINE);
	}

	/**
	 * The random flag is set before branching, so it is already true when the second-display
	 * screen is pushed. If a second display is connected and energy allows, the court is drawn
	 * from 1 to 3 and the difficulty from 1 to 4, and then the button's listener is reset at once
	 * because loadCalibrateScreen has already hidden this screen.
	 */
	private void randomButtonPressed() {
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		GodController.setIsRandomOnlineMatch(true);
		if (!godController.getIsSecondDisplayConnected()) {
			distroyWinbook();
			setInvisible();
			loadMiraCastScreen();
		} else if (!EnergyManager.getInstance().canDepleteEnergy(
				EnergyConstants.DEPLETE_ENERGY_ON_GIVEUP)) {
			godController.showEnergyStore(alertBackgroundRelativeLayout,
					randomImageButtonListener);
		} else {
			distroyWinbook();
			setRandomCourt(getRandomNo(3));
			setRandomDifficulty(getRandomNo(4));
			enableRandomButton();
		}
	}

	private void loadMiraCastScreen() {
		MiracastViewController miracastViewController = new MiracastViewController(
				ViewManager.inflateView(R.layout.miracast_primary_screen),
				godController, false, false);
		godController.pushLayoutOnPrimaryScreen(
				ViewControllers.VC_MIRACAST, miracastViewController);
	}

	/**
	 * 1 maps to grass, 2 to clay and 3 to synthetic; any other value also falls back to grass.
	 */
	private void setRandomCourt(int whichCourt) {
		switch (whichCourt) {
		case 1: {
			godController.getGameSettings().setCourt(Courts.COURT_GRASS);
			break;
		}

		case 2: {
			godController.getGameSettings().setCourt(Courts.COURT_CLAY);
			break;
		}

		case 3: {
			godController.getGameSettings().setCourt(Courts.COURT_SYNTHETIC);
			break;
		}

		default: {
			godController.getGameSettings().setCourt(Courts.COURT_GRASS);
			break;
		}
		}
	}

	/**
	 * Each case sets the player types for indices 2 and 4, a game-settings difficulty and the
	 * ModeManager difficulty. Case 3 differs in giving index 2 the type 0, and case 4 pairs
	 * game-settings difficulty 2 with ModeManager difficulty 3; values outside 1 to 4 match case
	 * 1.
	 */
	private void setRandomDifficulty(int whichDifficulty) {
		GameSettings gameSettings = godController.getGameSettings();
		switch (whichDifficulty) {
		case 1: {
			gameSettings.setPlayerType(2, 1);
			gameSettings.setPlayerType(4, 2);
			gameSettings.setDifficulty(0);
			ModeManager.setCurrentDifficulty(0);
			break;
		}

		case 2: {
			gameSettings.setPlayerType(2, 1);
			gameSettings.setPlayerType(4, 2);
			gameSettings.setDifficulty(1);
			ModeManager.setCurrentDifficulty(1);
			break;
		}

		case 3: {
			gameSettings.setPlayerType(2, 0);
			gameSettings.setPlayerType(4, 2);
			gameSettings.setDifficulty(2);
			ModeManager.setCurrentDifficulty(2);
			break;
		}

		case 4: {
			gameSettings.setPlayerType(2, 1);
			gameSettings.setPlayerType(4, 2);
			gameSettings.setDifficulty(2);
			ModeManager.setCurrentDifficulty(3);
			break;
		}

		default: {
			gameSettings.setPlayerType(2, 1);
			gameSettings.setPlayerType(4, 2);
			gameSettings.setDifficulty(0);
			ModeManager.setCurrentDifficulty(0);
			break;
		}
		}

		// Runs after every case, so each random pick goes straight to calibration.
		loadCalibrateScreen();
	}

	/**
	 * The mode setup runs before the screens are built. The secondary calibrate screen is pushed
	 * before the primary one, which is created with FROM_PRE_MATCH_START_UP.
	 */
	private void loadCalibrateScreen() {
		completeModeSettings();

		this.view.setVisibility(View.INVISIBLE);

		SelectGameSecondaryController selectGameSecondaryController = (SelectGameSecondaryController) godController
				.getSecondaryLayout(ViewControllers.VC_SECONDARY_SELECT_GAME);
		if (selectGameSecondaryController != null) {
			selectGameSecondaryController.setInvisibility();
		}

		CalibrateSecondaryController calibrateSecondaryController = new CalibrateSecondaryController(
				ViewManager.inflateView(R.layout.calibrate_secondary_screen),
				godController);
		godController
				.pushLayoutOnSecondaryScreen(
						ViewControllers.VC_SECONDARY_CALIBRATE,
						calibrateSecondaryController);

		CalibrateController calibrateController = new CalibrateController(
				ViewManager.inflateView(R.layout.calibrate_primary_screen),
				godController, godController.FROM_PRE_MATCH_START_UP, false);
		godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_CALIBRATE,
				calibrateController);

	}

	/**
	 * Mode value 0 sets up an online match, and a mode not listed here leaves the settings
	 * untouched.
	 */
	private void completeModeSettings() {
		switch (ModeManager.getCurrentMode()) {

		case 0:
			ModeManager.setupOnlineMatch();
			break;

		case Modes.MODE_TENNIS_RUN:
			ModeManager.setupTennisRunMatch();
			break;

		case Modes.MODE_QUICK_PLAY:
			ModeManager.setupQuickPlayMatch();
			break;

		case Modes.MODE_KILL_ZOMBIES:
			ModeManager.setupKillZombiesMatch();
			break;

		case Modes.MODE_DOUBLES:
			ModeManager.setupDoublesMatch();
			break;

		default:
			break;
		}
	}

	@Override
	public void onSecondDisplayConnected() {

	}

	@Override
	public void onPause() {

	}

	/**
	 * The hardware back key goes through the on-screen back button's click, and does so only while
	 * that button is enabled.
	 */
	@Override
	public void onBackButtonPressed() {
		if (((ImageButton) view.findViewById(R.id.backImageButton)).isEnabled()) {
			((ImageButton) view.findViewById(R.id.backImageButton)).performClick();
		}

	}
}
