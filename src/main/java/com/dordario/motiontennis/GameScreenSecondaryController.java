/*
 * Hosts the game's OpenGL view. The constructor builds a GLSurfaceView with an OpenGL ES 2
 * context, a GameInterface and the GLRenderer that drives it, and turns on continuous rendering.
 * Other controllers reach the game through this class: they pause, resume or restart it, queue
 * work on the GL thread with runOnGLThread, and unlock the renderer with setIsReady. viewDidUnload
 * clears the first-draw flag and unloads menu and game GL before cleanup.
 */
package com.dordario.motiontennis;

import android.opengl.GLSurfaceView;
import android.view.View;

public class GameScreenSecondaryController extends ViewController {

    private GLSurfaceView glView;
    private GLRenderer glRenderer;
    private GameInterface gameInterface;
    private SelectGameSecondaryController selectGameSecondaryController;

    GameScreenSecondaryController(View view, GodController godController, ScoreboardSecondaryController scoreboardController) {
        super(view, godController);
        glView = (GLSurfaceView) view.findViewById(R.id.gameOpenGLView);
        glView.setEGLContextClientVersion(2);
        // Asks Android to keep the EGL context across pauses so loaded GL resources need not be
        // rebuilt; some devices may still drop it.
        glView.setPreserveEGLContextOnPause(true);

        gameInterface = new GameInterface(scoreboardController);
        glRenderer = new GLRenderer(gameInterface, godController);
        // setRenderer starts the render thread, so the EGL client version has to be set before
        // this call.
        glView.setRenderer(glRenderer);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);    // default mode for GLSurfaceView...onDrawFrame is called continuously

    }

    @Override
    public void viewDidLoad() {
        ((MainActivity) godController.getActivity()).setGameAssetsState(false);
        ((MainActivity) godController.getActivity()).reportSeconDisplayInfoToFlurry();
    }

    @Override
    public void viewDidUnload() {
        // Cleared so that GLRenderer runs its one-time UI updates again the next time a game
        // screen starts drawing.
        godController.didGLSurfaceViewStartDrawing = false;
        gameInterface.unloadMenuGL();
        gameInterface.unloadGameGL();
        gameInterface.cleanup();
        super.viewDidUnload();
    }

    public void pauseGame() {
        gameInterface.pause();
    }

    public void resumeGame() {
        gameInterface.resume();
    }

    public void restartGame(boolean isOnlineMatchRematch) {
        gameInterface.restart(isOnlineMatchRematch);
    }

    public void reconfigureOpponent() {
        gameInterface.reconfigureOpponent();
    }

    public GameInterface getGameInterface() {
        return gameInterface;
    }

    public void setIsReady(boolean isReady){
        glRenderer.setIsReady(isReady);
    }

    public void runOnGLThread(Runnable r) {
        // queueEvent runs r on the render thread, between frames.
        glView.queueEvent(r);
    }

    public boolean isGLReady(){
        return gameInterface.isGLReady();
    }

    public void setVisibility() {
        view.setVisibility(View.VISIBLE);
    }

    public void setInvisibility() {
        view.setVisibility(View.INVISIBLE);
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


    private native void nativeViewDidUnload();

}
