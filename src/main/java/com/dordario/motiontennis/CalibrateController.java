/*
 * Runs the calibration screen. It turns accelerometer and magnetometer readings into a device
 * orientation. When the player picks a hand, it copies the current azimuth and sends it, with the
 * hand, to the game on the GL thread. viewDidLoad shows a calibrating indicator for three seconds,
 * then starts a timed chain of text and image animations; choosing a hand stops the chain and
 * reveals Play. Most visual changes are mirrored onto calibrateSecondaryController. Play and Back
 * swap screens at once, then post the real work, which branches on where the screen was opened
 * from.
 */
package com.dordario.motiontennis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordario.strings.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements SensorEventListener so this same object receives the accelerometer and magnetometer
 * readings that viewDidLoad registers and that pseudoViewDidUnloadLoad and viewDidUnload
 * unregister.
 */
public class CalibrateController extends ViewController implements SensorEventListener{

    //Declaring variables for Sensor initialization
    private SensorManager mSensorManager;
    /**
     * Default accelerometer and magnetometer. onSensorChanged compares each event's sensor with
     * these references to tell the two streams apart.
     */
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    /**
     * Both flags must be true before a rotation matrix is built, so no orientation is computed
     * while one stream has not yet reported.
     */
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;
    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetometer = new float[3];
    /**
     * mR is the 3x3 rotation matrix in row-major order. mOrientation holds azimuth, pitch and roll
     * in radians, as SensorManager.getOrientation writes them; only the azimuth at index 0 is read
     * here.
     */
    private float[] mR = new float[9];
    private float[] mOrientation = new float[3];

    private TextView infoTextView1, infoTextView2, infoTextView3, infoTextView4;
    private ImageView infoImageView1, infoImageView2;
    private AlphaAnimation imageAnimation;
    private Animation text2Animation, text3Animation;

    private ImageButton playImageButton, rightHandImageButton;
    /**
     * Set once a hand is chosen. The delayed runnables and animation-start listeners check it, so
     * a pending step of the instruction sequence does nothing after the choice. resetAllAnimations
     * clears it.
     */
    private boolean isSelectHandButtonPressed = false;
    private CalibrateSecondaryController calibrateSecondaryController;
    /**
     * Milliseconds the calibrating indicator stays up after viewDidLoad before the instructions
     * and buttons are revealed.
     */
    private final int CALIBRATE_DELAY_TIMER = 3000;
    private RelativeLayout playRelativeLayout;
    private RelativeLayout waitRelativeLayout;
    /**
     * Play and Back keep their deferred work in these runnables. The click handlers change
     * visibility first and post the runnable afterwards.
     */
    private Runnable playButtonRunnable;
    private Runnable backButtonRunnable;
    private OnOneOffClickListener playButtonClickListner;

    private GameScreenSecondaryController gameScreenController;
    private HudController hudController;
    private LinearLayout calibratingLinearLayout;

    /**
     * True whenever location is anything other than FROM_PRE_MATCH_START_UP. It hides the Back
     * button and makes Play restart the current game through restartGame.
     */
    private boolean isNotFromPreGameStartUp = false;

    private TutorialSelectController tutorialSelectController;
    private PauseController pauseController;
    private DifficultyController difficultyController;
    private boolean isRightHanded;
    /**
     * Set when the three-second timer fires before the GL surface has drawn.
     * deactivateCalibratingIndicatorsIfBlockedDueToGLSurfaceView then finishes the reveal later.
     */
    private boolean areButtonsHiddenDueToSurfaceView = false;

    /**
     * Where this screen was opened from, compared with the FROM_* constants on godController.
     * restartGame uses it to choose the music and to decide whether to reconfigure the opponent.
     */
    private int location;
    private boolean isOnlineMatchRematch = false;

    /**
     * Looks up and styles the views once. viewDidLoadPreProcessing then sets the per-visit state,
     * and pseudoViewDidLoad calls it again when this controller is reused.
     */
    CalibrateController(View view, GodController godController, int location, boolean isOnlineMatchRematch) {
        super(view, godController);
        this.location = location;
        this.isOnlineMatchRematch = isOnlineMatchRematch;
        // The same flag is recomputed identically in viewDidLoadPreProcessing, so both
        // computations must stay in agreement.
        if(location == godController.FROM_PRE_MATCH_START_UP)
        {
            isNotFromPreGameStartUp  = false;
        }else{
            isNotFromPreGameStartUp  = true;
        }

        infoTextView1 = (TextView)view.findViewById(R.id.infoTextView1);
        infoTextView2 = (TextView)view.findViewById(R.id.infoTextView2);
        infoTextView3 = (TextView)view.findViewById(R.id.infoTextView3);
        infoTextView4 = (TextView)view.findViewById(R.id.infoTextView4);
        infoImageView1 = (ImageView)view.findViewById(R.id.infoImageView1);
        infoImageView2 = (ImageView)view.findViewById(R.id.infoImageView2);
        infoImageView2.setWillNotCacheDrawing(true);
        ((TextView)view.findViewById(R.id.PlayTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
        ((TextView)view.findViewById(R.id.InitializingSensorTextView)).setTypeface(Typefaces.ARIAL_REGULAR);
        ((TextView)view.findViewById(R.id.RightHandTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
        ((TextView)view.findViewById(R.id.waitTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
        ((TextView)view.findViewById(R.id.titleTextView)).setTypeface(Typefaces.ARIAL_BOLD);
        infoTextView1.setTypeface(Typefaces.ARIAL_REGULAR);
        infoTextView2.setTypeface(Typefaces.ARIAL_REGULAR);
        infoTextView3.setTypeface(Typefaces.ARIAL_REGULAR);
        infoTextView4.setTypeface(Typefaces.ARIAL_REGULAR);
        playImageButton = (ImageButton)view.findViewById(R.id.playImageButton);
        rightHandImageButton = (ImageButton)view.findViewById(R.id.rightHandImageButton);
        playRelativeLayout = (RelativeLayout)view.findViewById(R.id.playRelativeLayout);
        waitRelativeLayout = (RelativeLayout)view.findViewById(R.id.waitRelativeLayout);
        calibratingLinearLayout = (LinearLayout)view.findViewById(R.id.calibratingLinearLayout);
        viewDidLoadPreProcessing(location);
    }

    /**
     * Resets the per-visit state and wires every button listener. It runs from the constructor and
     * again from pseudoViewDidLoad; each run replaces the listeners with fresh ones.
     */
    private void viewDidLoadPreProcessing(int location) {

        this.location = location;
        isNotFromPreGameStartUp  = location != godController.FROM_PRE_MATCH_START_UP;
        // Both fields receive one loaded Animation object. Text 2 and text 3 therefore share its
        // timing and its single listener slot.
        text3Animation = text2Animation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.calibrate_text_animation);
        // Fades from fully transparent to opaque over 500 ms. It is replayed each time the
        // instruction image changes.
        imageAnimation = new AlphaAnimation(0.0f , 1.0f);
        imageAnimation.setDuration(500);
        // Play stays hidden until a hand is chosen; stopAllAnimationsAndMakePlayButtonVisible
        // reveals it.
        playRelativeLayout.setVisibility(View.INVISIBLE);

        // Back is shown and enabled only for pre-match start-up. onBackButtonPressed checks the
        // enabled state, so the device back key follows the same rule.
        if(isNotFromPreGameStartUp)
        {
            ((RelativeLayout)view.findViewById(R.id.backButtonRelativeLayout)).setVisibility(View.INVISIBLE);
            ((ImageButton)view.findViewById(R.id.backImageButton)).setEnabled(false);
        }else{
            ((RelativeLayout)view.findViewById(R.id.backButtonRelativeLayout)).setVisibility(View.VISIBLE);
            ((ImageButton)view.findViewById(R.id.backImageButton)).setEnabled(true);
        }
        ((ImageButton)view.findViewById(R.id.backImageButton)).setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onOneClick(View v) {
                // delayBackButtonPress does the visible swap at once and posts backButtonRunnable
                // for the rest.
                delayBackButtonPress(backButtonRunnable);
            }
        });
        ButtonPressEffect.registerOnTouchListener(((ImageButton)view.findViewById(R.id.backImageButton)),
                ((ImageButton)view.findViewById(R.id.backImageButton)).getPaddingRight());

        rightHandImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightHandImageButtonPressed();
            }
        });
        ButtonPressEffect.registerOnTouchListener(rightHandImageButton);
        ((ImageButton)view.findViewById(R.id.leftButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftHandImageButtonPressed();
            }
        });

        playButtonRunnable = new Runnable() {
            @Override
            public void run() {
                playButtonPressed();
            }
        };
        // If the GL surface has not drawn yet, the press only shows a wait dialog whose OK button
        // resets this listener. Otherwise the press goes through delayPlayButtonPress.
        playButtonClickListner = new OnOneOffClickListener() {
            @Override
            public void onOneClick(View view) {
                if(!godController.didGLSurfaceViewStartDrawing)
                {
                    showGameLoadingScreen();
                    return;
                }
                delayPlayButtonPress(playButtonRunnable);
            }
        };
        playImageButton.setOnClickListener(playButtonClickListner);
        ButtonPressEffect.registerOnTouchListener(playImageButton);

        backButtonRunnable = new Runnable() {
            @Override
            public void run() {
                backButtonPressed();
            }
        };
        // These lookups are null when the matching screen is not on the primary stack. The Play
        // and Back paths use those null checks to work out where calibration was opened from, and
        // reportCalibrateInGameToFlurry counts a non-null pauseController as a recalibration.
        tutorialSelectController = (TutorialSelectController) godController.getPrimaryLayout(ViewControllers.VC_TUTORIAL_SELECT);
        pauseController = (PauseController) godController.getPrimaryLayout(ViewControllers.VC_PAUSE);
        difficultyController = (DifficultyController) godController.getPrimaryLayout(ViewControllers.VC_DIFFICULTY);
    }

    /**
     * Recomputes the orientation from the last rotation matrix that onSensorChanged built, so the
     * azimuth reflects the device pose at the moment of the press.
     */
    private void rightHandImageButtonPressed() {
        godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
        isRightHanded = true;
        SensorManager.getOrientation(mR, mOrientation);
        // onSensorChanged keeps writing mOrientation, so the azimuth is copied at the press and
        // the GL runnable passes that copy. 1 means right hand, both for
        // setReference and setShotHand.
        final float azimuth = mOrientation[0];
        gameScreenController.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                gameScreenController.getGameInterface().setReference(azimuth, 1);
                godController.getGameSettings().setShotHand(ShotHand.SHOT_HAND_RIGHT);
            }
        });
        stopAllAnimationsAndMakePlayButtonVisible();
    }
    /**
     * Same as rightHandImageButtonPressed, but with hand code 0 and SHOT_HAND_LEFT.
     */
    private void leftHandImageButtonPressed() {
        godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
        isRightHanded = false;
        SensorManager.getOrientation(mR, mOrientation);
        final float azimuth = mOrientation[0];
        gameScreenController.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                gameScreenController.getGameInterface().setReference(azimuth, 0);
                godController.getGameSettings().setShotHand(ShotHand.SHOT_HAND_LEFT);
            }
        });
        stopAllAnimationsAndMakePlayButtonVisible();
    }
    /**
     * Resets the play listener's one-off state so Play can be pressed again. The loading dialog's
     * OK button does the same reset.
     */
    public void enablePlayButton()
    {
        playButtonClickListner.reset();
    }
    /**
     * Ends the instruction sequence on both screens. Setting isSelectHandButtonPressed first makes
     * any still-pending delayed step or animation-start callback skip its work. Then every text
     * becomes fully opaque, the running animations are cleared, and the final image
     * img_calibrate_4 replaces whichever step image was showing.
     */
    private void stopAllAnimationsAndMakePlayButtonVisible() {
        isSelectHandButtonPressed = true;
        infoTextView1.setAlpha(1);
        calibrateSecondaryController.infoTextView1.setAlpha(1);
        infoTextView2.setAlpha(1);
        calibrateSecondaryController.infoTextView2.setAlpha(1);
        infoTextView3.setAlpha(1);
        calibrateSecondaryController.infoTextView3.setAlpha(1);
        infoTextView4.setAlpha(1);
        calibrateSecondaryController.infoTextView4.setAlpha(1);
        infoTextView2.clearAnimation();
        calibrateSecondaryController.infoTextView2.clearAnimation();
        infoTextView3.clearAnimation();
        calibrateSecondaryController.infoTextView3.clearAnimation();
        infoImageView2.setImageBitmap(null);
        BitmapUtils.setImageToImageView(infoImageView2, R.drawable.img_calibrate_4);
        calibrateSecondaryController.infoImageView2.setImageBitmap(null);
        BitmapUtils.setImageToImageView(calibrateSecondaryController.infoImageView2, R.drawable.img_calibrate_4);
        infoImageView2.clearAnimation();
        calibrateSecondaryController.infoImageView2.clearAnimation();
        playRelativeLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Lets other code trigger Play as if it were tapped. The call goes through the same one-off
     * listener and GL-surface check.
     */
    public void performPlayButtonClick()
    {
        playImageButton.performClick();
    }

    /**
     * Immediate half of Play: it plays the OK sound and does a screen swap chosen by origin. It
     * then posts the given runnable, playButtonRunnable, so playButtonPressed runs afterwards.
     */
    private void delayPlayButtonPress(final Runnable myRunnable) {

        godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);

        // The swap is skipped for mode 0 with no confirmed online opponent, because
        // playButtonPressed then pushes the matchup screens instead of leaving calibration.
        if (!(ModeManager.getCurrentMode() == 0 && !godController.isOnlineOpponentConfirmed)) {
            // Checked first. For a restart from a game-over screen, only the scoreboard's game
            // stats are hidden here; restartGame hides this screen later.
            if(isNotFromPreGameStartUp) {
                ScoreboardSecondaryController scoreboardSecondaryController = (ScoreboardSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_SCORE_BOARD);
                if (scoreboardSecondaryController != null && scoreboardSecondaryController.isGameStatsVisible()) {
                    scoreboardSecondaryController.hideGameStats();
                }
            }else if(pauseController != null)
            {
                // Recalibration from pause: the pause screen returns and this one is hidden
                // straight away.
                pauseController.calibrateImageButtonListener.reset();
                pauseController.setVisibility();
                setInvisibility();
            }
            else if(isFromOnlineGameRecalibrate())
            {
                hudController.calibrateButtonClickListener.reset();
                hudController.setVisibility();
                setInvisibility();
            }
            else{
                // Fresh start: the wait layout replaces the rest of the screen on both displays
                // while the game is set up.
                waitRelativeLayout.setVisibility(View.VISIBLE);
                setParentRelativeLayoutInvisibility();
                if(calibrateSecondaryController != null){
                    calibrateSecondaryController.waitRelativeLayout.setVisibility(View.VISIBLE);
                    calibrateSecondaryController.setParentRelativeLayoutInvisibility();
                }
            }
        }
        // The 1 ms postDelayed makes myRunnable run in a later message, after this click handler
        // has returned, rather than inside it.
        view.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                godController.getActivity().runOnUiThread(myRunnable);
            }
        }, 1);
    }

    private void setParentRelativeLayoutInvisibility() {
        ((RelativeLayout)view.findViewById(R.id.parentRelativeLayout)).setVisibility(View.INVISIBLE);
    }

    /**
     * True only while a HUD is on the primary stack with its calibrate flag set, which marks
     * calibration opened from the in-game HUD. backButtonPressed and playButtonPressed clear that
     * flag when they return to the HUD.
     */
    private boolean isFromOnlineGameRecalibrate() {
        HudController myHudController = (HudController)godController.getPrimaryLayout(ViewControllers.VC_HUD);
        return myHudController != null && myHudController.isCalibrateButtonPressed;
    }

    /**
     * Deferred half of Back. It resets the one-off listeners of the screen being returned to. It
     * then either pops the calibration screens or, for in-game recalibration, only unloads them
     * with pseudoViewDidUnloadLoad so they stay on the stack for reuse.
     */
    private void backButtonPressed() {
        OnlineViewController onlineViewController = (OnlineViewController) godController.getPrimaryLayout(ViewControllers.VC_ONLINE);
        // This tutorial check stands alone, so the else-if chain below still runs after it. The
        // difficulty branch excludes the tutorial case explicitly.
        if(tutorialSelectController != null){
            tutorialSelectController.setVisibility();
            tutorialSelectController.directionImageButtonListener.reset();
            tutorialSelectController.shotsImageButtonListener.reset();
            tutorialSelectController.setWaitScreenVisibility(View.GONE);
            popCalibrateScreen();
        }
        if(pauseController != null)
        {
            pauseController.setVisibility();
            pauseController.calibrateImageButtonListener.reset();
            FlurryAgentWrapper.logEvent("Mistake: Calibrate Btn Press");
            // Not popped: the controller stays on the stack, and pseudoViewDidLoad can bring it
            // back for the next recalibration.
            pseudoViewDidUnloadLoad();
        }else if(isFromOnlineGameRecalibrate())
        {
            hudController.isCalibrateButtonPressed = false;
            hudController.setVisibility();
            hudController.calibrateButtonClickListener.reset();
            FlurryAgentWrapper.logEvent("Mistake: Calibrate Btn Press");
            pseudoViewDidUnloadLoad();
        }
        else if(onlineViewController != null && GodController.isRandomOnlineMatch())
        {

            onlineViewController.enableRandomButton();
            onlineViewController.setVisible();
            popCalibrateScreen();
        }
        else if(difficultyController != null && tutorialSelectController == null)
        {
            difficultyController.setVisible();
            difficultyController.ameteurImageButtonListener.reset();
            difficultyController.professionalImageButtonListener.reset();
            difficultyController.worldClassImageButtonListener.reset();
            difficultyController.legendaryImageButtonListener.reset();
            difficultyController.setWaitScreenVisibility(View.GONE);
            popCalibrateScreen();
        }
    }

    /**
     * Hides and disables Back. onBackButtonPressed then ignores the device back key as well.
     */
    public void disableBackButton() {
        ((RelativeLayout)view.findViewById(R.id.backButtonRelativeLayout)).setVisibility(View.INVISIBLE);
        ((ImageButton)view.findViewById(R.id.backImageButton)).setEnabled(false);
    }

    /**
     * Presses Back in code; like a tap, it still goes through the one-off listener.
     */
    public void forceClickBackButton() {
        ((ImageButton)view.findViewById(R.id.backImageButton)).performClick();
    }

    /**
     * Immediate half of Back. It plays the back sound, shows the screen being returned to (with
     * its wait overlay where it has one), hides this one, and posts backButtonPressed. Its branch
     * order mirrors backButtonPressed, so the two must be changed together.
     */
    private void delayBackButtonPress(final Runnable myRunnable) {
        godController.getGameMenuAudio().playSound(GameAudios.SOUND_BACK);
        OnlineViewController onlineViewController = (OnlineViewController) godController.getPrimaryLayout(ViewControllers.VC_ONLINE);
        if(tutorialSelectController != null){
            tutorialSelectController.setVisibility();
            tutorialSelectController.setWaitScreenVisibility(View.VISIBLE);
            setInvisibility();
        }
        if(pauseController != null)
        {
            pauseController.setVisibility();
            setInvisibility();
        }
        else if(isFromOnlineGameRecalibrate())
        {
            hudController.setVisibility();
            setInvisibility();
        }
        else if(onlineViewController != null && GodController.isRandomOnlineMatch())
        {
            // For a random online match, the game screen is made visible and setUpWinbook runs
            // before the online menu is shown again.
            gameScreenController.setVisibility();
            onlineViewController.setUpWinbook();
            onlineViewController.enableRandomButton();
            onlineViewController.setVisible();
            setInvisibility();
        }
        else if(difficultyController != null && tutorialSelectController == null)
        {
            difficultyController.setVisible();
            difficultyController.setWaitScreenVisibility(View.VISIBLE);
            setInvisibility();
        }
        view.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                godController.getActivity().runOnUiThread(myRunnable);
            }
        }, 1);
    }
    /**
     * Hides this view and, when one exists, the secondary mirror.
     */
    private void setInvisibility() {
        view.setVisibility(View.INVISIBLE);
        if(calibrateSecondaryController != null){
            calibrateSecondaryController.view.setVisibility(View.INVISIBLE);
        }
    }
    public void setVisibility() {
        view.setVisibility(View.VISIBLE);
        if(calibrateSecondaryController != null){
            calibrateSecondaryController.view.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Reuses this controller for a new visit instead of constructing a new one. It shows the
     * screen, rewires listeners for the new location, and reruns viewDidLoad on both controllers,
     * which registers the sensors again.
     */
    public void pseudoViewDidLoad(int location, boolean isOnlineMatchRematch) {
        this.isOnlineMatchRematch = isOnlineMatchRematch;
        setVisibility();
        viewDidLoadPreProcessing(location);
        viewDidLoad();
        if(calibrateSecondaryController != null){
            calibrateSecondaryController.viewDidLoad();
        }
    }

    /**
     * Counterpart of pseudoViewDidLoad: it hides both screens, cancels the instruction sequence
     * and stops sensor updates, leaving the controller on the stack.
     */
    public void pseudoViewDidUnloadLoad() {
        setInvisibility();
        resetAllAnimations();
        mSensorManager.unregisterListener(this);
    }

    private void resetAllAnimations() {
        // removeCallbacksAndMessages(null) drops every pending message on the handler these
        // attached views return. This clears the delayed instruction steps and the three-second
        // reveal timer posted through them.
        infoTextView3.getHandler().removeCallbacksAndMessages(null);
        infoTextView1.getHandler().removeCallbacksAndMessages(null);
        infoTextView2.clearAnimation();
        calibrateSecondaryController.infoTextView2.clearAnimation();
        // 0.3 is the dimmed alpha that startAnimation also uses for steps 2 to 4; text 1 keeps its
        // alpha.
        infoTextView2.setAlpha(0.3f);
        calibrateSecondaryController.infoTextView2.setAlpha(0.3f);
        infoTextView3.clearAnimation();
        calibrateSecondaryController.infoTextView3.clearAnimation();
        infoTextView3.setAlpha(0.3f);
        calibrateSecondaryController.infoTextView3.setAlpha(0.3f);
        infoTextView4.clearAnimation();
        calibrateSecondaryController.infoTextView4.clearAnimation();
        infoTextView4.setAlpha(0.3f);
        calibrateSecondaryController.infoTextView4.setAlpha(0.3f);
        infoImageView2.clearAnimation();
        calibrateSecondaryController.infoImageView2.clearAnimation();
        infoImageView2.setImageBitmap(null);
        calibrateSecondaryController.infoImageView2.setImageBitmap(null);
        // Cleared last, so a later viewDidLoad can run the whole sequence again.
        isSelectHandButtonPressed = false;
    }

    /**
     * Sends one Calibrate analytics event with the chosen hand and a flag for recalibration. A
     * recalibration is a pause screen being present or a HUD recalibration.
     */
    private void reportCalibrateInGameToFlurry() {
        String hand;
        if(isRightHanded){
            hand = "Right";
        }else{
            hand = "Left";
        }
        String recalibrate;
        if(pauseController != null || isFromOnlineGameRecalibrate()){
            recalibrate = "Yes";
        }else{
            recalibrate = "No";
        }
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("Recalibrate", recalibrate );
        articleParams.put("Hand", hand);
        FlurryAgentWrapper.logEventWithParameters("Calibrate", articleParams);
    }

    /**
     * Deferred half of Play, and the branch order matters. Online with no confirmed opponent goes
     * to matchup before anything is reported. Otherwise the calibration is reported and the first
     * matching origin wins: a game-over restart is checked before pause and HUD recalibration, and
     * only a fresh start reaches game loading or help.
     */
    private void playButtonPressed() {
        if (ModeManager.getCurrentMode() == 0 && !godController.isOnlineOpponentConfirmed) {
            MatchupSecondaryScreen matchupSecondaryScreen = new MatchupSecondaryScreen(ViewManager.inflateView(R.layout.matchup_secondary_screen), godController);
            godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_MATCHUP, matchupSecondaryScreen);
            MatchupController matchupController = new MatchupController(ViewManager.inflateView(R.layout.matchup_primary_screen), godController);
            godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_MATCHUP, matchupController);
            setInvisibility();
        } else {

            reportCalibrateInGameToFlurry();

            if(isNotFromPreGameStartUp)
            {
                restartGame();
                pseudoViewDidUnloadLoad();
            }
            else if(pauseController != null)
            {
                pauseController.setVisibility();
                pauseController.calibrateImageButtonListener.reset();
                pseudoViewDidUnloadLoad();
            }
            else if(isFromOnlineGameRecalibrate())
            {
                hudController.isCalibrateButtonPressed = false;
                hudController.setVisibility();
                hudController.calibrateButtonClickListener.reset();
                pseudoViewDidUnloadLoad();
            }
            else {
                // Help is shown before the very first game unless the mode is doubles. When
                // isGameStartedFirstTime is false, help is skipped and the game loads directly.
                if (ModeManager.getCurrentMode() == Modes.MODE_DOUBLES
                        || !godController.getSaveGameCache().isGameStartedFirstTime()
                        ) {
                    buttonPlayPostProcess();
                } else {
                    HelpSecondaryController helpSecondaryController = new HelpSecondaryController(ViewManager.inflateView(R.layout.help_secondary_screen), godController);
                    HelpController helpController = new HelpController(ViewManager.inflateView(R.layout.help_primary_screen),
                            godController);
                    godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_HELP, helpSecondaryController);
                    godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_HELP, helpController);
                    setInvisibility();
                }
            }
        }
    }

    /**
     * Restarts play after a game-over screen. The music restart applies only to the restart and
     * next-match origins. The HUD, calorie and GL steps run whatever the origin, skipping the HUD
     * and GL parts when their controllers are null.
     */
    public void restartGame() {
        if(location == godController.FROM_GAME_OVER_SCREEN_RESTART_GAME)
        {
            godController.getGameMenuAudio().stopAllSound();
            godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
            godController.getGameMenuAudio().playSound(GameAudios.MUSIC_INGAME);
        }else if(location == godController.FROM_GAME_OVER_SCREEN_NEXT_MATCH)
        {
            godController.getGameMenuAudio().stopAllSound();
            godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
            godController.getGameMenuAudio().playSound(GameAudios.MUSIC_INGAME);
        }
        if (hudController != null) {
            hudController.setVisibility();
            if(location == godController.FROM_GAME_OVER_SCREEN_NEXT_MATCH){
                hudController.updateModeFeedback();
            }
            hudController.pauseClickListener.reset();
            hudController.enableView();
            hudController.isBackButtonEnabled = true;
        }
        CaloriesManager.resetCurrentCaloriesBurnt();
        if (gameScreenController != null) {
            // On the GL thread the opponent is reconfigured before the restart, and only for next
            // match, so the restarted match uses the new opponent.
            gameScreenController.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if(location == godController.FROM_GAME_OVER_SCREEN_NEXT_MATCH){
                        gameScreenController.reconfigureOpponent();
                    }
                    gameScreenController.restartGame(isOnlineMatchRematch);
                }
            });
        }
        setInvisibility();
    }

    /**
     * Starts a fresh game. It creates the HUD and game-loader controllers, writes match settings
     * through loadGame, pops the menu screens that led here, pushes the HUD and then the loaders,
     * and finally removes the calibration screens. gameScreenController must already be set by
     * viewDidLoad, because its game interface is handed to the new controllers.
     */
    public void buttonPlayPostProcess() {

        ScoreboardSecondaryController secondaryLayout = (ScoreboardSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_SCORE_BOARD);
        hudController = new HudController(ViewManager.inflateView(R.layout.hud_primary_screen), godController, gameScreenController.getGameInterface());
        GameLoaderSecondaryController gameLoaderSecondaryController = new GameLoaderSecondaryController(ViewManager.inflateView(R.layout.game_loader_secondary_screen), godController);
        GameLoaderController gameLoaderController = new GameLoaderController(ViewManager.inflateView(R.layout.game_loader_primary_screen), godController
                , gameScreenController.getGameInterface());
        loadGame();
        godController.popLayoutFromPrimaryScreen(ViewControllers.VC_DIFFICULTY);
        godController.popLayoutFromPrimaryScreen(ViewControllers.VC_TUTORIAL_SELECT);
        godController.popLayoutFromPrimaryScreen(ViewControllers.VC_SETTINGS);
        godController.popLayoutFromPrimaryScreen(ViewControllers.VC_SELECT_GAME);
        godController.popLayoutFromPrimaryScreen(ViewControllers.VC_ONLINE);
        godController.popLayoutFromSecondaryScreen(ViewControllers.VC_SECONDARY_SELECT_GAME, false);

        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_HUD, hudController);
        if (godController.getGameSettings().isTutorial()) {
            godController.getGameMenuAudio().stopAllSound();
            TutorialVideoSecondaryController tutorialVideoSecondaryController = new TutorialVideoSecondaryController(ViewManager.inflateView(R.layout.tutorial_video_secondary_screen), godController);
            godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_TUTORIAL_VIDEO, tutorialVideoSecondaryController);
            hudController.setTutorialVideoController();
        }
        // The HUD is pushed but kept hidden; the game loader is pushed on top of it further down.
        hudController.setInvisibility();
        switch (ModeManager.getCurrentMode()) {
            // Quick play outside the tutorial sets the SHOULD_DEPLETE_LIFE_FOR_NORMAL_MATCH_LOST
            // preference to true.
            case Modes.MODE_QUICK_PLAY:{
                if(!godController.getGameSettings().isTutorial())
                {
                    SharedPreferencesHelper.setBoolean("SHOULD_DEPLETE_LIFE_FOR_NORMAL_MATCH_LOST", true);
                }
                break;
            }
            // Mode 0 is the same value Play tests for the online matchup path. Here it pushes the
            // online scoreboard and deducts tickets only for non-random matches. It also counts
            // the match as a loss up front, both in ONLINE_PLAYER_TOTAL_LOSS and in the analytics
            // properties.
            case 0:{
                OnlineScoreboardSecondaryController onlineScoreboardSecondaryController = new OnlineScoreboardSecondaryController(ViewManager.inflateView(R.layout.online_scoreboard_secondary_screen), godController);
                godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_ONLINE_SCORE_BOARD, onlineScoreboardSecondaryController);
                if(!GodController.isRandomOnlineMatch())
                {
                    TicketManager.getInstance().depleteTickets(TicketConstants.DEPLETE_TICKETS_SELECT_DIFFICULTY);
                }
                // Read, increment, write: a missing key starts from 0, so the first online match
                // stores 1.
                SharedPreferencesHelper.setInt("ONLINE_PLAYER_TOTAL_LOSS",
                        SharedPreferencesHelper.getInt("ONLINE_PLAYER_TOTAL_LOSS", 0) + 1);
                MixPanelWrapper.incrementOnlineLostMatchCountToUserProperties(1);
                MixPanelWrapper.registerOnlineMatchPlayedToUserProperties();
                MixPanelWrapper.incrementOnlineRandomMatchCountToUserProperties(GodController.isRandomOnlineMatch());
                break;
            }
            default:{
                break;
            }

        }
        godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_GAME_LOADER, gameLoaderSecondaryController);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_GAME_LOADER, gameLoaderController);
        popCalibrateScreen();

        reportGameOvertoMixpanelPeople();
    }

    /**
     * Increments one mode counter and one difficulty counter. Modes without a case, and
     * difficulties outside 0 to 3, record nothing.
     */
    private void reportGameOvertoMixpanelPeople() {

        switch (ModeManager.getCurrentMode()) {
            case Modes.MODE_QUICK_PLAY:
                MixPanelWrapper.incrementQuickMatchCountUserProperties();
                break;
            case 0:
                MixPanelWrapper.incrementOnlineCountUserProperties();
                break;
            case Modes.MODE_TENNIS_RUN:
                MixPanelWrapper.incrementSurvivalCountUserProperties();

        }
        switch (ModeManager.getCurrentDifficulty()) {
            case 0:
                MixPanelWrapper.incrementAmatureCountUserProperties();
                break;
            case 1:
                MixPanelWrapper.incrementProfessionalCountUserProperties();
                break;
            case 2:
                MixPanelWrapper.incrementWorldClassCountUserProperties();
                break;
            case 3:
                MixPanelWrapper.incrementLegendaryCountUserProperties();
                break;
        }

    }

    /**
     * Removes both calibration screens. It is used when leaving for good, unlike
     * pseudoViewDidUnloadLoad, which keeps them for reuse.
     */
    private void popCalibrateScreen() {
        godController.popLayoutFromPrimaryScreen(ViewControllers.VC_CALIBRATE);
        godController.popLayoutFromSecondaryScreen(ViewControllers.VC_SECONDARY_CALIBRATE, false);
    }

    /**
     * Writes the match configuration: player slot 1 gets 0, one set and three games. On the first
     * start, firstTimeGameStartedWithMaxGamesAsOne gives one game instead and is then cleared, so
     * this happens only once.
     */
    private void loadGame() {

        GameSettings gameSettings = godController.getGameSettings();
        gameSettings.setIsAEpisode(false);
        gameSettings.setPlayer(1, 0);
        gameSettings.setMatchEpisode(1);
        if (godController.firstTimeGameStartedWithMaxGamesAsOne) {
            gameSettings.setGames(MaxGamesCounts.GAMES_ONE.ordinal());
            godController.firstTimeGameStartedWithMaxGamesAsOne = false;
        } else {
            gameSettings.setGames(MaxGamesCounts.GAMES_THREE.ordinal());
        }
        gameSettings.setSets(MaxSetsCounts.SETS_ONE.ordinal());
        if (ModeManager.getCurrentMode() == Modes.MODE_DOUBLES) {
            gameSettings.setPlayer(2, getPlayerForDoublesForPlayerNumber(2));
            gameSettings.setPlayer(3, getPlayerForDoublesForPlayerNumber(3));
            gameSettings.setPlayer(4, getPlayerForDoublesForPlayerNumber(4));
            gameSettings.setMatch(MatchTypes.MATCH_DOUBLES);
            gameSettings.setPlayerType(1, 1);
            gameSettings.setPlayerType(3, 2);

        } else {
            // Singles opponent in slot 2 by difficulty: 0 gives 7, 1 gives 1, 2 gives 4, and any
            // other value gives 6.
            if (ModeManager.getCurrentDifficulty() == 0) {
                gameSettings.setPlayer(2, 7);
            } else if (ModeManager.getCurrentDifficulty() == 1) {
                gameSettings.setPlayer(2, 1);
            } else if(ModeManager.getCurrentDifficulty() == 2) {

                gameSettings.setPlayer(2, 4);
            }else{
                gameSettings.setPlayer(2, 6);
            }
            gameSettings.setMatch(MatchTypes.MATCH_SINGLES);
            gameSettings.setPlayerType(1, 3);
            gameSettings.setPlayerType(2, 0);
        }
    }

    /**
     * Picks the player index and sets the gender flag for one doubles slot. At difficulty 0, slot
     * 2 gets 0 with flag true and slots 3 and 4 get 4 with flag false, so loadGame writes 0, 4, 4.
     * Difficulties 1 and 3 give 0/true for every slot, 2 gives 4/false, and any other value falls
     * through to 0/true.
     */
    private int getPlayerForDoublesForPlayerNumber(int playerNumber) {

        switch (ModeManager.getCurrentDifficulty()) {
            case 0:
                switch (playerNumber) {
                    case 2:
                        godController.getGameSettings().setGenderForPlayer(playerNumber, true);
                        return 0;
                    default:
                        godController.getGameSettings().setGenderForPlayer(playerNumber, false);
                        return 4;
                }

            case 1:
                godController.getGameSettings().setGenderForPlayer(playerNumber, true);
                return 0;

            case 2:
                godController.getGameSettings().setGenderForPlayer(playerNumber, false);
                return 4;

            case 3:
                godController.getGameSettings().setGenderForPlayer(playerNumber, true);
                return 0;

        }
        godController.getGameSettings().setGenderForPlayer(playerNumber, true);
        return 0;
    }

    /**
     * Per-visit setup, also rerun by pseudoViewDidLoad. The secondary game screen and secondary
     * calibrate controllers must be on the stacks. The first is used at once for the GL call, and
     * setupButtonTitle and activateCalibratingIndicators dereference the second directly.
     */
    @Override
    public void viewDidLoad() {
        gameScreenController = (GameScreenSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
        // The shot-style start is sent only for a fresh start, not for game-over restarts, pause
        // or HUD recalibration.
        if (!isNotFromPreGameStartUp && pauseController == null && !isFromOnlineGameRecalibrate()) {
            gameScreenController.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    gameScreenController.getGameInterface().startTennisShotStyle();
                }
            });
        }
        hudController = (HudController) godController.getPrimaryLayout(ViewControllers.VC_HUD);

        mSensorManager = (SensorManager) ApplicationHooks.getContext().getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // SENSOR_DELAY_GAME delivers both streams at the game rate to onSensorChanged on this
        // object.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_GAME);
        calibrateSecondaryController = (CalibrateSecondaryController)godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_CALIBRATE);
        // Left-handed is the default until a hand button sets it; only the analytics report reads
        // it.
        isRightHanded = false;
        setupButtonTitle();
        activateCalibratingIndicators();

        // After CALIBRATE_DELAY_TIMER (3000 ms), the instructions and buttons appear only if the
        // GL surface has drawn. Otherwise the flag records the miss, and
        // deactivateCalibratingIndicatorsIfBlockedDueToGLSurfaceView must be called later to
        // reveal them.
        infoTextView1.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(godController.didGLSurfaceViewStartDrawing){
                    deactivateCalibratingIndicators();
                }else{
                    areButtonsHiddenDueToSurfaceView = true;
                }
            }
        }, CALIBRATE_DELAY_TIMER);
    }

    /**
     * Play and info text 4 use the play strings for a fresh start and the done strings for pause
     * or HUD recalibration, on both screens.
     */
    private void setupButtonTitle() {
        if (pauseController == null && !isFromOnlineGameRecalibrate()) {
            ((TextView) view.findViewById(R.id.PlayTextView)).setText(R.string.calibrate_button_play);
            infoTextView4.setText(R.string.calibrate_info4_play);
            calibrateSecondaryController.infoTextView4.setText(R.string.calibrate_info4_play);
        } else {
            ((TextView) view.findViewById(R.id.PlayTextView)).setText(R.string.calibrate_button_done);
            infoTextView4.setText(R.string.calibrate_info4_done);
            calibrateSecondaryController.infoTextView4.setText(R.string.calibrate_info4_done);
        }
    }

    /**
     * Hides every instruction, image and button on both screens and shows only the calibrating
     * indicator. deactivateCalibratingIndicators is its exact inverse and also starts the
     * animation sequence.
     */
    private void activateCalibratingIndicators() {

        infoTextView1.setVisibility(View.INVISIBLE);
        calibrateSecondaryController.infoTextView1.setVisibility(View.INVISIBLE);
        infoTextView2.setVisibility(View.INVISIBLE);
        calibrateSecondaryController.infoTextView2.setVisibility(View.INVISIBLE);
        infoTextView3.setVisibility(View.INVISIBLE);
        calibrateSecondaryController.infoTextView3.setVisibility(View.INVISIBLE);
        infoTextView4.setVisibility(View.INVISIBLE);
        calibrateSecondaryController.infoTextView4.setVisibility(View.INVISIBLE);
        calibrateSecondaryController.reCalibrateTextView.setVisibility(View.INVISIBLE);
        infoImageView1.setVisibility(View.INVISIBLE);
        calibrateSecondaryController.infoImageView1.setVisibility(View.INVISIBLE);
        infoImageView2.setVisibility(View.INVISIBLE);
        calibrateSecondaryController.infoImageView2.setVisibility(View.INVISIBLE);
        ((RelativeLayout)view.findViewById(R.id.buttonsRelativeLayout)).setVisibility(View.INVISIBLE);
        calibratingLinearLayout.setVisibility(View.VISIBLE);
        calibrateSecondaryController.calibratingRelativeLayout.setVisibility(View.VISIBLE);
    }

    private void deactivateCalibratingIndicators() {

        infoTextView1.setVisibility(View.VISIBLE);
        calibrateSecondaryController.infoTextView1.setVisibility(View.VISIBLE);
        infoTextView2.setVisibility(View.VISIBLE);
        calibrateSecondaryController.infoTextView2.setVisibility(View.VISIBLE);
        infoTextView3.setVisibility(View.VISIBLE);
        calibrateSecondaryController.infoTextView3.setVisibility(View.VISIBLE);
        infoTextView4.setVisibility(View.VISIBLE);
        calibrateSecondaryController.infoTextView4.setVisibility(View.VISIBLE);
        calibrateSecondaryController.reCalibrateTextView.setVisibility(View.VISIBLE);
        infoImageView1.setVisibility(View.VISIBLE);
        calibrateSecondaryController.infoImageView1.setVisibility(View.VISIBLE);
        infoImageView2.setVisibility(View.VISIBLE);
        calibrateSecondaryController.infoImageView2.setVisibility(View.VISIBLE);
        ((RelativeLayout)view.findViewById(R.id.buttonsRelativeLayout)).setVisibility(View.VISIBLE);
        calibratingLinearLayout.setVisibility(View.INVISIBLE);
        calibrateSecondaryController.calibratingRelativeLayout.setVisibility(View.INVISIBLE);
        startAnimation();
    }
    /**
     * Called once the GL surface starts drawing after the timer has fired. It reveals the screen
     * and clears the flag, so a second call does nothing.
     */
    public void deactivateCalibratingIndicatorsIfBlockedDueToGLSurfaceView() {
        if(areButtonsHiddenDueToSurfaceView){
            areButtonsHiddenDueToSurfaceView = false;
            deactivateCalibratingIndicators();
        }
    }
    /**
     * Step timing: texts 2 to 4 dim to 0.3. At 2500 ms text 2 brightens and animates, and once its
     * animation ends, text 3 follows 2000 ms later. Each step checks isSelectHandButtonPressed
     * first, so choosing a hand stops the chain.
     */
    private void startAnimation() {

        infoTextView2.setAlpha(0.3f);
        calibrateSecondaryController.infoTextView2.setAlpha(0.3f);
        infoTextView3.setAlpha(0.3f);
        calibrateSecondaryController.infoTextView3.setAlpha(0.3f);
        infoTextView4.setAlpha(0.3f);
        calibrateSecondaryController.infoTextView4.setAlpha(0.3f);

        infoTextView1.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isSelectHandButtonPressed){
                    infoTextView2.setAlpha(1f);
                    calibrateSecondaryController.infoTextView2.setAlpha(1f);
                    infoTextView2.startAnimation(text2Animation);
                    calibrateSecondaryController.infoTextView2.startAnimation(text2Animation);
                    setListenerToText2Animation();
                }
            }
        }, 2500);


    }

    private void setListenerToText2Animation() {
        text2Animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // When text 2's animation starts, the image switches to img_calibrate_2 and fades
                // in over 500 ms.
                if(!isSelectHandButtonPressed){
                    infoImageView2.setImageBitmap(null);
                    BitmapUtils.setImageToImageView(infoImageView2, R.drawable.img_calibrate_2);
                    infoImageView2.startAnimation(imageAnimation);
                    calibrateSecondaryController.infoImageView2.setImageBitmap(null);
                    BitmapUtils.setImageToImageView(calibrateSecondaryController.infoImageView2, R.drawable.img_calibrate_2);
                    calibrateSecondaryController.infoImageView2.startAnimation(imageAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                infoTextView2.clearAnimation();
                calibrateSecondaryController.infoTextView2.clearAnimation();
                // The 2000 ms delay separates step 2 from step 3. The check inside skips step 3 if
                // a hand was chosen in the meantime.
                infoTextView3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isSelectHandButtonPressed){
                            infoTextView3.setAlpha(1f);
                            calibrateSecondaryController.infoTextView3.setAlpha(1f);
                            infoTextView3.startAnimation(text3Animation);
                            calibrateSecondaryController.infoTextView3.startAnimation(text3Animation);
                            // text3Animation is the same object as text2Animation, so this
                            // replaces the step-2 listener. After that, the end of text 3 does not
                            // schedule another step.
                            setListenerToText3Animation();
                        }
                    }
                }, 2000 );

            }
        });
    }

    private void setListenerToText3Animation() {
        text3Animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(!isSelectHandButtonPressed){
                    infoImageView2.setImageBitmap(null);
                    BitmapUtils.setImageToImageView(infoImageView2, R.drawable.img_calibrate_3);
                    infoImageView2.startAnimation(imageAnimation);
                    calibrateSecondaryController.infoImageView2.setImageBitmap(null);
                    BitmapUtils.setImageToImageView(calibrateSecondaryController.infoImageView2, R.drawable.img_calibrate_3);
                    calibrateSecondaryController.infoImageView2.startAnimation(imageAnimation);

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Ending step 3 only clears the animation; the sequence then waits here until a
                // hand is chosen.
                infoTextView3.clearAnimation();
                calibrateSecondaryController.infoTextView3.clearAnimation();

            }
        });
    }
    /**
     * Shown when Play is pressed before the GL surface has drawn. The dialog cannot be dismissed
     * by back or by touching outside it. Its OK button resets the play listener so Play can be
     * tried again.
     */
    private void showGameLoadingScreen() {

        AlertDialog.Builder b = new AlertDialog.Builder(godController.getActivity());
        TextView title = new TextView(godController.getActivity());
        title.setText(R.string.alert_game_loading);
        title.setBackgroundResource(R.drawable.gradient);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(ApplicationHooks.getContext().getResources().getColor(R.color.ftcw_green));
        title.setTextSize(22);
        b.setCustomTitle(title);
        b.setCancelable(false);
        b.setMessage(R.string.alert_please_wait_game_loading);
        b.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                playButtonClickListner.reset();
            }
        });
        AlertDialog dialog = b.show();
        // The dialog's message view exists only after show(), so centering it has to come after
        // the first show call.
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        dialog.show();

    }
    @Override
    public void viewDidUnload() {
        // Removes the sensor listener before the base class unload runs.
        mSensorManager.unregisterListener(this);
        super.viewDidUnload();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Copies each reading into its own buffer because the event object and its values array belong
     * to the system, not to this listener. Once both sensors have reported, every new reading
     * rebuilds mR and mOrientation. The inclination matrix is not needed, so null is passed for
     * it.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if(sensorEvent.sensor == mAccelerometer){
            System.arraycopy(sensorEvent.values, 0, mLastAccelerometer, 0, sensorEvent.values.length);
            mLastAccelerometerSet = true;
        }else if(sensorEvent.sensor == mMagnetometer){
            System.arraycopy(sensorEvent.values, 0, mLastMagnetometer, 0, sensorEvent.values.length);
            mLastMagnetometerSet = true;
        }
        if(mLastAccelerometerSet && mLastMagnetometerSet){
            SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
            SensorManager.getOrientation(mR, mOrientation);
        }
    }
    /**
     * The device back key acts like tapping Back, but only while the on-screen button is enabled.
     */
    @Override
    public void onBackButtonPressed() {
        if(((ImageButton)view.findViewById(R.id.backImageButton)).isEnabled())
        {
            ((ImageButton) view.findViewById(R.id.backImageButton)).performClick();
        }
    }
    /**
     * When a second display appears, this reuses an existing secondary calibrate controller or
     * creates and pushes one, so the mirrored views exist before the other methods touch them.
     */
    @Override
    public void onSecondDisplayConnected(){
        calibrateSecondaryController = (CalibrateSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_CALIBRATE);
        if (godController.getIsSecondDisplayConnected() && calibrateSecondaryController == null) {
            calibrateSecondaryController = new CalibrateSecondaryController(ViewManager.inflateView(R.layout.calibrate_secondary_screen), godController);
            godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_CALIBRATE, calibrateSecondaryController);
        }
    }
}
