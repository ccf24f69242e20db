/*
 * Runs the in-match overlay on the primary screen: it wires the pause, quit, next-tutorial,
 * calibrate, lag-optimisation, vibration and SFX buttons, and it forwards touches and sensor
 * readings to the game. Touches and sensor data go through the game screen controller's
 * runOnGLThread into gameInterface, while UI changes that may be requested from other threads are
 * posted through uiThreadHandler. The constructor finds the views and installs the listeners.
 * viewDidLoad caches the game screen controller and the sensor manager, so the GL-bound handlers
 * and registerListener depend on it having run first. Tutorial progress is shown by reading the
 * stage from tutorialController and choosing text and images for it, and viewDidUnload unregisters
 * the sensors and releases images.
 */
package com.dordario.motiontennis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordario.strings.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HudController extends ViewController implements TouchRecognizer.TouchRecognizerListener, SensorEventListener {
	
	/**
	 * Divided by REAL_FREQUENCY to get the sensor sampling period in microseconds: 1000000 / 60 =
	 * 16666 in integer division.
	 */
	private static final int MICRO_SECONDS_IN_A_SECOND = 1000000;
	/**
	 * Target samples per second for both sensors; it sets the period passed to registerListener.
	 */
	private static final int REAL_FREQUENCY = 60;
	/**
	 * Set to false when the pause screen is pushed and when matchOver runs; this class never sets
	 * it back to true.
	 */
	public boolean isBackButtonEnabled = false;
	
	//member variables
	private TextView cameraTextView;
	private TextView tutorialSwingTextView;
	private TextView tutorialInstructionTextView;
	private TextView tutorialToDoTextView;
	private ImageView tutorialBackgroundImageView;
	private RelativeLayout tutorialRelativeLayout;
	private RelativeLayout feedbackRelativeLayout;
	private RelativeLayout onlineRelativeLayout;
	private TextView maxGameTextView;
	private ImageView vibrationToggleCancelImageView;
	private ImageView sfxToggleCancelImageView;

	private ImageButton vibrationToggleImageButton;
	private ImageButton sfxToggleImageButton;
	private ImageButton calibrateImageButton;
	private ImageView tutorialInstructionImageView;
	
	
	private GameInterface gameInterface;
	private MT game;
	private Handler uiThreadHandler;
	private GestureDetector gestureDetector;
	public OnOneOffClickListener pauseClickListener;
	private ImageButton pauseImageButton;
	private ImageButton optimiseCameraImageButton;
	public OnOneOffClickListener calibrateButtonClickListener;
	private ImageView touchToContinueImageView;
	private ImageView messageP1ImageView;
	private ImageView messageP2ImageView;
	private ImageView leftSideImageView;
	private ImageView rightSideImageView;
	private ImageView lagOptimisationImageView;
	public RelativeLayout relativeLayout1;
	
	//Secondary Controllers
	private GameScreenSecondaryController gameScreenController;
	private TutorialController tutorialController;
	
	//Accelerometer fields
	private float[] linear_acceleration = new float[3];
	/**
	 * Running low-pass estimate of gravity per axis, kept between accelerometer events;
	 * linear_acceleration holds each raw reading minus this estimate.
	 */
	private float[] gravity = new float[3];
	
	private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    private SensorManager mSensorManager;
    /**
     * These flags stay false until the first reading of each sensor arrives, and orientation is
     * computed only once both are true.
     */
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;
    
    public boolean isHUDSensorsAreBeingUsed = false;
    /**
     * Latest raw accelerometer and magnetometer values, copied from each event so that the
     * rotation matrix can combine readings that arrive in separate events.
     */
    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetometer = new float[3];
    /**
     * 3x3 rotation matrix in row-major order, filled by SensorManager.getRotationMatrix.
     */
    private float[] mR = new float[9];
    /**
     * Azimuth, pitch and roll in radians from SensorManager.getOrientation, in that index order.
     */
    private float[] mOrientation = new float[3];
    public boolean showTrackTutorialQuitForMixPanel = true;
    
    
    /**
     * Mute flags flipped by the toggle handlers; sfxIsMuted is re-derived from the stored volume
     * in viewDidLoad, so it matches the persisted value.
     */
    private boolean musicIsMuted = false;
    private boolean sfxIsMuted = false;
    /**
     * Preference keys that hold the volume in use before muting, so that unmuting can restore it.
     */
    private String LAST_KNOWN_MUSIC_VOLUME = "LAST_KNOWN_MUSIC_VOLUME";
    private String LAST_KNOWN_SFX_VOLUME = "LAST_KNOWN_SFX_VOLUME";
    
    /**
     * Set when the calibrate button is pressed, so that other code can tell that calibration was
     * started from this screen.
     */
    public boolean isCalibrateButtonPressed = false;
    
	
	/**
	 * Binds every view it uses, applies the fonts and registers all click and touch listeners.
	 * initNativeController is called before the TouchRecognizer is attached to the primary view,
	 * so the native side is set up before any touch can arrive.
	 */
	HudController(View primaryView, GodController godController, GameInterface gameInterface) {
		
		super(primaryView, godController);
		
		cameraTextView = (TextView) primaryView.findViewById(R.id.cameraTextView);
		cameraTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		
		((TextView) primaryView.findViewById(R.id.infotextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) primaryView.findViewById(R.id.modeTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) primaryView.findViewById(R.id.difficultyTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) primaryView.findViewById(R.id.difficultyTitleTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) primaryView.findViewById(R.id.tutorialInProgressTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		
		tutorialSwingTextView = (TextView) primaryView.findViewById(R.id.tutorialSwingTextView);
		tutorialSwingTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) primaryView.findViewById(R.id.tutorialExitTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) primaryView.findViewById(R.id.nextTutorialTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		
		tutorialInstructionTextView= (TextView) primaryView.findViewById(R.id.tutorialInstructionTextView);
		tutorialInstructionTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		
		tutorialToDoTextView=(TextView) primaryView.findViewById(R.id.tutorialToDoTextView);
		tutorialToDoTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		
		tutorialBackgroundImageView = (ImageView) primaryView.findViewById(R.id.tutorialBackgroundImageView);
		BitmapUtils.setBackGroundImage(
				(ImageView) primaryView.findViewById(R.id.backGroundImageView),
				R.drawable.img_background_main_menu_gray,
				godController.getPrimaryScreenHeight(),
				godController.getPrimaryScreenWidth());
		
		((TextView) primaryView.findViewById(R.id.player1TextView1)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) primaryView.findViewById(R.id.player1TextView2)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) primaryView.findViewById(R.id.player1TextView3)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) primaryView.findViewById(R.id.player2TextView1)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) primaryView.findViewById(R.id.player2TextView2)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) primaryView.findViewById(R.id.player2TextView3)).setTypeface(Typefaces.ARIAL_BOLD);

		tutorialRelativeLayout = (RelativeLayout) primaryView.findViewById(R.id.tutorialRelativeLayout);
		feedbackRelativeLayout = (RelativeLayout) primaryView.findViewById(R.id.feedbackRelativeLayout);
		onlineRelativeLayout = (RelativeLayout) primaryView.findViewById(R.id.onlineRelativeLayout);
		
		maxGameTextView = (TextView) primaryView.findViewById(R.id.maxGameTextView);
		maxGameTextView.setTypeface(Typefaces.KOMIKA_AXIS);
	
		vibrationToggleCancelImageView = (ImageView) primaryView.findViewById(R.id.vibrationToggleCancelImageView);
		sfxToggleCancelImageView = (ImageView) primaryView.findViewById(R.id.sfxToggleCancelImageView);

		vibrationToggleImageButton = (ImageButton) primaryView.findViewById(R.id.vibrationToggleImageButton);
		sfxToggleImageButton = (ImageButton) primaryView.findViewById(R.id.sfxToggleImageButton);
		calibrateImageButton = (ImageButton) primaryView.findViewById(R.id.calibrateImageButton);
		tutorialInstructionImageView = (ImageView) primaryView.findViewById(R.id.tutorialInstructionImageView);
		
				
		this.gameInterface = gameInterface;
		this.game = gameInterface.getGame();

		// The no-argument Handler binds to the looper of the constructing thread, so runnables
		// posted to it later run on that thread even when the poster is on another thread.
		uiThreadHandler = new Handler();
		// Double taps on the tutorial layout go through this detector to handleTap.
		gestureDetector = new GestureDetector(ApplicationHooks.getContext(), new GestureListener());
		
	
		
		// Kept public so other controllers can reach the listener; pauseButtonPressed calls
		// reset() on it during a tutorial.
		pauseClickListener = new OnOneOffClickListener() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void onOneClick(View v) {
				pauseButtonPressed();
			}
		};
		
		pauseImageButton = (ImageButton) primaryView.findViewById(R.id.pauseImageButton);
		pauseImageButton.setOnClickListener(pauseClickListener);
		ButtonPressEffect.registerOnTouchListener(pauseImageButton);
		
		optimiseCameraImageButton = (ImageButton) primaryView.findViewById(R.id.optimiseCameraImageButton);
		optimiseCameraImageButton.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public void onClick(View v) {
				toggleLagOptimisationButtonPressed();
			}
		});
		ButtonPressEffect.registerOnTouchListener(optimiseCameraImageButton);
		
		ImageButton buttonQuit=(ImageButton) primaryView.findViewById(R.id.tutorialQuitImageButton);
		buttonQuit.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public void onClick(View v) {
				buttonQuitPressed();				
			}
		});
		ButtonPressEffect.registerOnTouchListener((ImageButton) primaryView.findViewById(R.id.tutorialQuitImageButton));
		
		
		ImageButton buttonNext=(ImageButton)primaryView.findViewById(R.id.nextTutorialImageButton);
		buttonNext.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public void onClick(View v) {
				buttonNextPressed();				
			}
		});
		
		calibrateButtonClickListener = new OnOneOffClickListener() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public void onOneClick(View v) {
				calibrateButtonPressed();
			}
		};
		ButtonPressEffect.registerOnTouchListener(calibrateImageButton);
		calibrateImageButton.setOnClickListener(calibrateButtonClickListener);
		
		
		
		ButtonPressEffect.registerOnTouchListener((ImageButton) primaryView.findViewById(R.id.nextTutorialImageButton));
		
		// onDown in GestureListener returns true, so this touch listener claims ACTION_DOWN and
		// receives the rest of the gesture; without that the detector could not see a double tap.
		RelativeLayout relativeLayout=(RelativeLayout) primaryView.findViewById(R.id.tutorialRelativeLayout);
		relativeLayout.setOnTouchListener(new View.OnTouchListener(){

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		       return gestureDetector.onTouchEvent(event);
		    }
		});
		
		ButtonPressEffect.registerOnTouchListener(vibrationToggleImageButton);
		vibrationToggleImageButton.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public void onClick(View v) {
				vibrationToggleButtonPressed();
			}
		});
		
		ButtonPressEffect.registerOnTouchListener(sfxToggleImageButton);
		sfxToggleImageButton.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public void onClick(View v) {
				sfxToggleButtonPressed();
			}
		});
		
		
		touchToContinueImageView = (ImageView) primaryView.findViewById(R.id.hudTutorialTouchToContinueButton);
		messageP1ImageView = (ImageView) primaryView.findViewById(R.id.messageP1ImageView);
		messageP2ImageView = (ImageView) primaryView.findViewById(R.id.messageP2ImageView);
		leftSideImageView = (ImageView) primaryView.findViewById(R.id.leftSideImageView);
		rightSideImageView = (ImageView) primaryView.findViewById(R.id.rightSideImageView);
		lagOptimisationImageView = (ImageView) primaryView.findViewById(R.id.lagOptimisationImageView);
		relativeLayout1 = (RelativeLayout) primaryView.findViewById(R.id.relativeLayout1);
		initNativeController();
		// From here on every touch on the primary view is reported to the handleTouch* and
		// handleSingleTap callbacks below.
		primaryView.setOnTouchListener(new TouchRecognizer(this));
		
		displayButtonsAccordingToMatchType();
		
	}
	
	/**
	 * Plays the OK sound, flips the vibrate setting, and refreshes and saves it. When the new
	 * value is on, the device vibrates for 500 ms as feedback.
	 */
	private void vibrationToggleButtonPressed() {
		
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		godController.getGameSettings().setVibrateDevice(!godController.getGameSettings().isVibrateDevice());
		setupVibrationStatus();
		if(godController.getGameSettings().isVibrateDevice()) {
			((Vibrator) godController.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
		}
		
	}
	
	/**
	 * The cancel overlay is shown while vibration is off and hidden while it is on. The setting is
	 * saved on every call, including the call from viewDidLoad.
	 */
	private void setupVibrationStatus() {
		if(godController.getGameSettings().isVibrateDevice()) {
			vibrationToggleCancelImageView.setVisibility(View.INVISIBLE);
		} else {
			vibrationToggleCancelImageView.setVisibility(View.VISIBLE);
		}
		godController.getGameSettings().saveVibrateDeviceSettingsToMemory();
	}
	
	@SuppressWarnings("unused")
	private void musicToggleButtonPressed() {
		int musicVolume = 0;
		if(musicIsMuted) {
			musicVolume = SharedPreferencesHelper.getInt(LAST_KNOWN_MUSIC_VOLUME, 100);
			vibrationToggleCancelImageView.setVisibility(View.INVISIBLE);
		} else {
			SharedPreferencesHelper.setInt(LAST_KNOWN_MUSIC_VOLUME, SharedPreferencesHelper.getInt("KEY_MUSIC_VOLUME", 100));
			vibrationToggleCancelImageView.setVisibility(View.VISIBLE);
		}
		SharedPreferencesHelper.setInt("KEY_MUSIC_VOLUME", musicVolume);
		setMusicVolume(musicVolume);
		godController.getGameSettings().setMusicVolume(musicVolume);
		musicIsMuted = !musicIsMuted;
	}
	
	/**
	 * Applies one music volume to three tracks, but in-game music gets half of it in integer
	 * division: 100 gives 50, and 75 gives 37.
	 */
	private void setMusicVolume(int musicVolume) {
		godController.getGameMenuAudio().setVolume(GameAudios.MUSIC_MAIN_MENU, musicVolume);
		godController.getGameMenuAudio().setVolume(GameAudios.MUSIC_INGAME, (musicVolume/2));
		godController.getGameMenuAudio().setVolume(GameAudios.MUSIC_GAME_OVER, musicVolume);
	}
	
	/**
	 * Toggles SFX between muted and the last volume. When muting, the current volume (say 80) is
	 * stored under LAST_KNOWN_SFX_VOLUME and 0 is written. When unmuting, 80 is read back, or 100
	 * if nothing was ever stored. The new volume is written to preferences, the audio players and
	 * the game settings before the flag flips.
	 */
	private void sfxToggleButtonPressed() {
		int sfxVolume = 0;
		if(sfxIsMuted) {
			sfxVolume = SharedPreferencesHelper.getInt(LAST_KNOWN_SFX_VOLUME, 100);
			sfxToggleCancelImageView.setVisibility(View.INVISIBLE);
		} else {
			// The current volume is read with a default of 100, so a volume that was never stored
			// is remembered as 100.
			SharedPreferencesHelper.setInt(LAST_KNOWN_SFX_VOLUME, SharedPreferencesHelper.getInt("KEY_SFX_VOLUME", 100));
			sfxToggleCancelImageView.setVisibility(View.VISIBLE);
		}
		SharedPreferencesHelper.setInt("KEY_SFX_VOLUME", sfxVolume);
		setSFXVolume(sfxVolume);
		godController.getGameSettings().setSFXVolume(sfxVolume);
		sfxIsMuted = !sfxIsMuted;
	}
	
	/**
	 * Sets the volume of every gameplay sound, plus the two menu sounds used by the HUD buttons,
	 * to the same value.
	 */
	private void setSFXVolume(int sfxVolume) {
		godController.getGamePlayAudio().setVolumeOfAllSound(sfxVolume);
		godController.getGameMenuAudio().setVolume(GameAudios.SOUND_OK, sfxVolume);
		godController.getGameMenuAudio().setVolume(GameAudios.SOUND_BACK, sfxVolume);
	}
	/**
	 * Hides or shows the whole HUD root view; calibrateButtonPressed hides it before switching to
	 * calibration.
	 */
	public void setInvisibility(){
		view.setVisibility(View.INVISIBLE);
	}
	
	public void setVisibility(){
		view.setVisibility(View.VISIBLE);
	}
	
	/**
	 * In a tutorial the press only resets the one-off listener, and the game is not paused.
	 * Otherwise the steps run in order: stop the match timer when in mode 0 and the online
	 * scoreboard is present, play the sound, hide the HUD, pause the game, push a new pause screen
	 * and disable this view.
	 */
	public void pauseButtonPressed() {
		if(godController.getGameSettings().isTutorial()){
			pauseClickListener.reset();
		}else{
			// The scoreboard controller may not be on the secondary screen, hence the null check
			// before pausing its timer.
			OnlineScoreboardSecondaryController onlineScoreboardSecondaryController=(OnlineScoreboardSecondaryController)godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_ONLINE_SCORE_BOARD);
			if(onlineScoreboardSecondaryController!=null){
				if(ModeManager.getCurrentMode()==0){
					onlineScoreboardSecondaryController.pauseMatchTimer();
				}
			}
			
			godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
			isBackButtonEnabled = false;
			view.setVisibility(View.INVISIBLE);
			
			// The game screen controller is looked up again here rather than taken from the field
			// cached in viewDidLoad.
			GameScreenSecondaryController gameScreenController = (GameScreenSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
			gameScreenController.pauseGame();
			
			PauseController pauseController = new PauseController(
					ViewManager.inflateView(R.layout.pause_primary_screen),
					godController);
			
			godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_PAUSE,pauseController);
			disableView();
		}
		
	}
	/**
	 * Ignored during a tutorial. The setting is flipped first, so optimiseGameCamera, the
	 * analytics report and the indicator all run after the new value is stored in the settings,
	 * and it is persisted last.
	 */
	private void toggleLagOptimisationButtonPressed() {
		if(!godController.getGameSettings().isTutorial()){
			godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
			godController.getGameSettings().setIsLagOptimised(!godController.getGameSettings().isLagOptimised());
			optimiseGameCamera();
			reportLagOptimisationSettingToFlurry();
			setupLagOptimisationStatus();
			godController.getGameSettings().saveLagOptimisationSettingsToMemory();
		}
	}
	
	/**
	 * Quits the tutorial. A tutorial in progress is first switched to episode mode, then the quit
	 * is reported, the tutorial overlay is hidden and the feedback area and game-count text are
	 * shown again. If the tutorial was started from within a match, the match resumes in place.
	 * Otherwise the unload screens are pushed to leave the game.
	 */
	private void buttonQuitPressed() {
		UnloadGameSecondaryController unloadGameSecondaryController;
		UnloadGameController unloadGameController;
		
		// Settings change before the isTutorialStartedInGame check below, so that check reads a
		// flag these two setters don't touch.
		if(godController.getGameSettings().isTutorial()){
			godController.getGameSettings().setIsAEpisode(true);
			godController.getGameSettings().setIsATutorial(false);
		}
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_BACK);
		reportTutorialQuitToFlurry();
		((RelativeLayout) view.findViewById(R.id.tutorialRelativeLayout)).setVisibility(View.INVISIBLE);
		((RelativeLayout) view.findViewById(R.id.feedbackRelativeLayout)).setVisibility(View.VISIBLE);
		maxGameTextView.setVisibility(View.VISIBLE);
		final TutorialVideoSecondaryController tutorialVideoSecondaryController = (TutorialVideoSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_TUTORIAL_VIDEO);
		if(tutorialVideoSecondaryController != null) {
			tutorialVideoSecondaryController.stopAndReleaseMediaPlayback();
		}
		
		// Tutorial started from inside a match: the tutorial video view is hidden and the game is
		// reset on the GL thread, instead of unloading.
		if(godController.getGameSettings().isTutorialStartedInGame()) {
		
			MixPanelWrapper.reportTutorialQuitToMixpanelForFirstTime(true, "Direction");
			// The match-start report is posted 100 ms after the tutorial-quit report, so the two
			// events are queued in that order.
			view.getHandler().postDelayed(new Runnable() {

				@SuppressWarnings("synthetic-access")
				@Override
				public void run() {
					MixPanelWrapper.reportMatchStartedToMixpanelForRestart(false, MixPanelWrapper.NEXT_MATCH_STATUS_NO, false,
							godController.getGameSettings().getCourt());
					
				}
			}, 100);
			if(tutorialVideoSecondaryController != null) {
				tutorialVideoSecondaryController.view.setVisibility(View.GONE);
			}
			gameScreenController.runOnGLThread(new Runnable() {

				@SuppressWarnings("synthetic-access")
				@Override
				public void run() {
					gameInterface.resetTutorial();

				}
			});
		} else {
			
			// Only tutorial levels 0 and 1 produce a quit report; other levels are not reported
			// here.
			if(showTrackTutorialQuitForMixPanel) {
				int tutorailLevel = godController.getGameSettings().getTutorialLevel();
				if(tutorailLevel == 0){
					MixPanelWrapper.reportTutorialQuitToMixpanelForFirstTime(false,"Direction");
				} else if(tutorailLevel == 1) {
					MixPanelWrapper.reportTutorialQuitToMixpanelForFirstTime(false,"Shots");
				}
			}
			// The secondary unload screen is pushed before the primary one.
			unloadGameSecondaryController=new UnloadGameSecondaryController
					(ViewManager.inflateView(R.layout.unload_game_secondary_screen), godController);
			unloadGameController=new UnloadGameController(ViewManager.inflateView(R.layout.unload_game_primary_screen),
					godController);
		
			godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_UNLOAD_GAME,unloadGameSecondaryController);
		
			godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_UNLOAD_GAME, unloadGameController);
		}
	}
	
	/**
	 * Reuses a calibrate controller already registered on the primary screen by calling
	 * pseudoViewDidLoad on it. Only when none exists are new secondary and primary calibrate
	 * screens inflated and pushed.
	 */
	private void calibrateButtonPressed() {
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		isCalibrateButtonPressed = true;
		CalibrateController calibrateController = (CalibrateController)godController.getPrimaryLayout(ViewControllers.VC_CALIBRATE);
		setInvisibility();
		if(calibrateController != null) {
			calibrateController.pseudoViewDidLoad(godController.FROM_PRE_MATCH_START_UP,false);
		} else {
			loadCalibrateScreen(godController.FROM_PRE_MATCH_START_UP);
		}
		reportRecalibrateToMixpanel();
	}
	
	/**
	 * Builds the properties for the recalibrate event. In doubles mode the difficulty stays null,
	 * and org.json's put with a null value removes the key, so the event then carries no
	 * difficulty property.
	 */
	private void reportRecalibrateToMixpanel() {
		
		String matchModeString = MixPanelWrapper.getMatchModeName(ModeManager.getCurrentMode());
		String matchDifficultyString = null;
		if(ModeManager.getCurrentMode() != Modes.MODE_DOUBLES) {
			matchDifficultyString = MixPanelWrapper.getDifficultyName(ModeManager.getCurrentDifficulty());
		}
		JSONObject props = new JSONObject();
		try {
			props.put(".Mode", matchModeString);
			props.put(".Difficulty", matchDifficultyString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MixPanelWrapper.trackEvent("Recalibrate", props);
	}
	
	/**
	 * Pushes the secondary calibrate screen before the primary one; location is passed through to
	 * CalibrateController.
	 */
	private void loadCalibrateScreen(int location) {
		
		CalibrateSecondaryController calibrateSecondaryController = new CalibrateSecondaryController
				(ViewManager.inflateView(R.layout.calibrate_secondary_screen), godController);
		godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_CALIBRATE,calibrateSecondaryController);
		
		CalibrateController calibrateController = new CalibrateController(ViewManager.inflateView(R.layout.calibrate_primary_screen),
				godController,location, false);
		godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_CALIBRATE, calibrateController);
		
	}
	
	/**
	 * Moves from the basic tutorial to the intermediate one. It sets the level, sets stage 3 (the
	 * normal-shot stage in setTutorialTextAndImage) and clears the in-game, episode and
	 * multiplayer flags. It then restarts the game on the GL thread and refreshes the instruction
	 * UI.
	 */
	private void buttonNextPressed() {
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		((RelativeLayout) view.findViewById(R.id.nextTutorialRelativeLayout)).setVisibility(View.INVISIBLE);
		
		GameSettings setting=godController.getGameSettings();
		setting.setTutorial(TutorialLevels.TUTORIAL_LEVEL_INTERMEDIATE.ordinal());
		// Stage 3 is the first stage handled in setTutorialTextAndImage after the basic tutorial's
		// stages 0 to 2.
		tutorialController.setTutorialStage(3);
		setting.setTutorialStartedInGame(false);
		setting.setIsAEpisode(false);
		setting.setIsMultiplayer(false);
		tutorialController.setIsTutorialComplete(false);
		MixPanelWrapper.reportTutorialStartedToMixpanelForFirstTime(false,"Shots");
		showTrackTutorialQuitForMixPanel = true;
		gameScreenController.runOnGLThread(new Runnable() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				gameInterface.restart(false);

			}
		});
		// setTutorialTextAndImage only posts its work, so showAllTutorialTextAndImages makes the
		// views visible immediately and the text and image for stage 3 follow when the post runs.
		// Stage 2 had hidden those views, and stages 3 to 5 don't restore visibility themselves.
		tutorialController.setupForNextTutorial();
		setTutorialTextAndImage();
		showAllTutorialTextAndImages();
		FlurryAgentWrapper.logEvent("Next Tutorial");
	}
	
	/**
	 * Maps the stage of the registered tutorial controller to a label and adds the shot hand. For
	 * example, stage 4 with shot hand 1 gives "Shot - Drop - Left Hand". With no tutorial
	 * controller the stage part stays empty, so only the hand suffix is sent.
	 */
	private void reportTutorialQuitToFlurry() {
		String tutorialStage = "";
		TutorialController tutorialController = (TutorialController)godController.getPrimaryLayout(ViewControllers.VC_TUTORIAL);
		if(tutorialController != null) {
			switch(tutorialController.getTutorialStage()) {
			case 0: 
				tutorialStage = "Direction - Left";
				break;
			case 1:
				tutorialStage = "Direction - Right";
				break;
			case 2:
				tutorialStage = "Basic Complete.";
				break;
			case 3: 
				tutorialStage = "Shot - Normal";
				break;
			case 4:
				tutorialStage = "Shot - Drop";
				break;
			case 5:
				tutorialStage = "Shot - Lob";
				break;
			case 6:
				tutorialStage = "Advanced Complete.";
				break;
			default:
				tutorialStage = "Error detecting tutorial stage on quit.";
			}
		}
		Map<String, String> articleParams = new HashMap<String, String>();
	    articleParams.put("Stage & Shot hand", tutorialStage + getShotHandForFLurry());
	    FlurryAgentWrapper.logEventWithParameters("Tutorial Quit:",articleParams);
	}
	
	/**
	 * Shot hand 0 maps to the right hand; any other value maps to the left hand.
	 */
	private String getShotHandForFLurry() {
		return godController.getGameSettings().getShotHand() == 0 ? " - Right Hand" : " - Left Hand";
		
	}
	
	
	/**
	 * Hides the tutorial overlay and drops its background bitmap, then shows the feedback area and
	 * game-count text again, as buttonQuitPressed does.
	 */
	public void hideQuitButton(){
		
		((RelativeLayout) view.findViewById(R.id.tutorialRelativeLayout)).setVisibility(View.INVISIBLE);
		tutorialBackgroundImageView.setImageBitmap(null);
		((RelativeLayout) view.findViewById(R.id.feedbackRelativeLayout)).setVisibility(View.VISIBLE);
		maxGameTextView.setVisibility(View.VISIBLE);

		
	}
	/**
	 * Creates the tutorial screen for the current tutorial level and pushes it. While it is shown,
	 * the feedback area and game-count text are hidden.
	 */
	private void initializeTutorial() {	
		tutorialController = new TutorialController(ViewManager.inflateView(R.layout.tutorial_primary_screen),
				 														godController,godController.getGameSettings().getTutorialLevel());
		if(tutorialController != null) {
			feedbackRelativeLayout.setVisibility(View.INVISIBLE);
			maxGameTextView.setVisibility(View.INVISIBLE);
		}
		godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_TUTORIAL, tutorialController);
	}
	
	/**
	 * Exactly one of the lag indicator and the camera text is visible, chosen by the stored lag
	 * setting.
	 */
	private void setupLagOptimisationStatus() {
		if(godController.getGameSettings().isLagOptimised()) {
    		lagOptimisationImageView.setVisibility(View.VISIBLE);
    		cameraTextView.setVisibility(View.INVISIBLE);
    	} else {
    		lagOptimisationImageView.setVisibility(View.INVISIBLE);
    		cameraTextView.setVisibility(View.VISIBLE);
    	}
	}
	
	/**
	 * Restores the four instruction views that stages 2 and 6 hide.
	 */
	private void showAllTutorialTextAndImages(){
		tutorialInstructionImageView.setVisibility(View.VISIBLE);
		tutorialInstructionTextView.setVisibility(View.VISIBLE);
		tutorialSwingTextView.setVisibility(View.VISIBLE);
		tutorialToDoTextView.setVisibility(View.VISIBLE);
	}
	/**
	 * Runs after the view is pushed. It caches gameScreenController, which the GL-bound handlers
	 * in this class use, and obtains the sensors without registering them (registerListener does
	 * that). In a tutorial it also builds the tutorial screen, then syncs the mode text, SFX,
	 * vibration and pause-button state with the stored settings.
	 */
	@Override
	@SuppressWarnings("synthetic-access")
	public void viewDidLoad() {
		// For the "de" language code the camera text is shrunk to 8 dip.
		if(godController.getLanguage().compareToIgnoreCase("de") == 0) {
			((TextView) view.findViewById(R.id.cameraTextView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
		}
        
		nativeViewDidLoad();
		godController.activateScreenOn();
		godController.didMatchStartInGame = true;
		// Every later use of the gameScreenController field depends on this assignment, so calling
		// those methods before viewDidLoad would hit a null field.
		gameScreenController = (GameScreenSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);

		gameScreenController.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				gameInterface.setTennisShotStyleDelegate();
			}
		});
		
		// getDefaultSensor returns null on devices that lack the sensor, and registerListener then
		// receives that null.
		mSensorManager = (SensorManager) ApplicationHooks.getContext().getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		
		setupLagOptimisationStatus();
		
		// Only a tutorial gets the tutorial screen and the gray background on the tutorial
		// overlay.
		if(godController.getGameSettings().isTutorial()) {
		
			initializeTutorial();				
			BitmapUtils.setBackGroundImage(
				tutorialBackgroundImageView,
				R.drawable.img_background_main_menu_gray,
				godController.getPrimaryScreenHeight(),
				godController.getPrimaryScreenWidth());
		
			tutorialRelativeLayout.setVisibility(View.VISIBLE);
		} 
		
		updateModeFeedback();
		maintainSfXStatus();
		setupVibrationStatus();
		hidePauseButtonForOnlineMode();
		
	}
	
	/**
	 * The stored SFX volume decides the mute flag: 0 means muted and any other value, including
	 * the default 100, means unmuted. This keeps the toggle in sync after a restart.
	 */
	private void maintainSfXStatus(){
		sfxIsMuted =  SharedPreferencesHelper.getInt("KEY_SFX_VOLUME", 100) == 0 ;
		if(sfxIsMuted){
			sfxToggleCancelImageView.setVisibility(View.VISIBLE);
		} else {
			sfxToggleCancelImageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * In mode 0 the pause button is disabled and hidden and the online layout is shown; every
	 * other mode shows the pause button and hides the online layout.
	 */
	private void hidePauseButtonForOnlineMode(){
		if(ModeManager.getCurrentMode()==0){
			pauseImageButton.setEnabled(false);
			pauseImageButton.setVisibility(View.INVISIBLE);
			((ImageView) view.findViewById(R.id.pauseImageView)).setVisibility(View.INVISIBLE);
			onlineRelativeLayout.setVisibility(View.VISIBLE);
		}else{
			pauseImageButton.setEnabled(true);
			pauseImageButton.setVisibility(View.VISIBLE);
			((ImageView) view.findViewById(R.id.pauseImageView)).setVisibility(View.VISIBLE);
			onlineRelativeLayout.setVisibility(View.INVISIBLE);
		}
	
	}
	/**
	 * Requires viewDidLoad to have run, because mSensorManager is only assigned there. Both
	 * sensors use the same period of 16666 microseconds.
	 */
	public void registerListener(){
		// sampling period in microseconds, one sample per frame
		mSensorManager.registerListener(this, mAccelerometer, MICRO_SECONDS_IN_A_SECOND / REAL_FREQUENCY);
        mSensorManager.registerListener(this, mMagnetometer, MICRO_SECONDS_IN_A_SECOND / REAL_FREQUENCY);
	}
	
	/**
	 * Unregisters this listener from every sensor at once.
	 */
	public void unRegisterListener(){
		mSensorManager.unregisterListener(this);
	}
	/**
	 * Gives both message views the same green button background, with a separate decoded bitmap
	 * for each, then sets and shows the fixed English texts for the two sides.
	 */
	@SuppressWarnings("deprecation")
	private void showSideMessages() {//Side messages will be displayed on the two sides player 1 playing in Left, player 2 playing on the Right
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap tmpBitmap = BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(),
													R.drawable.img_button_green_rectangular_short);
		messageP1ImageView.setBackgroundDrawable(new BitmapDrawable(tmpBitmap));
		tmpBitmap = BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(),
													R.drawable.img_button_green_rectangular_short);
		messageP2ImageView.setBackgroundDrawable(new BitmapDrawable(tmpBitmap));
		
		((TextView) view.findViewById(R.id.player1TextView1)).setText("PLAYER 1 (P1) SIDE OF THE COURT");
		((TextView) view.findViewById(R.id.player1TextView2)).setText("You should swipe ONLY in your\nside of the court to play shots");
		((TextView) view.findViewById(R.id.player1TextView3)).setText("Touch to continue");
		((TextView) view.findViewById(R.id.player2TextView1)).setText("PLAYER 2 (P2) SIDE OF THE COURT");
		((TextView) view.findViewById(R.id.player2TextView2)).setText("You should swipe ONLY in your\nside of the court to play shots");
		((TextView) view.findViewById(R.id.player2TextView3)).setText("Touch to continue");
		
		messageP1ImageView.setVisibility(View.VISIBLE);
		messageP1ImageView.setVisibility(View.VISIBLE);
		
		((TextView) view.findViewById(R.id.player1TextView1)).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.player1TextView2)).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.player1TextView3)).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.player2TextView1)).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.player2TextView2)).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.player2TextView3)).setVisibility(View.VISIBLE);
	}
	
	private void displayButtonsAccordingToMatchType() {
	}
	
	/**
	 * Releases the HUD images and stops the sensors before the native unload, with
	 * super.viewDidUnload last.
	 */
	@Override
	public void viewDidUnload() {
		releaseImages((ViewGroup) view);
		isHUDSensorsAreBeingUsed = false;
		unRegisterListener();
		nativeViewDidUnload();
		super.viewDidUnload();
	}

	private native void initNativeController();
	private native void nativeViewDidLoad();
	private native void nativeViewDidUnload();
	public native void optimiseGameCamera();

	@Override
	public void onBackButtonPressed() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onSecondDisplayConnected() {
	}

	/**
	 * Each touch callback looks up the game screen controller again and hands the coordinate
	 * arrays to the game on the GL thread, passing the array length as the touch count. The arrays
	 * are final so that the runnable can capture them.
	 */
	@Override
	public void handleTouchMoved(final float[] xLocations, final float[] yLocations) {
		GameScreenSecondaryController gameScreenController = (GameScreenSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
		gameScreenController.runOnGLThread(new Runnable() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				gameInterface.receivedTouchMoved(xLocations.length, xLocations, yLocations);
				
			}
		});
	}
	
	@Override
	public void handleTouchEnded(final float[] xLocations, final float[] yLocations) {
		GameScreenSecondaryController gameScreenController = (GameScreenSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
		gameScreenController.runOnGLThread(new Runnable() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				gameInterface.receivedTouchEnded(xLocations.length, xLocations, yLocations);
				
			}
		});
	}
	
	@Override
	public void handleTouchStarted(final float[] xLocations, final float[] yLocations) {
		
		GameScreenSecondaryController gameScreenController = (GameScreenSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
		gameScreenController.runOnGLThread(new Runnable() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				gameInterface.receivedTouchStarted(xLocations.length, xLocations, yLocations);
			}
		});
	}
	
	@Override
	public void handleSingleTap(final float xLocation, final float yLocation) {
		
		GameScreenSecondaryController gameScreenController = (GameScreenSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
		gameScreenController.runOnGLThread(new Runnable() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				gameInterface.receivedSingleTap(xLocation, yLocation);
			}
		});
	}

	/**
	 * Stores the reading of whichever sensor fired, then recomputes orientation once both sensors
	 * have reported. Accelerometer events also update the gravity filter. The result is forwarded
	 * to the game only while the activity has a presentation, meaning a second display.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		// Identity comparison against the sensor objects cached in viewDidLoad.
		if (event.sensor == mAccelerometer) {
            System.arraycopy(event.values, 0, mLastAccelerometer, 0, event.values.length);
            mLastAccelerometerSet = true;
        } else if (event.sensor == mMagnetometer) {
            System.arraycopy(event.values, 0, mLastMagnetometer, 0, event.values.length);
            mLastMagnetometerSet = true;
        }
        // getRotationMatrix returns false during free fall; that result isn't checked, so
        // getOrientation then works from whatever mR holds.
        if (mLastAccelerometerSet && mLastMagnetometerSet) {
            SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
            SensorManager.getOrientation(mR, mOrientation);
        }
        if(event.sensor == mAccelerometer) {
	        // With alpha 0.8 each new reading counts for 20 percent. Starting from gravity 0, a
	        // first reading of 9.8 gives gravity 1.96 and linear acceleration 7.84, and steady
	        // readings move gravity toward 9.8.
	        final float alpha = 0.8f;
	        // Isolate the force of gravity with the low-pass filter.
	        gravity[0] = (alpha * gravity[0] + (1 - alpha) * event.values[0]);
	        gravity[1] = (alpha * gravity[1] + (1 - alpha) * event.values[1]);
	        gravity[2] = (alpha * gravity[2] + (1 - alpha) * event.values[2]);
	   
	        // remove gravity to obtain linear acceleration
	        linear_acceleration[0] = event.values[0] - gravity[0];
	        // Linear acceleration is what remains once the filtered gravity is subtracted from the
	        // raw reading on each axis.
	        linear_acceleration[1] = event.values[1] - gravity[1];
	        linear_acceleration[2] = event.values[2] - gravity[2];
        }
        
        // The runnable reads the shared arrays when it runs on the GL thread, so it sends the
        // latest values at that time. Orientation is passed as pitch, roll, azimuth, i.e. indices
        // 1, 2, 0.
        if(((MainActivity)godController.getActivity()).mPresentation != null) {
        	gameScreenController.runOnGLThread(new Runnable() {
				
				@SuppressWarnings("synthetic-access")
				@Override
				public void run() {
					gameInterface.accelerometerDidAccelerate(linear_acceleration[0] , linear_acceleration[1] , linear_acceleration[2], mOrientation[1], mOrientation[2], mOrientation[0]);
				}
			});
        }
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	/**
	 * Shows the mode and difficulty names. The game-count text is set only for modes other than
	 * tennis run and 0; otherwise it is cleared.
	 */
	public void updateModeFeedback() {
		((TextView) view.findViewById(R.id.modeTextView)).setText(godController.getNameForMode(ModeManager.getCurrentMode()));
		((TextView) view.findViewById(R.id.difficultyTextView)).setText(godController.getNameForDifficulty(ModeManager.getCurrentDifficulty()));
		if(ModeManager.getCurrentMode() != Modes.MODE_TENNIS_RUN && ModeManager.getCurrentMode() != 0) {
			maxGameTextView.setText(ApplicationHooks.getContext().getString(R.string.number_game_match,godController.getGameSettings().getMaxGames()));
		} else {
			maxGameTextView.setText(null);
		}
	}
	
	/**
	 * Detects double taps on the tutorial layout and forwards them to handleTap.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Returning true claims the down event, which a GestureDetector needs to see the rest of
		 * the gesture.
		 */
		@Override
	    public boolean onDown(MotionEvent e) {
	        return true;
	    }
		
	    @Override
	    public boolean onDoubleTap(MotionEvent e) {
	        handleTap();
	        return true;
	    } 
	}
	
	/**
	 * Hit test in screen coordinates with inclusive edges. The origin comes from the view passed
	 * in and the size from touchToContinueImageView, which is the view isInTouchToContinueView
	 * passes. A view at (100, 200) sized 50 by 40 accepts x from 100 to 150 and y from 200 to 240.
	 */
	private boolean isLocationInViewFrame(View view,float xLocation,float yLocation) {
		int[] imgLocation = new int[2];
		view.getLocationOnScreen(imgLocation);
		return (xLocation >= imgLocation[0] && xLocation <= touchToContinueImageView.getWidth() + imgLocation[0] && yLocation >= imgLocation[1] && yLocation <= touchToContinueImageView.getHeight() + imgLocation[1]);
	}
	
	/**
	 * These three methods cast the activity to MainActivity and pass the values on to it
	 * unchanged.
	 */
	public void updateAchievementsOnGooglePlayServices(int amateurScore,int professionalScore, int worldClassScore, int legendaryScore) {
		MainActivity mainActivity=(MainActivity) godController.getActivity();
		mainActivity.updateAchievementsOnGooglePlayServices(amateurScore,professionalScore,worldClassScore,legendaryScore);
	}
	
	public void updateLeaderBoardOnGooglePlayServices(int finalScore) {
		MainActivity mainActivity=(MainActivity) godController.getActivity();
		mainActivity.updateLeaderBoardOnGooglePlayServices(finalScore);
	}
	
	public void achievementComplete(String achievement) {
		MainActivity mainActivity=(MainActivity) godController.getActivity();
		mainActivity.achievementComplete(achievement);
	}
	
	/**
	 * The x and y values are compared with on-screen coordinates, so they must be in that
	 * coordinate space.
	 */
	public boolean isInTouchToContinueView(float xLocation,float yLocation) {
		return isLocationInViewFrame(touchToContinueImageView,xLocation, yLocation);
	}
	
	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both return false.
	 */
	public boolean isMessageP1Visible() {
		return (messageP1ImageView.getVisibility() == View.VISIBLE);
	}
	
	/**
	 * Posted to the UI-thread handler, so it can be called from other threads. The view fades from
	 * opaque to transparent over 1000 ms, and setFillAfter keeps it transparent after the
	 * animation ends.
	 */
	public void flashLeftView() {
		uiThreadHandler.post(new Runnable() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				Animation animation = new AlphaAnimation(1.0f, 0.0f);
		        animation.setDuration(1000);
		        animation.setFillAfter(true);
				leftSideImageView.startAnimation(animation);
			}
		});
	}
	
	public void flashRightView() {
		uiThreadHandler.post(new Runnable() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				Animation animation = new AlphaAnimation(1.0f, 0.0f);
		        animation.setDuration(1000);
		        animation.setFillAfter(true);
				rightSideImageView.startAnimation(animation);
			}
		});
	}
	
	/**
	 * Handles a double tap on the tutorial overlay and does nothing outside a tutorial or when no
	 * tutorial screen is registered. While the tutorial is incomplete the tap goes to the game.
	 * Once it is complete, a tutorial started in-game resumes the match.
	 */
	private void handleTap() {
		GameSettings gameSettings = godController.getGameSettings();
		
		if(gameSettings.isTutorial()) {
			TutorialController tutorialController = (TutorialController)godController.getPrimaryLayout(ViewControllers.VC_TUTORIAL);
			if(tutorialController != null) {
				if(tutorialController.isTutorialCompleted){
					// A completed tutorial that was not started in-game ignores the tap.
					if(gameSettings.isTutorialStartedInGame()){
						gameSettings.setIsATutorial(false);
						MixPanelWrapper.reportMatchStartedToMixpanelForRestart(false, MixPanelWrapper.NEXT_MATCH_STATUS_NO, false,
								godController.getGameSettings().getCourt());
						gameScreenController.runOnGLThread(new Runnable() {

							@SuppressWarnings("synthetic-access")
							@Override
							public void run() {
								gameInterface.resetTutorial();

							}
						});
						// The tutorial video screen is popped from the secondary screen after the
						// GL reset is queued.
						godController.popLayoutFromSecondaryScreen(ViewControllers.VC_SECONDARY_TUTORIAL_VIDEO, false);
						
					}
				}else{
					// Forwards the tap to the game on the GL thread; this depends on the
					// gameScreenController field cached in viewDidLoad.
					receiveTutorialTap();
				}
				
			}
			
		}
		
	}
	/**
	 * Does nothing until initializeTutorial has created tutorialController, which happens only in
	 * tutorial mode.
	 */
	public void setTutorialVideoController(){
		if(tutorialController != null) {
			tutorialController.setTutorialVideoController();
			setTutorialTextAndImage();
		}
	}
	
	/**
	 * Chooses instruction text and image by tutorial stage on the UI thread, reading the stage
	 * when the post runs. Stages 0 and 1 swap the groundstroke images when the shot hand is 1.
	 * Stages 3 to 5 show fixed shot images. Stages 2 and 6 hide the instructions, and only stage 2
	 * shows the next-tutorial button. Any other stage changes nothing.
	 */
	private void setTutorialTextAndImage(){
		uiThreadHandler.post(new Runnable() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				switch(tutorialController.getTutorialStage()){
				case 0:
					tutorialInstructionTextView.setText(R.string.tutorial_video_direction_info_right_to_left);
					// For stage 0, shot hand 1 gets the forward image and any other hand the back
					// image; stage 1 uses the reverse pairing.
					if(godController.getGameSettings().getShotHand() == 1){
						BitmapUtils.setImageToImageView
						(tutorialInstructionImageView, R.drawable.img_help_groundstroke);
					}else{
						BitmapUtils.setImageToImageView
						(tutorialInstructionImageView, R.drawable.img_help_groundstroke_back);
					}
					break;
				case 1:
					tutorialInstructionTextView.setText(R.string.tutorial_video_direction_info_left_to_right);
					if(godController.getGameSettings().getShotHand() == 1){
						BitmapUtils.setImageToImageView
						(tutorialInstructionImageView, R.drawable.img_help_groundstroke_back);
					}else{
						BitmapUtils.setImageToImageView
						(tutorialInstructionImageView, R.drawable.img_help_groundstroke);
					}
					break;
				case 2:
					
					// End of the basic tutorial: the instructions are hidden and the next-tutorial
					// layout is offered; buttonNextPressed makes them visible again.
					tutorialInstructionImageView.setVisibility(View.INVISIBLE);
					tutorialInstructionTextView.setVisibility(View.INVISIBLE);
					tutorialSwingTextView.setVisibility(View.INVISIBLE);
					tutorialToDoTextView.setVisibility(View.INVISIBLE);
					
					((RelativeLayout) view.findViewById(R.id.nextTutorialRelativeLayout)).setVisibility(View.VISIBLE);
					break;
				case 3:
					//for Advance Normal Shot
					tutorialInstructionTextView.setText(R.string.tutorial_video_Play_normal_shot);
					BitmapUtils.setImageToImageView
					(tutorialInstructionImageView, R.drawable.img_help_groundstroke);
					
					
					break;
				case 4:
					
					//for Slice Shot.
					tutorialInstructionTextView.setText(R.string.tutorial_video_Play_slice_shot);
					BitmapUtils.setImageToImageView
					(tutorialInstructionImageView, R.drawable.img_help_slice);
					break;
					
					
				case 5:
					//For Lob Shot.
					tutorialInstructionTextView.setText(R.string.tutorial_video_Play_lob_shot);
					BitmapUtils.setImageToImageView
					(tutorialInstructionImageView, R.drawable.img_help_lob);
					
					
					break;
				// End of the advanced tutorial: the instructions are hidden and there is no
				// further tutorial to offer, so the next layout stays hidden.
				case 6:
					tutorialInstructionImageView.setVisibility(View.INVISIBLE);
					tutorialInstructionTextView.setVisibility(View.INVISIBLE);
					tutorialSwingTextView.setVisibility(View.INVISIBLE);
					tutorialToDoTextView.setVisibility(View.INVISIBLE);
					((RelativeLayout) view.findViewById(R.id.nextTutorialRelativeLayout)).setVisibility(View.INVISIBLE);
					
					break;
				
				}
				
			}
		});
		
	}
	
	private void receiveTutorialTap(){
		
	
			gameScreenController.runOnGLThread(new Runnable() {

				@SuppressWarnings("synthetic-access")
				@Override
				public void run() {
					gameInterface.receiveTutorialTap();

				}
			});
		
	}
	
	/**
	 * Posted so it can be called from other threads. It hides both side messages and clears their
	 * images and texts, undoing showSideMessages.
	 */
	public void hideSideMessages() {
		uiThreadHandler.post(new Runnable() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				messageP1ImageView.setVisibility(View.INVISIBLE);
				messageP2ImageView.setVisibility(View.INVISIBLE);
				((TextView) view.findViewById(R.id.player1TextView1)).setVisibility(View.INVISIBLE);
				((TextView) view.findViewById(R.id.player1TextView2)).setVisibility(View.INVISIBLE);
				((TextView) view.findViewById(R.id.player1TextView3)).setVisibility(View.INVISIBLE);
				((TextView) view.findViewById(R.id.player2TextView1)).setVisibility(View.INVISIBLE);
				((TextView) view.findViewById(R.id.player2TextView2)).setVisibility(View.INVISIBLE);
				((TextView) view.findViewById(R.id.player2TextView3)).setVisibility(View.INVISIBLE);
				// setImageBitmap(null) clears the image content, while showSideMessages set the
				// background drawable instead.
				messageP1ImageView.setImageBitmap(null);
				messageP2ImageView.setImageBitmap(null);
				((TextView) view.findViewById(R.id.player1TextView1)).setText("");
				((TextView) view.findViewById(R.id.player1TextView2)).setText("");
				((TextView) view.findViewById(R.id.player1TextView3)).setText("");
				((TextView) view.findViewById(R.id.player2TextView1)).setText("");
				((TextView) view.findViewById(R.id.player2TextView2)).setText("");
				((TextView) view.findViewById(R.id.player2TextView3)).setText("");
			}
		});
	}
	
	/**
	 * Reports the setting value now stored, so it must run after the toggle, as
	 * toggleLagOptimisationButtonPressed calls it.
	 */
	private void reportLagOptimisationSettingToFlurry() {
		if(godController.getGameSettings().isLagOptimised()) {
			FlurryAgentWrapper.logEvent("Lag Optimised - HUD Screen");
		} else {
			FlurryAgentWrapper.logEvent("Lag Unoptimised - HUD Screen");
		}
	}
	
	/**
	 * Sends mode, difficulty and court with the pause event. A max-games value equal to the
	 * GAMES_ONE ordinal selects the "First Match Pause" name; any other value selects "Match
	 * Pause".
	 */
	public void reportMatchPausedToMixpanel() {
		String matchModeString = MixPanelWrapper.getMatchModeName(ModeManager.getCurrentMode());
		String matchDifficultyString = MixPanelWrapper.getDifficultyName(ModeManager.getCurrentDifficulty());
		String matchCourtString = MixPanelWrapper.getCourtName(godController.getGameSettings().getCourt());
		JSONObject props = new JSONObject();
		try {
			props.put(".Mode", matchModeString);
			props.put(".Difficulty", matchDifficultyString);
			props.put(".Court Type", matchCourtString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(godController.getGameSettings().getMaxGames() == MaxGamesCounts.GAMES_ONE.ordinal()) {
			MixPanelWrapper.trackEvent("First Match Pause", props);
		} else {
			MixPanelWrapper.trackEvent("Match Pause", props);
		}
	}
	
	/**
	 * Same properties and naming rule as the pause report, for resuming.
	 */
	public void reportMatchResumedToMixpanel() {
		String matchModeString = MixPanelWrapper.getMatchModeName(ModeManager.getCurrentMode());
		String matchDifficultyString = MixPanelWrapper.getDifficultyName(ModeManager.getCurrentDifficulty());
		String matchCourtString = MixPanelWrapper.getCourtName(godController.getGameSettings().getCourt());
		JSONObject props = new JSONObject();
		try {
			props.put(".Mode", matchModeString);
			props.put(".Difficulty", matchDifficultyString);
			props.put(".Court Type", matchCourtString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(godController.getGameSettings().getMaxGames() == MaxGamesCounts.GAMES_ONE.ordinal()) {
			MixPanelWrapper.trackEvent("First Match Resumed", props);
		} else {
			MixPanelWrapper.trackEvent("Match Resumed",props);
		}
	}
	
	/**
	 * Posted to the UI-thread handler, so it can be called from other threads; it builds a
	 * game-over screen with the result and pushes it on the primary screen.
	 */
	public void showGameOverScreen(final boolean playerWon) {
		uiThreadHandler.post(new Runnable() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				GameOverController gameOverController = new GameOverController(ViewManager.inflateView(R.layout.gameover_primary_screen),
						godController,playerWon  , false,false);
				godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_GAME_OVER, gameOverController);
			
			}
		});
	}
	
	/**
	 * Posted like showGameOverScreen; it disables this view and the back button once the match
	 * ends.
	 */
	public void matchOver() {
		uiThreadHandler.post(new Runnable() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				disableView();
				isBackButtonEnabled = false;
			}
		});
	}
	
	public void quit(){
		uiThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				SharedPreferencesHelper.getBoolean("sound in mute state");
			}
		});
	}	
	
}
