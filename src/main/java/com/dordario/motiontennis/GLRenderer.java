/*
 * Paces and drives the game's per-frame work on the GLSurfaceView render thread. onSurfaceChanged
 * passes the surface size to GameInterface and raises its GL-ready flag. onDrawFrame does nothing
 * until setIsReady(true); after that it sleeps to hold the target rate, runs some one-time UI
 * updates on the first frame, and calls gameInterface.gameLoop(). isReady is written from other
 * threads and read here on the GL thread, which is why it is volatile.
 */
package com.dordario.motiontennis;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// OPENGL : This is the renderer class which sets a callback for drawing every frame

public class GLRenderer implements GLSurfaceView.Renderer {

    private static int FPS = 55;
    private static int UPS = FPS;
    /**
     * Integer division: 1000/55 gives 18 ms per frame, not 18.18.
     */
    private static int DELTA_PER_UPDATE_MILLIS = 1000/UPS;

    private GameInterface gameInterface;
    private GodController godController;
    private MainActivity activity;
    private volatile boolean isReady; // avoiding caching
    /**
     * startTime marks when the previous frame finished sleeping; endTime marks when the current
     * frame began.
     */
    private long startTime,endTime;

    public GLRenderer(GameInterface gameInterface, GodController godController) {
        this.gameInterface = gameInterface;
        this.godController  = godController;
        activity = (MainActivity) godController.getActivity();
        isReady = false;
        resetTimes();
    }

    private void resetTimes(){
        startTime = System.currentTimeMillis();
        endTime = startTime;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if(isReady) {
            endTime = System.currentTimeMillis();
            // dt covers the previous game loop plus whatever happened between frames. For example,
            // if dt is 5 ms the sleep is 18 - 5 = 13 ms; at 18 ms or more there is no sleep.
            long dt = endTime - startTime;
            if (dt < DELTA_PER_UPDATE_MILLIS) {
                try{
                    Thread.sleep(DELTA_PER_UPDATE_MILLIS - dt); // so that we don't process again and again in case our fps is greater than required
                }
                catch (InterruptedException e) {
                    // An interrupted sleep is only logged; the frame still runs, just early.
                    Log.i("FTCW", "Exception during sleep in game loop. Message = " + e.getMessage());
                }
            }
            // Taken after the sleep so the next dt measures only the time spent working, not the
            // pause.
            startTime = System.currentTimeMillis();
            if( activity.mPresentation != null) {
                // The flag lives on GodController, so the steps below run once per game screen;
                // GameScreenSecondaryController.viewDidUnload clears it again.
                if (!godController.didGLSurfaceViewStartDrawing) {
                    godController.didGLSurfaceViewStartDrawing = true;
                    final CalibrateController calibrateController = (CalibrateController) godController.getPrimaryLayout(ViewControllers.VC_CALIBRATE);
                    if (calibrateController != null) {
                        // onDrawFrame runs on the GL thread, so view changes are posted to the UI
                        // thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                calibrateController.deactivateCalibratingIndicatorsIfBlockedDueToGLSurfaceView();
                            }
                        });
                    }

                    final SelectGameSecondaryController selectGameSecondaryController = (SelectGameSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_SELECT_GAME);
                    if (selectGameSecondaryController != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                selectGameSecondaryController.setLoadingViewInvisible();
                            }
                        });
                    }
                }
                // Reached only when isReady is true and mPresentation is set; otherwise the frame
                // advances nothing.
                gameInterface.gameLoop();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Dimensions are set before glReady is raised, so anything polling isGLReady, such as
        // GameLoaderController, sees the size already applied.
        gameInterface.setupDimensions(width, height);
        gameInterface.setGLReady(true);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d("FTCW","surfaceCreated");
    }

    /**
     * GameScreenSecondaryController.setIsReady passes true here once loading finishes; until then
     * frames skip all work.
     */
    public void setIsReady(boolean isReady){
        this.isReady = isReady;
    }
}
