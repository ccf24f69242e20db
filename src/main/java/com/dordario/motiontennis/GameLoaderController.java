/*
 * Runs the game loading screen: it waits for the GL surface, loads the game through GameInterface
 * on the GL thread, then switches the audio and swaps the loader layouts for the game, scoreboard
 * and HUD. viewDidLoad starts a timer thread that waits 1000 ms, polls isGLReady every 100 ms, and
 * then queues startLoading on the GL thread. startLoading loads the pieces in order and pauses the
 * game, and gameLoadComplete posts the UI switch to the view's handler another 1000 ms later. When
 * this layout goes away, viewDidUnload resumes the game and lets the renderer start running
 * frames.
 */
package com.dordario.motiontennis;

import android.view.View;
import android.widget.TextView;

import com.dordario.strings.SharedPreferencesHelper;

import java.util.Timer;
import java.util.TimerTask;

public class GameLoaderController extends ViewController {
    private float progressValue = 0;
    private GameScreenSecondaryController gameScreenController;
    private HudController hudController;
    private static final float TOTAL_STEPS = 6f;
    private static final float LOADING_INCREMENT = 100f/TOTAL_STEPS;
    /**
     * Used for two waits: the one before polling for GL and the one before the match is loaded and
     * the layouts swapped. Loading therefore takes at least two seconds.
     */
    private final int GAME_LOAD_DELAY_TIMER = 1000;
    private GameInterface gameInterface;

    GameLoaderController(View view, GodController godController, GameInterface gameInterface) {
        super(view, godController);
        ((TextView)view.findViewById(R.id.tipsTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
        ((TextView)view.findViewById(R.id.loadingTextView)).setTypeface(Typefaces.KOMIKA_AXIS);

        this.gameInterface = gameInterface;

        // The matchup screen is removed as soon as the loader is built.
        MatchupController matchupController = (MatchupController) godController.getPrimaryLayout(ViewControllers.VC_MATCHUP);
        if (matchupController != null) {
            matchupController.popSelf();
        }
    }

    @Override
    public void viewDidLoad() {
        // Looked up here rather than in the constructor; both the timer task and gameLoadComplete
        // rely on this field.
        gameScreenController = (GameScreenSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // one-shot task: let the timer thread end once this run finishes
                timer.cancel();
                // wait until the GL surface has been set up
                while (!gameScreenController.isGLReady()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // startLoading issues native GL loading calls, so it is queued on the render
                // thread instead of running on the timer thread.
                gameScreenController.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        startLoading();
                    }
                });
            }
        }, GAME_LOAD_DELAY_TIMER);
    }

     @Override
    public void viewDidUnload() {
        // Looked up again here instead of using the field.
        GameScreenSecondaryController gameScreenController = (GameScreenSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
        if (gameScreenController != null) {
            gameScreenController.resumeGame();
            // The game is resumed first, and only then is GLRenderer allowed to call gameLoop;
            // until now onDrawFrame skipped all work.
            gameScreenController.setIsReady(true);
        }
        // The preference defaults to true, so the very first match start only clears it. Every
        // later start is reported, except in tutorial mode.
        if (SharedPreferencesHelper.getBoolean("Is match starting for the first time?", true)) {
            SharedPreferencesHelper.setBoolean("Is match starting for the first time?", false);
        } else {
            if (!godController.getGameSettings().isTutorial()) {
                MixPanelWrapper.reportMatchStartedToMixpanelForRestart(false, MixPanelWrapper.NEXT_MATCH_STATUS_NO, false, godController.getGameSettings().getCourt());
            }
        }
        super.viewDidUnload();
    }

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
     * Menu GL is released before any game GL is loaded, and the tutorial is initialized right
     * after loadGame and before the camera. Gameplay audio is loaded and then muted, so nothing
     * plays during the remaining wait.
     */
    private void startLoading() {
        unloadMenuGL();
        gameInterface.loadGame();
        if (godController.getGameSettings().isTutorial()) {
            gameInterface.initializeTutorial();
        }

        gameInterface.loadGameCamera();
        loadEnvironment();
        loadPlayers();
        loadBall();
        loadAudio();
        godController.getGamePlayAudio().muteAllSound();
        gameLoadComplete();
    }

    /**
     * Runs on the GL thread. The game is paused here so no frames advance it before the loader
     * leaves; viewDidUnload resumes it.
     */
    private void gameLoadComplete() {
        if(gameScreenController!=null)
        {
            gameScreenController.pauseGame();
        }
        // view.getHandler() posts to the UI thread, where the layout changes below must run; the
        // runnable fires GAME_LOAD_DELAY_TIMER ms later.
        view.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gameInterface.loadGameMatch();
                // Menu music stops and gameplay sound is unmuted only after the match has loaded.
                godController.getGameMenuAudio().stopAllSound();
                godController.getGamePlayAudio().unmuteAllSound();
                godController.getGameMenuAudio().playSound(GameAudios.MUSIC_INGAME);
                godController.popLayoutFromPrimaryScreen(ViewControllers.VC_GAME_LOADER);
                godController.popLayoutFromSecondaryScreen(ViewControllers.VC_SECONDARY_GAME_LOADER, false);


                ScoreboardSecondaryController scoreboardSecondaryController = (ScoreboardSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_SCORE_BOARD);
                if (scoreboardSecondaryController!= null) {
                    scoreboardSecondaryController.makeScoreBoardVisible();
                }

                if (gameScreenController != null) {
                    gameScreenController.setVisibility();
                }

                // The HUD comes last, after the game view is visible: it is shown, its sensor
                // listener is registered and its back button is enabled.
                hudController = (HudController) godController.getPrimaryLayout(ViewControllers.VC_HUD);
                if(hudController != null) {
                    hudController.setVisibility();
                    hudController.optimiseGameCamera();
                    hudController.isHUDSensorsAreBeingUsed = true;
                    hudController.registerListener ();
                    hudController.isBackButtonEnabled = true;
                }
            }
        }, GAME_LOAD_DELAY_TIMER);
    }

    private void loadAudio() {
        godController.allocateGamePlayAudio();
        godController.loadGamePlayAudio();
        // Defaults to 100 when no volume is saved; the same value goes to both the gameplay audio
        // and the game settings.
        godController.getGamePlayAudio().setVolumeOfAllSound(SharedPreferencesHelper.getInt("KEY_SFX_VOLUME", 100));
        godController.getGameSettings().setSFXVolume(SharedPreferencesHelper.getInt("KEY_SFX_VOLUME", 100));
    }


    private void loadBall() {
        gameInterface.loadGameBall();
    }


    private void loadPlayers() {
        gameInterface.loadGamePlayers();
    }

    private void loadEnvironment() {
        gameInterface.loadGameEnvironment();
    }


    private void unloadMenuGL() {
        gameInterface.unloadMenuGL();
    }
}
