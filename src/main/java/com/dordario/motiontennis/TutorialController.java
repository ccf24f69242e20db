/*
 * Runs one tutorial screen whose stage, shot hand and completion state live in native code: the
 * constructor starts the native controller with the tutorial level, and the setters pass values
 * through to it. The public show and hide methods post their work to a Handler made in the
 * constructor, so the view changes run on the thread that built the controller. displayHeader
 * reads the current native stage and builds a raw-resource video URI from that stage and the shot
 * hand in the game settings. Teaching stages play that video on the secondary tutorial video
 * controller; completion stages report analytics and mark the tutorial complete.
 * setTutorialVideoController must run before any header, background or video call, because those
 * calls use the secondary controller it fetches.
 */
package com.dordario.motiontennis;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TutorialController extends ViewController {

	/**
	 * Java copy of the completion state; each place that sets it also calls the native
	 * setTutorialCompleted with the same value.
	 */
	public boolean isTutorialCompleted = false;
	/**
	 * Stays true until the first video plays, so that video keeps its initial size.
	 */
	private boolean isTutorialStart = true;

	private RelativeLayout textHeaderRelativeLayout;
	private ImageView backGroundImageView;
	/**
	 * Base names of raw video resources; getVideoWithTutorialStage appends a hand suffix, e.g.
	 * "movie_tutorial_drop" + "_left".
	 */
	private final String VIDEO_PLAY_LEFT = "movie_tutorial_hitleft";
	private final String VIDEO_PLAY_RIGHT = "movie_tutorial_hitright";
	private final String VIDEO_SHOT_DROP = "movie_tutorial_drop";
	private final String VIDEO_SHOT_LOB = "movie_tutorial_lob";
	private final String VIDEO_SHOT_NORMAL = "movie_tutorial_normal";
	private final String VIDEO_HAND_RIGHT = "_right";
	private final String VIDEO_HAND_LEFT = "_left";

	/**
	 * Null until setTutorialVideoController runs.
	 */
	private TutorialVideoSecondaryController tutorialVideoSecondaryController;
	/**
	 * Created with no looper argument, so posted runnables run on the constructing thread.
	 */
	private Handler uiHandler;

	TutorialController(View view, GodController godController,
			int tutorialLevel) {
		super(view, godController);

		((TextView) view
				.findViewById(R.id.congratulateTextView))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.messageTextView))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.instructionTextView))
				.setTypeface(Typefaces.KOMIKA_AXIS);

		((TextView) view.findViewById(R.id.doubleTapMsgTextView))
				.setTypeface(Typefaces.KOMIKA_AXIS);

		uiHandler = new Handler();
		textHeaderRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.textHeaderRelativeLayout);
		backGroundImageView = (ImageView) view
				.findViewById(R.id.backGroundImageView);
		// The tutorial level is handed to native code here; this Java class keeps no copy of it.
		initNativeController(tutorialLevel);
	}

	/**
	 * Fetches the secondary video controller and at once posts displayHeader, so the current
	 * stage's video starts as soon as the controller is attached.
	 */
	public void setTutorialVideoController() {
		tutorialVideoSecondaryController = (TutorialVideoSecondaryController) godController
				.getSecondaryLayout(ViewControllers.VC_SECONDARY_TUTORIAL_VIDEO);
		displayHeader();
	}

	public void setTutorialStartedInGame(boolean isTutorialStartedInGame) {
		nativeSetTutorialStartedInGame(isTutorialStartedInGame);
	}
	
	public void setShotHand(int shotHand) {
		nativeSetShotHand(shotHand);
	}
	
	/**
	 * _displayHeader reads the stage back through getTutorialStage, so set it before calling
	 * displayHeader.
	 */
	public void setTutorialStage(int tutorialStage) {
		nativeSetTutorialStage(tutorialStage);
	}
	
	@Override
	public void onBackButtonPressed() {
	}

	@Override
	public void viewDidLoad() {
		nativeViewDidLoad();
		// The header is hidden on load; only the in-game basic-completion branch of _displayHeader
		// makes it visible again.
		textHeaderRelativeLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void viewDidUnload() {
		super.viewDidUnload();
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onSecondDisplayConnected() {

	}

	/**
	 * Each public method of this kind only posts its underscore counterpart, so it can be called
	 * from any thread.
	 */
	public void hideCongratulateMessageFor2D() {
		uiHandler.post(new Runnable() {
			public void run() {
				_hideCongratulateMessageFor2D();
			}
		});
	}

	public void hideHeader() {
		uiHandler.post(new Runnable() {
			public void run() {
				_hideHeader();
			}
		});
	}

	public void displayHeader() {
		uiHandler.post(new Runnable() {
			public void run() {
				_displayHeader();
			}
		});
	}

	public void hideBackground() {
		uiHandler.post(new Runnable() {
			public void run() {
				_hideBackground();
			}
		});
	}

	/**
	 * Despite its name, this only resizes the tutorial video; backGroundImageView is not touched.
	 */
	private void _hideBackground() {
		tutorialVideoSecondaryController.resizeVideo();
	}
	
	private void _hideCongratulateMessageFor2D() {
		tutorialVideoSecondaryController.hideCongratulateMessageFor2D();
	}

	private void _hideHeader() {
		Log.d("FTCW","in _hideHeader");
		textHeaderRelativeLayout.setVisibility(View.GONE);
	}

	/**
	 * hideCongratulate runs at once on the caller's thread, but the header work is posted, so the
	 * congratulation is hidden before the next video starts.
	 */
	public void setupForNextTutorial() {
		displayHeader();
		tutorialVideoSecondaryController.hideCongratulate();
	}

	public void removeFromSuperView() {

		uiHandler.post(new Runnable() {
			public void run() {
				_removeFromSuperView();
			}
		});
	}

	private void _removeFromSuperView() {
		godController
				.popLayoutFromPrimaryScreen(ViewControllers.VC_TUTORIAL);
	}

	/**
	 * Every stage, including completion stages, goes through getVideoWithTutorialStage, which also
	 * pushes the stage and shot hand to the secondary controller; e.g. stage 4 with a left shot
	 * hand resolves "movie_tutorial_drop_left".
	 */
	private void _displayHeader() {
		
		HudController hudController = (HudController) godController
				.getPrimaryLayout(ViewControllers.VC_HUD);
		Uri videoUri  = getVideoWithTutorialStage(getTutorialStage());
		switch (getTutorialStage()) {
		case TutorialStages.TUTORIAL_STAGE_SERVE:
			playTutorialVideo(videoUri);
			break;

		case TutorialStages.TUTORIAL_STAGE_RECEIVE_SERVE:
			playTutorialVideo(videoUri);
			break;

		case TutorialStages.TUTORIAL_STAGE_BASIC_COMPLETE:

			// A tutorial started in-game also shows the gray background and the header, while one
			// started from the menu only reports.
			if (isTutorialStartedInGame()) {
				MixPanelWrapper.reportTutorialCompleteToMixpanelForFirstTime(
						true, "Direction");
				BitmapUtils.setBackGroundImage(backGroundImageView,
						R.drawable.img_background_main_menu_gray,
						godController.getPrimaryScreenHeight(),
						godController.getPrimaryScreenWidth());
				textHeaderRelativeLayout.setVisibility(View.VISIBLE);

			} else {
				MixPanelWrapper.reportTutorialCompleteToMixpanelForFirstTime(
						false, "Direction");
			}

			// The HUD may not be on the primary screen, so the flag is cleared only when it is
			// found.
			if (hudController != null) {
				hudController.showTrackTutorialQuitForMixPanel = false;
			}

			// The secondary controller handles completion first; then the native flag and the Java
			// flag are both set.
			tutorialVideoSecondaryController.handleTutorialCompletion(TutorialStages.TUTORIAL_STAGE_BASIC_COMPLETE);
			setTutorialCompleted(true);
			this.isTutorialCompleted = true;

			break;

		case TutorialStages.TUTORIAL_STAGE_HIT_DROP:
			playTutorialVideo(videoUri);
			break;

		case TutorialStages.TUTORIAL_STAGE_HIT_LOB:
			playTutorialVideo(videoUri);
			break;

		case TutorialStages.TUTORIAL_STAGE_HIT_SLICE:
			playTutorialVideo(videoUri);
			break;

		case TutorialStages.TUTORIAL_STAGE_INTERMEDIATE_COMPLETE:
			if (isTutorialStartedInGame()) {
				MixPanelWrapper.reportTutorialCompleteToMixpanelForFirstTime(
						true, "Shots");
			} else {
				MixPanelWrapper.reportTutorialCompleteToMixpanelForFirstTime(
						false, "Shots");
			}

			if (hudController != null) {
				hudController.showTrackTutorialQuitForMixPanel = false;
			}
			tutorialVideoSecondaryController.handleTutorialCompletion(TutorialStages.TUTORIAL_STAGE_INTERMEDIATE_COMPLETE);
			setTutorialCompleted(true);
			this.isTutorialCompleted = true;

			break;
		// Advanced completion only sets the flags: it sends no analytics and makes no secondary
		// controller call; stage 7 matches no case at all.
		case TutorialStages.TUTORIAL_STAGE_ADVANCED_COMPLETE:
			setTutorialCompleted(true);
			this.isTutorialCompleted = true;
			break;
		}
		displayBackground();
	}

	/**
	 * Keeps the native flag and the Java field in step.
	 */
	public void setIsTutorialComplete(boolean isTutorialComplete) {
		setTutorialCompleted(isTutorialComplete);
		isTutorialCompleted = isTutorialComplete;
	}

	private void displayBackground() {
		switch (getTutorialStage()) {
		case TutorialStages.TUTORIAL_STAGE_SERVE:
			break;
		case TutorialStages.TUTORIAL_STAGE_BASIC_COMPLETE:
			break;
		}
	}

	/**
	 * A zero-duration animation with fillAfter holds the view at toAlpha right away, without
	 * changing the view's alpha property.
	 */
	private void setAlphaHelper(View view, float toAlpha) {
		AlphaAnimation setAlpha = new AlphaAnimation(1.0f, toAlpha);
		setAlpha.setDuration(0);
		setAlpha.setFillAfter(true);
		view.startAnimation(setAlpha);
	}

	private native void initNativeController(int tutorialLevel);

	private native void nativeViewDidLoad();

	private native void nativeViewDidUnload();
	
	private native void nativeSetTutorialStage(int tutorialStage);
	
	private native void nativeSetShotHand(int shotHand);
	
	private native void nativeSetTutorialStartedInGame(boolean isTutorialStartedInGame);

	/**
	 * Read-back values from the native side, set through nativeSetTutorialStartedInGame and
	 * nativeSetTutorialStage.
	 */
	private native boolean isTutorialStartedInGame();

	public native int getTutorialStage();

	private native void setTutorialCompleted(boolean tutorialCompleted);

	private void playTutorialVideo(Uri videoUri) {
		tutorialVideoSecondaryController.setMovieContentWithMovie(videoUri);

		// The first video plays at its initial size; later ones are resized
		if (isTutorialStart) {
			isTutorialStart = false;
		} else {
			tutorialVideoSecondaryController.resizeVideo();
		}
	}

	/**
	 * The parameter is a TutorialStages value. Stages not listed in the switch keep the hit-left
	 * video.
	 */
	private Uri getVideoWithTutorialStage(int tutorialStage) {
		// Stays the hit-left name for any stage that does not pick another one, including the
		// completion stages.
		String videoName = VIDEO_PLAY_LEFT;

		// Side effect: the secondary controller gets the stage and shot hand before the name is
		// chosen.
		tutorialVideoSecondaryController.setTutorialStage(tutorialStage);

		// The shot hand comes from game settings, not from the value passed to setShotHand.
		int shotHand = godController.getGameSettings().getShotHand();
		tutorialVideoSecondaryController.setShotHand(shotHand);

		switch (tutorialStage) {
		case TutorialStages.TUTORIAL_STAGE_SERVE:
			videoName = VIDEO_PLAY_LEFT;
			break;
		case TutorialStages.TUTORIAL_STAGE_RECEIVE_SERVE:
			videoName = VIDEO_PLAY_RIGHT;

			break;

		case TutorialStages.TUTORIAL_STAGE_HIT_SLICE:
			videoName = VIDEO_SHOT_NORMAL;
			break;

		case TutorialStages.TUTORIAL_STAGE_HIT_DROP:
			videoName = VIDEO_SHOT_DROP;
			break;
		case TutorialStages.TUTORIAL_STAGE_HIT_LOB:
			videoName = VIDEO_SHOT_LOB;
			break;
		case TutorialStages.TUTORIAL_STAGE_ADVANCED_COMPLETE:
			break;
		case TutorialStages.TUTORIAL_STAGE_BASIC_COMPLETE:
			break;
		}

		// Shot hand 0 uses the left-hand videos, everything else the right-hand ones
		switch (shotHand) {
		case ShotHand.SHOT_HAND_LEFT:
			videoName += VIDEO_HAND_LEFT;
			break;
		case ShotHand.SHOT_HAND_RIGHT:
			videoName += VIDEO_HAND_RIGHT;
			break;
		// Any unknown shot hand value falls back to the right-hand videos.
		default:
			videoName += VIDEO_HAND_RIGHT;
		}
		Uri uri = Uri.parse("android.resource://"
				+ ApplicationHooks.getContext().getPackageName() + "/"
				+ godController.getActivity().getResources()
						.getIdentifier(videoName, "raw",
								godController.getActivity().getPackageName()));
		return uri;
	}

}
