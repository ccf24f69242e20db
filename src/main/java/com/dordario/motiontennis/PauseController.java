/*
 * Drives the in-match pause menu. It loads saved music and effects volumes into two sliders, wires
 * the resume, calibrate, restart, quit, help, safety tips and vibration buttons, and hands control
 * to other screens through the layout stacks held by godController. viewDidLoad puts a pause
 * message on the scoreboard and viewDidUnload removes it; unloading also sends any pending volume
 * and vibration analytics. The volume sliders apply each change at once but save it only when the
 * touch ends. Restart and quit first ask for confirmation in a dialog, and restart also checks and
 * spends energy before sending the player to calibration.
 */
package com.dordario.motiontennis;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordario.strings.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PauseController extends ViewController{
    private SeekBar musicSeekBar;
    private SeekBar sfxSeekBar;
    private GameScreenSecondaryController gameScreenSecondaryController;
    ScoreboardSecondaryController scoreboardSecondaryController;
    private HudController hudController;
    /**
     * Passed to delayButtonPress so resuming runs only after the click sound has played and the
     * pause view is hidden.
     */
    private Runnable resumeButtonRunnable;
    public OnOneOffClickListener calibrateImageButtonListener;
    /**
     * Kept as fields so the dialogs' cancel handlers and the insufficient-lives path can call
     * reset() on them.
     */
    private OnOneOffClickListener restartButtonListener;
    private OnOneOffClickListener quitButtonListener;
    public OnOneOffClickListener helpButtonListener;
    public OnOneOffClickListener safetyTipsButtonListener;
    /**
     * Even at zero, postDelayed queues the task, so the ad request runs only after the current
     * click handler returns.
     */
    private static final int INTERSTITIAL_AD_DELAY_IN_MILLIS=0;
    /**
     * Current slider values, read from preferences with a default of 100 when nothing is stored.
     */
    private int musicVolume;
    private int sfxVolume;
    /**
     * Set by any progress change and read in viewDidUnload, so a volume change is reported once
     * per pause rather than once per slider step.
     */
    private boolean musicVolumeChanged;
    private boolean sfxVolumeChanged;
    /**
     * Flipped on every vibration toggle, so an even number of presses leaves it false and nothing
     * is reported.
     */
    private boolean shouldReportVibrationToggle;



    /**
     * Reads stored volumes, looks up the HUD and both secondary-screen controllers through
     * godController, and attaches a click listener and a ButtonPressEffect touch listener to each
     * image button.
     */
    PauseController(View view, GodController godController) {
        super(view, godController);
        musicVolume = SharedPreferencesHelper.getInt("KEY_MUSIC_VOLUME", 100);
        sfxVolume = SharedPreferencesHelper.getInt("KEY_SFX_VOLUME", 100);
        musicVolumeChanged = false;
        sfxVolumeChanged = false;
        shouldReportVibrationToggle = false;
        ((TextView)view.findViewById(R.id.sfxTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
        ((TextView)view.findViewById(R.id.musicTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
        ((TextView)view.findViewById(R.id.titleTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
        ((TextView)view.findViewById(R.id.safetyTipsTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
        // Wraps resumeButtonPressed so the resume button can hand it to delayButtonPress.
        resumeButtonRunnable = new Runnable() {
            @Override
            public void run() {
                resumeButtonPressed();
            }
        };

        // The HUD lookup may return null; every later use checks for that.
        hudController = (HudController) godController.getPrimaryLayout(ViewControllers.VC_HUD);

        musicSeekBar = (SeekBar)view.findViewById(R.id.musicSeekBar);
        sfxSeekBar = (SeekBar)view.findViewById(R.id.sfxSeekBar);

        // Progress is set before the listeners are attached, so this first setProgress neither
        // marks the volume as changed nor re-applies it.
        musicSeekBar.setProgress(musicVolume);
        sfxSeekBar.setProgress(sfxVolume);

        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves only when the finger lifts; onProgressChanged has already applied each
                // intermediate value to the audio.
                SharedPreferencesHelper.setInt("KEY_MUSIC_VOLUME", musicVolume);
                godController.getGameSettings().setMusicVolume(musicVolume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for both user drags and programmatic changes, since fromUser is ignored;
                // each step updates the music players at once.
                musicVolume = progress;
                setMusicVolume(musicVolume);
                musicVolumeChanged = true;
            }
        });

        sfxSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same pattern as the music bar: save and update settings on release, apply live
                // while dragging.
                SharedPreferencesHelper.setInt("KEY_SFX_VOLUME", sfxVolume);
                godController.getGameSettings().setSFXVolume(sfxVolume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step updates every effects player right away and flags the value for
                // reporting on unload.
                sfxVolume = progress;
                setSFXVolume(sfxVolume);
                sfxVolumeChanged = true;
            }
        });

        // Background image
        BitmapUtils.setBackGroundImage((ImageView) this.view.findViewById(R.id.backGroundImageView), R.drawable.img_background_main_menu_gray, godController.getPrimaryScreenHeight(), godController.getPrimaryScreenWidth());

        // Either secondary-screen controller may be missing, so every use checks for null.
        scoreboardSecondaryController = (ScoreboardSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_SCORE_BOARD);
        gameScreenSecondaryController = (GameScreenSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);

        ((ImageButton) this.view.findViewById(R.id.resumeImageButton)).setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onOneClick(View v) {
                // Routed through delayButtonPress so the click sound plays and the pause view
                // hides before the game resumes.
                delayButtonPress(resumeButtonRunnable);
            }
        });

        // The press effect is a separate touch listener and does not replace the click listener
        // set above.
        ButtonPressEffect.registerOnTouchListener((ImageButton)this.view.findViewById(R.id.resumeImageButton));

        //calibrateImageButtonListener
        calibrateImageButtonListener = new OnOneOffClickListener() {
            @Override
            public void onOneClick(View v) {
                calibrateImageButtonPressed();
            }
        };

        //restartButtonListener
        restartButtonListener = new OnOneOffClickListener() {
            @Override
            public void onOneClick(View v) {
                restartButtonPressed();
            }
        };

        //quitButtonListener
        quitButtonListener = new OnOneOffClickListener() {
            @Override
            public void onOneClick(View v) {
                returnToMainMenuButtonPressed();
            }
        };

        helpButtonListener = new OnOneOffClickListener() {
            @Override
            public void onOneClick(View v) {
                helpButtonPressed();
            }
        };
        //safetyTipsButtonListener
        safetyTipsButtonListener = new OnOneOffClickListener() {
            @Override
            public void onOneClick(View v) {
                safetyTipsButtonPressed();
            }
        };

        ((ImageButton) this.view.findViewById(R.id.calibrateImageButton)).setOnClickListener(calibrateImageButtonListener);
        ButtonPressEffect.registerOnTouchListener((ImageButton)this.view.findViewById(R.id.calibrateImageButton));

        ((ImageButton) this.view.findViewById(R.id.restartImageButton)).setOnClickListener(restartButtonListener);
        ButtonPressEffect.registerOnTouchListener((ImageButton)this.view.findViewById(R.id.restartImageButton));

        ((ImageButton) this.view.findViewById(R.id.returnToMainMenuImageButton)).setOnClickListener(quitButtonListener);
        ButtonPressEffect.registerOnTouchListener((ImageButton)this.view.findViewById(R.id.returnToMainMenuImageButton));

        ((ImageButton) this.view.findViewById(R.id.helpImageButton)).setOnClickListener(helpButtonListener);
        ButtonPressEffect.registerOnTouchListener((ImageButton)this.view.findViewById(R.id.helpImageButton));


        ((ImageButton) this.view.findViewById(R.id.safetyTipsImageButton)).setOnClickListener(safetyTipsButtonListener);
        ButtonPressEffect.registerOnTouchListener((ImageButton)this.view.findViewById(R.id.safetyTipsImageButton));

        ((ImageButton) this.view.findViewById(R.id.vibrateImageButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses a plain View.OnClickListener, so no reset() call is involved after a
                // toggle.
                vibrateButtonPressed();
            }
        });
        ButtonPressEffect.registerOnTouchListener((ImageButton) this.view.findViewById(R.id.vibrateImageButton));
    }

    @Override
    public void viewDidLoad(){
        // Spanish and French shrink the safety tips label to 10dip. German sets it to 12dip and
        // the title to 20dip. Other languages keep the layout sizes. The match ignores case, so
        // "FR" also gets 10.
        if(!(godController.getLanguage().compareToIgnoreCase("es") == 0)){
            if(godController.getLanguage().compareToIgnoreCase("fr") == 0){
                ((TextView)view.findViewById(R.id.safetyTipsTextView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            }
        }
        else{
            ((TextView)view.findViewById(R.id.safetyTipsTextView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        }
        if(godController.getLanguage().compareToIgnoreCase("de") == 0){
            ((TextView)view.findViewById(R.id.safetyTipsTextView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            ((TextView)view.findViewById(R.id.titleTextView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        }
        // The pause message stays on the scoreboard until viewDidUnload removes it.
        if(scoreboardSecondaryController != null)
            scoreboardSecondaryController.showGamePauseMessageOnScoreBoard();

        // Refreshes the vibration icon, and this call also saves the current vibration setting.
        setupVibrationStatus();

        // Doubles matches are left out of pause and resume analytics.
        if (ModeManager.getCurrentMode() != Modes.MODE_DOUBLES) {
            reportMatchPausedToMixpanel();
        }
    }

    /**
     * Pops the pause layout and resumes the game on the secondary screen. It then re-enables the
     * HUD: the HUD view is enabled and shown, its pause click listener is reset, and its back
     * button is turned back on.
     */
    private void resumeButtonPressed() {
        godController.popLayoutFromPrimaryScreen(ViewControllers.VC_PAUSE);
        // Resume game
        if (gameScreenSecondaryController != null)
            gameScreenSecondaryController.resumeGame();
        if (hudController != null) {
            hudController.enableView();
            hudController.setVisibility();
            hudController.pauseClickListener.reset();
            hudController.isBackButtonEnabled = true;
        }

        if (ModeManager.getCurrentMode() != Modes.MODE_DOUBLES) {
            reportMatchResumedToMixpanel();
        }

        OnlineScoreboardSecondaryController controller = (OnlineScoreboardSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_ONLINE_SCORE_BOARD);
        // The online match timer resumes only when an online scoreboard controller exists and the
        // current mode equals 0.
        if (controller != null && ModeManager.getCurrentMode() == 0) {
            controller.resumeMatchTimer();
        }
    }

    /**
     * Plays the OK sound and hides the pause view, but only when a HUD exists. It then posts the
     * task with a 1 ms delay on the view's handler and re-dispatches it to the UI thread.
     * view.getHandler() needs the view to be attached to a window.
     */
    private void delayButtonPress(Runnable myRunnable) {
        final Runnable runnable = myRunnable;

        godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
        if (hudController != null) {
            hudController.setVisibility();
            view.setVisibility(View.INVISIBLE);
        }
        view.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                godController.getActivity().runOnUiThread(runnable);
            }
        }, 1L);
    }

    /**
     * Called from the restart dialog's positive button. Without enough lives it shows a toast and
     * resets the restart listener, and the pause menu stays up. Otherwise it hides the menu, pops
     * the pause layout and starts calibration in restart mode, reusing a CalibrateController
     * already registered or pushing a new pair.
     */
    private void delayRestartButtonPress() {
        if(!EnergyManager.getInstance().canRestartClassicMatch()) {
            Toast.makeText(ApplicationHooks.getContext(), ApplicationHooks.getContext().getString(R.string.insufficient_lives_available), Toast.LENGTH_LONG).show();
            restartButtonListener.reset();
        }
        else {

            // A failed canDepleteEnergy check does not block the restart; it only skips the energy
            // deduction.
            if (EnergyManager.getInstance().canDepleteEnergy(EnergyConstants.DEPLETE_ENERGY_ON_NORMAL_MATCH_LOST)) {
                EnergyManager.getInstance().depleteEnergy(EnergyConstants.DEPLETE_ENERGY_ON_NORMAL_MATCH_LOST);
            }

            godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
            if (hudController != null) {
                hudController.setVisibility();
                view.setVisibility(View.INVISIBLE);
            }

            // Logs the restart to Flurry and tells Mixpanel that the next match start is a
            // restart.
            reportRestartMatchToFlurry();
            godController.popLayoutFromPrimaryScreen(ViewControllers.VC_PAUSE);
            CalibrateController controller = (CalibrateController) godController.getPrimaryLayout(ViewControllers.VC_CALIBRATE);
            if (controller != null)
                controller.pseudoViewDidLoad(godController.FROM_PAUSE_SCREEN_RESTART_GAME, false);
            else
                loadCalibrateScreen(godController.FROM_PAUSE_SCREEN_RESTART_GAME);
        }
    }

    /**
     * Delegates to the HUD, so nothing is reported when no HUD exists.
     */
    private void reportMatchResumedToMixpanel() {
        if (hudController != null) {
            hudController.reportMatchResumedToMixpanel();
        }
    }


    private void reportMatchPausedToMixpanel() {
        if (hudController != null) {
            hudController.reportMatchPausedToMixpanel();
        }
    }


    /**
     * Sends the mode and difficulty names to Flurry, then reports to Mixpanel a match start
     * flagged as a restart, with the current court.
     */
    private void reportRestartMatchToFlurry() {
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("Match Mode", godController.getNameForModeForFlurry(ModeManager.getCurrentMode()));
        articleParams.put("Difficulty", godController.getNameForDifficultyForFlurry(ModeManager.getCurrentDifficulty()));

        FlurryAgentWrapper.logEventWithParameters("Match Restart", articleParams);

        MixPanelWrapper.reportMatchStartedToMixpanelForRestart(true, MixPanelWrapper.NEXT_MATCH_STATUS_NO, false, godController.getGameSettings().getCourt());
    }

    @Override
    public void onSecondDisplayConnected() {

    }

    /**
     * Counterpart of setInvisibility: shows the pause view and whichever secondary views exist.
     */
    public void setVisibility() {
        view.setVisibility(View.VISIBLE);
        if (gameScreenSecondaryController != null)
            gameScreenSecondaryController.setVisibility();
        if (scoreboardSecondaryController != null)
            scoreboardSecondaryController.setVisibility();
    }

    /**
     * Empty, so a back press does nothing while this menu handles it; the player leaves through
     * the menu buttons.
     */
    @Override
    public void onBackButtonPressed() {

    }

    /**
     * Asks for confirmation before quitting. The dialog cannot be cancelled, so the user must pick
     * a button. Quit dismisses the dialog, runs quitButtonPressed and then queues an interstitial
     * ad. Cancel resets the quit listener.
     */
    private void returnToMainMenuButtonPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(godController.getActivity());

        TextView title = new TextView(godController.getActivity());
        title.setText(R.string.alert_return_to_main_menu);
        title.setBackgroundResource(R.drawable.gradient);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(ApplicationHooks.getContext().getResources().getColor(R.color.ftcw_green));
        title.setTextSize(22);
        // Set Custom Title
        builder.setCustomTitle(title);
        builder.setCancelable(false);
        builder.setMessage(R.string.alert_progress_lost_message);
        builder.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                quitButtonPressed();
                showInterstitialAds();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                quitButtonListener.reset();
            }
        });
        // builder.show() creates and shows the dialog, and the message TextView can be found only
        // after that, so centering happens here.
        AlertDialog dialog = builder.show();
        TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        dialog.show();
    }
    /**
     * The Handler binds to the calling thread's looper, so the ad request runs after the dialog
     * click has been fully handled.
     */
    private void showInterstitialAds(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                godController.showInterstitialAd();
            }
        }, INTERSTITIAL_AD_DELAY_IN_MILLIS);
    }

    /**
     * Hides this menu and both secondary views instead of popping the pause layout. It then pushes
     * new help controllers, secondary screen first, so the pause menu stays beneath them.
     */
    private void helpButtonPressed() {
        godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);

        setInvisibility();
        reportHelpPressedToFlurry();

        HelpSecondaryController secondaryController = new HelpSecondaryController(ViewManager.inflateView(R.layout.help_secondary_screen), godController);
        HelpController controller = new HelpController(ViewManager.inflateView(R.layout.help_primary_screen), godController);

        godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_HELP, secondaryController);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_HELP, controller);
    }

    /**
     * Same flow as help, without the Flurry report: hide, then push the safety tips pair with the
     * secondary screen first.
     */
    private void safetyTipsButtonPressed() {
        godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);

        setInvisibility();

        SafetyTipsSecondaryController secondaryController = new SafetyTipsSecondaryController(ViewManager.inflateView(R.layout.safety_tips_secondary_screen), godController);
        SafetyTipsController controller = new SafetyTipsController(ViewManager.inflateView(R.layout.safety_tips_primary_screen), godController);

        godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_SAFETY_TIPS, secondaryController);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_SAFETY_TIPS, controller);
    }

    /**
     * Same dialog layout as the quit dialog. Here the positive button runs delayRestartButtonPress
     * before dismissing, and Cancel resets the restart listener.
     */
    private void restartButtonPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(godController.getActivity());

        TextView title = new TextView(godController.getActivity());
        title.setText(R.string.alert_restart_match);
        title.setBackgroundResource(R.drawable.gradient);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(ApplicationHooks.getContext().getResources().getColor(R.color.ftcw_green));
        title.setTextSize(22);
        // Set Custom Title
        builder.setCustomTitle(title);
        builder.setCancelable(false);
        builder.setMessage(R.string.alert_progress_lost_message);
        builder.setPositiveButton(R.string.restart, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                delayRestartButtonPress();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                restartButtonListener.reset();
            }
        });
        AlertDialog dialog = builder.show();
        TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        dialog.show();
    }

    @Override
    public void onPause() {

    }

    /**
     * Reports each volume at most once per pause, using the final slider value. Vibration is
     * logged only after an odd number of toggles; the parent teardown runs last.
     */
    @Override
    public void viewDidUnload() {
        if (scoreboardSecondaryController != null)
            scoreboardSecondaryController.removeGamePauseMessageFromScoreBoard();
        if (musicVolumeChanged)
            godController.getGameSettings().reportVolumeChangedMusic(musicVolume);
        if (sfxVolumeChanged)
            godController.getGameSettings().reportVolumeChangedSFX(sfxVolume);

        reportCameraAndVibrationStatusToFlurry();
        super.viewDidUnload();
    }

    /**
     * Logs the vibration toggle only when shouldReportVibrationToggle is true, tagging it with the
     * final state and the Pause screen.
     */
    private void reportCameraAndVibrationStatusToFlurry() {
        if(shouldReportVibrationToggle) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("State", getState());
            articleParams.put("Screen", "Pause");
            FlurryAgentWrapper.logEventWithParameters("Vibration Toggle", articleParams);
        }
    }

    /**
     * Reads the setting at unload time, so the logged state is the final one after all toggles.
     */
    private String getState() {
        return godController.getGameSettings().isVibrateDevice() ? "On" : "Off";
    }

    /**
     * Logs the quit to Flurry with the same mode and difficulty names used for restart.
     */
    private void reportQuitToFlurry() {
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("Match Mode", godController.getNameForModeForFlurry(ModeManager.getCurrentMode()));
        articleParams.put("Difficulty", godController.getNameForDifficultyForFlurry(ModeManager.getCurrentDifficulty()));

        FlurryAgentWrapper.logEventWithParameters("Match Quit", articleParams);
    }

    /**
     * Builds the full quit event, including whether this match was a restart and the next-match
     * status held in MixPanelWrapper's static fields. A JSONException is only printed, and the
     * event is still sent with whatever fields were added before it.
     */
    private void reportMatchQuitToMixpanel() {
        String matchModeName = MixPanelWrapper.getMatchModeName(ModeManager.getCurrentMode());
        String difficultyName = MixPanelWrapper.getDifficultyName(ModeManager.getCurrentDifficulty());
        String courtName = MixPanelWrapper.getCourtName(godController.getGameSettings().getCourt());
        String isMatchRestartedString = "NO";
        String matchScore;

        if (MixPanelWrapper.isMatchRestarted)
            isMatchRestartedString = "YES";

        String nextMatchStatus = MixPanelWrapper.getStringForNextMatchStatus(MixPanelWrapper.nextMatchStatus);

        matchScore = getStringScore();

        JSONObject properties = new JSONObject();

        try {

            properties.put(".Score", matchScore);
            properties.put(".Mode", matchModeName);
            properties.put(".Difficulty", difficultyName);
            properties.put(".Court Type", courtName);
            properties.put(".Match Restarted?", isMatchRestartedString);
            properties.put(".From Last Gameover", nextMatchStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MixPanelWrapper.trackEvent("Match Quit", properties);

    }

    /**
     * Returns an empty string when no scoreboard exists, even in tennis run mode. Otherwise tennis
     * run uses TennisRunController.currentScore(), and other modes show games as player then
     * opponent: 4 and 2 give "4 - 2".
     */
    private String getStringScore() {
        String matchScore = "";
        if (scoreboardSecondaryController != null) {
            if (ModeManager.getCurrentMode() == Modes.MODE_TENNIS_RUN) {
                matchScore = matchScore + TennisRunController.currentScore();
            } else {
                matchScore = matchScore + scoreboardSecondaryController.gamesPlayer + " - " + scoreboardSecondaryController.gamesOpponent;
            }
        }
        return matchScore;
    }

    /**
     * Lighter quit event, used when max games is one. It omits the restart and next-match fields.
     */
    private void reportFirtsTimeMatchQuitToMixpanel() {


        String matchModeName = MixPanelWrapper.getMatchModeName(ModeManager.getCurrentMode());
        String difficultyName = MixPanelWrapper.getDifficultyName(ModeManager.getCurrentDifficulty());
        String courtName = MixPanelWrapper.getCourtName(godController.getGameSettings().getCourt());

        String matchScore;


        matchScore = getStringScore();

        JSONObject properties = new JSONObject();
        try {

            properties.put(".Score", matchScore);
            properties.put(".Mode", matchModeName);
            properties.put(".Difficulty", difficultyName);
            properties.put(".Court Type", courtName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MixPanelWrapper.trackEvent("First Match Quit", properties);
    }

    private void reportHelpPressedToFlurry() {
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("Screen", "Pause");
        FlurryAgentWrapper.logEventWithParameters("Help Used", articleParams);
    }


    /**
     * In-game music gets half the slider value by integer division, so 75 gives 37, while menu and
     * game-over music take the full value.
     */
    private void setMusicVolume(int volume) {
        godController.getGameMenuAudio().setVolume(GameAudios.MUSIC_MAIN_MENU, volume);
        godController.getGameMenuAudio().setVolume(GameAudios.MUSIC_INGAME, volume / 2);
        godController.getGameMenuAudio().setVolume(GameAudios.MUSIC_GAME_OVER, volume);
    }

    /**
     * Applies the effects volume to every gameplay sound and to the two menu sounds, OK and back.
     */
    private void setSFXVolume(int volume) {
        godController.getGamePlayAudio().setVolumeOfAllSound(volume);
        godController.getGameMenuAudio().setVolume(GameAudios.SOUND_OK, volume);
        godController.getGameMenuAudio().setVolume(GameAudios.SOUND_BACK, volume);
    }

    /**
     * Toggles the stored setting, flips the report flag, and refreshes the icon, which also saves
     * the setting. It then vibrates for 500 ms as feedback, but only when vibration has just been
     * turned on.
     */
    private void vibrateButtonPressed() {
        godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
        godController.getGameSettings().setVibrateDevice(!godController.getGameSettings().isVibrateDevice());
        shouldReportVibrationToggle = !shouldReportVibrationToggle;
        setupVibrationStatus();

        if (godController.getGameSettings().isVibrateDevice()) {
            Vibrator v = (Vibrator) godController.getActivity().getSystemService(ApplicationHooks.getContext().VIBRATOR_SERVICE);
            v.vibrate(500);
        }
    }

    /**
     * The status image is shown when vibration is off and hidden when it is on. Every call saves
     * the setting, including the call from viewDidLoad.
     */
    private void setupVibrationStatus() {
        if (godController.getGameSettings().isVibrateDevice()) {
            ((ImageView)view.findViewById(R.id.vibrateStatusImageView)).setVisibility(View.INVISIBLE);
        } else {
            ((ImageView)view.findViewById(R.id.vibrateStatusImageView)).setVisibility(View.VISIBLE);
        }
        godController.getGameSettings().saveVibrateDeviceSettingsToMemory();
    }

    /**
     * Plays the back sound, resets the calories counter, sends analytics, and then pushes the
     * unload screens on top; this method does not pop the pause layout.
     */
    private void quitButtonPressed() {
        godController.getGameMenuAudio().playSound(GameAudios.SOUND_BACK);
        CaloriesManager.resetCurrentCaloriesBurnt();

        // The else binds to the inner if, so doubles matches send neither Mixpanel report. When
        // max games equals GAMES_ONE's ordinal, the first-match quit event is sent instead of the
        // full one.
        if (ModeManager.getCurrentMode() != Modes.MODE_DOUBLES)
            if(godController.getGameSettings().getMaxGames() == MaxGamesCounts.GAMES_ONE.ordinal())        // Check for first match (Max game is 1)
                reportFirtsTimeMatchQuitToMixpanel();
            else
                reportMatchQuitToMixpanel();


        reportQuitToFlurry();
        UnloadGameSecondaryController secondaryController = new UnloadGameSecondaryController(ViewManager.inflateView(R.layout.unload_game_secondary_screen), godController);
        UnloadGameController controller = new UnloadGameController(ViewManager.inflateView(R.layout.unload_game_primary_screen), godController);

        godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_UNLOAD_GAME, secondaryController);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_UNLOAD_GAME, controller);
    }

    /**
     * Hides the menu and opens calibration in pre-match start-up mode, reusing an existing
     * CalibrateController when one is registered. The pause layout stays on the stack.
     */
    private void calibrateImageButtonPressed() {
        godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
        setInvisibility();
        CalibrateController calibrateController = (CalibrateController) godController.getPrimaryLayout(ViewControllers.VC_CALIBRATE);

        if (calibrateController != null) {
            calibrateController.pseudoViewDidLoad(godController.FROM_PRE_MATCH_START_UP, false);
        } else {
            loadCalibrateScreen(godController.FROM_PRE_MATCH_START_UP);
        }
        reportRecalibrateToMixpanel();
    }

    /**
     * In doubles difficultyName stays null, and org.json's put with a null value removes the key,
     * so the event carries only the mode.
     */
    private void reportRecalibrateToMixpanel() {
        String matchModeName = MixPanelWrapper.getMatchModeName(ModeManager.getCurrentMode());
        String difficultyName = null;
        if (ModeManager.getCurrentMode() != Modes.MODE_DOUBLES)
            difficultyName = MixPanelWrapper.getDifficultyName(ModeManager.getCurrentDifficulty());
        JSONObject properties = new JSONObject();
        try {
            properties.put(".Mode", matchModeName);
            properties.put(".Difficulty", difficultyName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MixPanelWrapper.trackEvent("Recalibrate", properties);

    }

    /**
     * Pushes the secondary calibrate screen before the primary one, the same order used for the
     * help, safety tips and unload screens.
     */
    private void loadCalibrateScreen(int calibrationState) {
        CalibrateSecondaryController controller = new CalibrateSecondaryController(ViewManager.inflateView(R.layout.calibrate_secondary_screen), godController);
        godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_CALIBRATE, controller);
        CalibrateController calibrateController = new CalibrateController(ViewManager.inflateView(R.layout.calibrate_primary_screen), godController, calibrationState, false);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_CALIBRATE, calibrateController);
    }

    /**
     * Hides the views rather than removing them, so setVisibility can bring the same views back.
     */
    private void setInvisibility() {
        view.setVisibility(View.INVISIBLE);
        if (gameScreenSecondaryController != null)
            gameScreenSecondaryController.setInvisibility();
        if (scoreboardSecondaryController != null)
            scoreboardSecondaryController.setInvisibility();
    }

}
