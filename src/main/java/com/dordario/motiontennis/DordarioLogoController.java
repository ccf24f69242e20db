/*
 * Runs the startup logo splash on the primary screen and then decides which screen comes next.
 * viewDidLoad loads the menu audio, applies the stored volumes and starts the first fade on the
 * upper logo layout. When that fade ends, its listener starts the same Animation object on the
 * second logo layout and swaps in a second listener. The second listener's end handler pushes the
 * first-time screen, the agreement screens or the game selection screens, starts the main menu
 * music unless the first-time screen was chosen, and pops both logo controllers.
 * onSecondDisplayConnected adds the mirrored secondary splash when a display appears during the
 * splash.
 */
package com.dordario.motiontennis;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordario.strings.SharedPreferencesHelper;

public class DordarioLogoController extends ViewController{

	private RelativeLayout roloLogoRelativeLayout, roloMotionLogoRelativeLayout;
	private ImageView dordarioLogoImageView, rolomotionLogoImageView;
	/**
	 * Both fields end up referencing one Animation instance, so only the listener set last fires;
	 * the second fade behaves differently only because its listener replaces the first.
	 */
	private Animation dordarioLogoAnimation, rolomotionLogoAnimation;
	/**
	 * Cleared only when the first-time screen is pushed, so that path skips the main menu music.
	 */
	private boolean shouldPlayMusic = true;
	/**
	 * Looked up in viewDidLoad; null means no game screen is registered yet, and the final end
	 * handler then asks the activity to load it.
	 */
	private GameScreenSecondaryController gameScreenSecondaryController;

	DordarioLogoController(View view, GodController godController) {
		super(view, godController);

		((TextView) view.findViewById(R.id.rolomotionIconTextView))
				.setTypeface(Typefaces.ARIAL_BOLD);

		rolomotionLogoAnimation = AnimationUtils.loadAnimation(
				ApplicationHooks.getContext(), R.anim.dordario_logo_alpha_animation);
		dordarioLogoAnimation = rolomotionLogoAnimation;
		roloLogoRelativeLayout = (RelativeLayout) view.findViewById(R.id.roloLogoRelativeLayout);
		roloMotionLogoRelativeLayout = (RelativeLayout) view.findViewById(R.id.roloMotionLogoRelativeLayout);
		dordarioLogoImageView = (ImageView) view.findViewById(R.id.dordarioLogoImageView);
		rolomotionLogoImageView = (ImageView) view.findViewById(R.id.rolomotionLogoImageView);

		BitmapUtils.setImageToImageView(dordarioLogoImageView,
				R.drawable.img_logo);
		BitmapUtils.setImageToImageView(rolomotionLogoImageView,
				R.drawable.img_logo_rolomotion);
		
		roloLogoRelativeLayout
		.setVisibility(RelativeLayout.INVISIBLE);
		roloMotionLogoRelativeLayout.setVisibility(RelativeLayout.INVISIBLE);
	}

	public void viewDidLoad() {
		/*
		 * Load the GameMenu audio and apply the stored volumes
		 */
		gameScreenSecondaryController = (GameScreenSecondaryController) godController
				.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
		// The audio must be allocated and loaded before the setVolume calls below act on its
		// sounds.
		godController.allocateGameMenuAudio();
		godController.loadGameMenuAudio();
		// Volumes come from preferences, with 100 as the default when nothing is stored; both
		// effect sounds share the SFX value.
		godController.getGameMenuAudio().setVolume(GameAudios.SOUND_OK,
				SharedPreferencesHelper.getInt("KEY_SFX_VOLUME", 100));
		godController.getGameMenuAudio().setVolume(GameAudios.SOUND_BACK,
				SharedPreferencesHelper.getInt("KEY_SFX_VOLUME", 100));
		godController.getGameMenuAudio().setVolume(
				GameAudios.MUSIC_MAIN_MENU,
				SharedPreferencesHelper.getInt("KEY_MUSIC_VOLUME",
						100));
		// In-game music plays at half the stored music volume using integer division, so 75 gives
		// 37 and the default 100 gives 50.
		godController.getGameMenuAudio().setVolume(
				GameAudios.MUSIC_INGAME, SharedPreferencesHelper.getInt(
						"KEY_MUSIC_VOLUME", 100)/2);
		godController.getGameMenuAudio().setVolume(
				GameAudios.MUSIC_GAME_OVER,
				SharedPreferencesHelper.getInt("KEY_MUSIC_VOLUME",
						100));
		// The settings object keeps the full, unhalved music volume.
		godController.getGameSettings().setMusicVolume(
				SharedPreferencesHelper.getInt("KEY_MUSIC_VOLUME",
						100));

		roloLogoRelativeLayout
				.startAnimation(dordarioLogoAnimation);
		setListnerToDordarioLogoAnimation();
	}

	private void setListnerToDordarioLogoAnimation() {
		dordarioLogoAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				// The finished animation is cleared from the first layout before the same object
				// is started on the second layout.
				roloLogoRelativeLayout.clearAnimation();
				roloMotionLogoRelativeLayout
						.startAnimation(rolomotionLogoAnimation);
				// Replaces the listener on the shared Animation, so the next end event runs the
				// navigation handler instead of repeating this step.
				setListnerToRolomotionAnimation();
			}
		});
	}

	private void setListnerToRolomotionAnimation() {
		rolomotionLogoAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				roloMotionLogoRelativeLayout.clearAnimation();
				// The game screen is loaded here, before any of the navigation branches below push
				// their layouts.
				if(gameScreenSecondaryController==null){
					MainActivity activity =  (MainActivity) godController.getActivity();
					activity.loadGameScreen();
				}
				
				// The first-time screen wins only when it has never been shown and no second
				// display is connected. Otherwise an unaccepted EULA shows the agreement pair, and
				// an accepted one shows the game selection pair, each pushing its secondary layout
				// before its primary one.
				if(!SharedPreferencesHelper.getBoolean("First time screen shown", false)
				   &&(!godController.getIsSecondDisplayConnected())){
					shouldPlayMusic = false;
					FirstTimeController firstTimeController = new FirstTimeController(
							ViewManager.inflateView(R.layout.first_time_primary_screen), godController,true,false);
					godController.pushLayoutOnPrimaryScreen(
							ViewControllers.VC_FIRST_TIME, firstTimeController);
				}
				else if (!SharedPreferencesHelper.getBoolean(
						"EULA accept", false)) {
					AgreementSecondaryController agreementSecondaryController = new AgreementSecondaryController(
							ViewManager.inflateView(R.layout.agreement_secondary_screen),
							godController);
					godController
							.pushLayoutOnSecondaryScreen(
									ViewControllers.VC_SECONDARY_AGREEMENT,
									agreementSecondaryController);

					AgreementController agreementController = new AgreementController(
							ViewManager.inflateView(R.layout.agreement_primary_screen),
							godController);
					godController.pushLayoutOnPrimaryScreen(
							ViewControllers.VC_AGREEMENT, agreementController);
				} else {
					SelectGameSecondaryController selectGameSecondaryController = new SelectGameSecondaryController(
							ViewManager.inflateView(R.layout.select_game_secondary_screen),
							godController);
					godController.pushLayoutOnSecondaryScreen(
							ViewControllers.VC_SECONDARY_SELECT_GAME,
							selectGameSecondaryController);

					SelectGameController selectGameController = new SelectGameController(
							ViewManager.inflateView(R.layout.select_game_primary_screen),
							godController,false);
					godController.pushLayoutOnPrimaryScreen(
							ViewControllers.VC_SELECT_GAME, selectGameController);
					if(gameScreenSecondaryController==null){
						
					}
				}
				if(shouldPlayMusic){
					// Stopping every sound first keeps the main menu track from overlapping
					// anything still playing.
					godController.getGameMenuAudio().stopAllSound();
					godController.getGameMenuAudio().playSound(GameAudios.MUSIC_MAIN_MENU);
				}
				// Both logo controllers are popped last, after the next screen has already been
				// pushed.
				godController.popLayoutFromPrimaryScreen(
						ViewControllers.VC_DORDARIO_LOGO);
				godController.popLayoutFromSecondaryScreen(ViewControllers.VC_SECONDARY_DORDARIO_LOGO, false);
			}
		});
	}

	@Override
	public void onBackButtonPressed() {

	}

	@Override
	public void onSecondDisplayConnected() {
		// The null check stops repeated connection events from pushing a second secondary splash,
		// and nothing is pushed while no display is reported as connected.
		DordarioLogoSecondaryController dordarioLogoSecondaryController = (DordarioLogoSecondaryController) godController
				.getSecondaryLayout(ViewControllers.VC_SECONDARY_DORDARIO_LOGO);
		if (godController.getIsSecondDisplayConnected()
				&& dordarioLogoSecondaryController == null) {
			dordarioLogoSecondaryController = new DordarioLogoSecondaryController(
					ViewManager.inflateView(R.layout.dordario_logo_secondary_screen),
					godController);
			godController.pushLayoutOnSecondaryScreen(
					ViewControllers.VC_SECONDARY_DORDARIO_LOGO,
					dordarioLogoSecondaryController);
		}

	}

	@Override
	public void onPause() {

	}
}
