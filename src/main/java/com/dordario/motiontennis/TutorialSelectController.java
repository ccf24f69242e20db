/*
 * Tutorial selection menu: it sets fonts and the gray background, and wires a back button and two
 * one-off click listeners for the direction and shots tutorials. A choice writes the level ordinal
 * and fixed match defaults into game settings and reports the start. It then hides this view,
 * pushes calibration controllers onto both screens and sets up a quick-play match with the
 * calories reset. Back plays a sound, clears the tutorial flag, shows settings again and pops this
 * screen.
 */
package com.dordario.motiontennis;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TutorialSelectController extends ViewController {
	/**
	 * Public so that code outside this class can reach the listeners after construction.
	 */
	public OnOneOffClickListener shotsImageButtonListener;
	public OnOneOffClickListener directionImageButtonListener;
	private ImageView backGroundImageView;
	private LinearLayout waitLinearLayout;

	TutorialSelectController(View view, GodController godController) {
		super(view, godController);
		((TextView) view.findViewById(R.id.directionTextView))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.shotsTextView))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.titleTextView))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.waitTextView))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		backGroundImageView = (ImageView) view
				.findViewById(R.id.backGroundImageView);
		waitLinearLayout = (LinearLayout) view
				.findViewById(R.id.waitLinearLayout);

		setbackGroundImage();

		((ImageButton) view.findViewById(R.id.backImageButton))
				.setOnClickListener(new OnOneOffClickListener() {
					public void onOneClick(View view) {
						backButtonPressed();
					}
				});
		// The back button's touch effect gets its right padding; the two tutorial buttons use the
		// one-argument overload.
		ButtonPressEffect
				.registerOnTouchListener(
						(ImageButton) view.findViewById(R.id.backImageButton),
						((ImageButton) view.findViewById(R.id.backImageButton))
								.getPaddingRight());

		directionImageButtonListener = new OnOneOffClickListener() {
			@Override
			public void onOneClick(View v) {
				// Levels travel as ints: BASIC.ordinal() is 0 and INTERMEDIATE.ordinal() is 1.
				setDefaultTutorialSettingsWithLevel(TutorialLevels.TUTORIAL_LEVEL_BASIC
						.ordinal());
				// false matches the setTutorialStartedInGame(false) written by
				// setDefaultTutorialSettingsWithLevel.
				MixPanelWrapper.reportTutorialStartedToMixpanelForFirstTime(
						false, "Direction");
			}
		};

		shotsImageButtonListener = new OnOneOffClickListener() {
			@Override
			public void onOneClick(View v) {
				setDefaultTutorialSettingsWithLevel(TutorialLevels.TUTORIAL_LEVEL_INTERMEDIATE
						.ordinal());
				MixPanelWrapper.reportTutorialStartedToMixpanelForFirstTime(
						false, "Shots");
			}
		};

		((ImageButton) view.findViewById(R.id.directionImageButton))
				.setOnClickListener(directionImageButtonListener);
		ButtonPressEffect.registerOnTouchListener((ImageButton) view
				.findViewById(R.id.directionImageButton));
		((ImageButton) view.findViewById(R.id.shotsImageButton))
				.setOnClickListener(shotsImageButtonListener);
		ButtonPressEffect.registerOnTouchListener((ImageButton) view
				.findViewById(R.id.shotsImageButton));
	}

	@Override
	public void viewDidLoad() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onSecondDisplayConnected() {

	}

	public void setbackGroundImage() {
		BitmapUtils.setBackGroundImage(backGroundImageView,
				R.drawable.img_background_main_menu_gray,
				godController.getPrimaryScreenHeight(),
				godController.getPrimaryScreenWidth());
	}

	/**
	 * Settings is shown again and its tutorial listener reset before this layout is popped; when
	 * settings is absent, only the pop happens.
	 */
	private void backButtonPressed() {
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_BACK);
		godController.getGameSettings().setIsATutorial(false);
		SettingsController settingsController = (SettingsController) godController
				.getPrimaryLayout(ViewControllers.VC_SETTINGS);
		if (settingsController != null) {
			settingsController.setVisible();
			settingsController.tutorialButtonClickListener.reset();
		}
		godController.popLayoutFromPrimaryScreen(ViewControllers.VC_TUTORIAL_SELECT);
	}

	/**
	 * Each choice forces single-player, non-episode, menu-started play on the synthetic court
	 * before the match starts.
	 */
	private void setDefaultTutorialSettingsWithLevel(
			int tutorialRequiredLevelSettings) {
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		GameSettings gameSettings = godController.getGameSettings();
		gameSettings.setTutorial(tutorialRequiredLevelSettings);
		gameSettings.setTutorialStartedInGame(false);
		gameSettings.setIsAEpisode(false);
		gameSettings.setIsMultiplayer(false);
		gameSettings.setCourt(Courts.COURT_SYNTHETIC);
		startMatch();
	}

	public void setInvisibility() {
		view.setVisibility(View.INVISIBLE);
	}

	public void setVisibility() {
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Calibration screens are pushed before the quick-play match is set up.
	 */
	private void startMatch() {
		loadCalibrateScreen();
		ModeManager.setupQuickPlayMatch();
		CaloriesManager.resetCurrentCaloriesBurnt();
	}

	/**
	 * VISIBLE takes effect at once; any other value is applied only when the shrink-fade-out ends,
	 * so the panel stays shown during the animation.
	 */
	public void setWaitScreenVisibility(final int visibility) {
		if (visibility == View.VISIBLE) {
			waitLinearLayout.setVisibility(visibility);
		} else {
			Animation shrinkstartTransition = AnimationUtils.loadAnimation(
					ApplicationHooks.getContext(),
					R.anim.shrink_fade_out_center);
			shrinkstartTransition
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							waitLinearLayout.setVisibility(visibility);
						}
					});

			waitLinearLayout.startAnimation(shrinkstartTransition);
		}
	}

	/**
	 * This screen is only made invisible, not popped; the secondary calibration layout is pushed
	 * before the primary one.
	 */
	private void loadCalibrateScreen() {
		setInvisibility();

		View calibrateSecondaryScreenView = ViewManager
				.inflateView(R.layout.calibrate_secondary_screen);
		CalibrateSecondaryController calibrateSecondaryController = new CalibrateSecondaryController(
				calibrateSecondaryScreenView, godController);

		View calibratePrimaryScreenView = ViewManager
				.inflateView(R.layout.calibrate_primary_screen);
		CalibrateController calibrateController = new CalibrateController(
				calibratePrimaryScreenView, godController,
				godController.FROM_PRE_MATCH_START_UP, false);
		godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_CALIBRATE,
				calibrateSecondaryController);
		godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_CALIBRATE,
				calibrateController);

	}

	/**
	 * Hardware back goes through the same click path as a tap, and only while the button is
	 * enabled.
	 */
	@Override
	public void onBackButtonPressed() {
		if (((ImageButton) view.findViewById(R.id.backImageButton)).isEnabled()) {
			((ImageButton) view.findViewById(R.id.backImageButton))
					.performClick();
		}
	}

}
