/*
 * Wraps the native game engine for Java callers: most public methods forward straight to a
 * matching native method, and the renderer calls gameLoop once per frame to update and then draw.
 * The loading sequence in GameLoaderController calls loadGame, loadGameCamera, environment,
 * players and ball in that order, and loadGameMatch later. glReady is the only Java-side state.
 * GLRenderer sets it on the GL thread once the surface size is known, and GameLoaderController
 * polls it from a timer thread, which is why it is volatile.
 */
package com.dordario.motiontennis;

public class GameInterface  {
    /**
     * Created in the constructor and returned by getGame; no other method here uses it.
     */
    private MT game;
    /**
     * Handed to the native side by loadGame and loadMenuGame.
     */
    private ScoreboardSecondaryController scoreboardController;

    private volatile boolean glReady = false;

    public GameInterface(ScoreboardSecondaryController scoreboardController){
        this.scoreboardController = scoreboardController;
        game = new MT();
    }

    public void setupDimensions(int width, int height){
        nativeSetupDimensions(width,height);
    }

    public MT getGame() {
        return game;
    }

     /**
      * Update runs before render, so each drawn frame shows that frame's update.
      * GLRenderer.onDrawFrame calls this on the GL thread.
      */
     public void gameLoop(){
         nativeUpdateGame();
         nativeRenderGame();
     }

    /**
     * The count sent to native code is xLocations.length; yLocations goes through as it is, and
     * its length is not checked against that count.
     */
    public void handleTouchMoved(float xLocations[],float yLocations[]){
        receivedTouchMoved(xLocations.length,xLocations,yLocations);
    }

    public void handleTouchEnded(float xLocations[],float yLocations[]){
        receivedTouchEnded(xLocations.length,xLocations,yLocations);
    }

    public void handleTouchStarted(float xLocations[],float yLocations[]){
        receivedTouchStarted(xLocations.length,xLocations,yLocations);
    }

    public void handleSingleTap(float xLocation,float yLocation){
        receivedSingleTap(xLocation, yLocation);
    }

    public void pause(){
        nativePauseGame();
    }

    public void resume(){
        nativeResumeGame();
    }

    /**
     * isOnlineMatchRematch is passed straight through; what it changes is decided natively.
     */
    public void restart(boolean isOnlineMatchRematch){
        nativeRestartGame( isOnlineMatchRematch);
    }

    public void resetTutorial(){
        nativeResetTutorial();
    }

    public void reconfigureOpponent(){
        nativeReconfigureOpponent();
    }

    /**
     * Gives native code the scoreboard controller received by the constructor.
     */
    public void loadGame(){
        nativeLoadGame(scoreboardController);
    }

    public void loadGameCamera(){
        nativeLoadGameCamera();
    }

    /**
     * Passes the same scoreboard controller as loadGame, this time for the menu game.
     */
    public void loadMenuGame(){
        nativeLoadMenuGame(scoreboardController);
    }

     public void loadAssets(){
        nativeLoadAssets();
    }

    public void startMenuAnimation(int menuID) {
        nativeStartMenuAnimation(menuID);
    }

    public void loadGameEnvironment(){
        nativeLoadGameEnvironment();
    }

    public void unloadMenuGL() {
        nativeUnloadMenuGL();
    }

    public void playTennisRunScoreSound() {nativePlayTennisRunScoreSound();}
    public void unloadGameGL() {
        nativeUnloadGameGL();
    }

    public void releaseHudController() {
        nativeReleaseHudController();
    }

    public void releaseDelegate() {
        nativeReleaseDelegate();
    }

    public void invalidatePauseCamera() {
        nativeInvalidatePauseCamera();
    }

    public void prepareToReleaseScoreboard() {
        nativePrepareToReleaseScoreboard();
    }

    public void playCrowdClapSound() {nativePlayCrowdClapSound(); }

    public void playCrowdWinClapSound() {nativePlayCrowdWinClapSound(); }

    public void loadGamePlayers() {nativeLoadGamePlayers(); }

    public void initializeTutorial() {nativeInitializeTutorial(); }

    public void loadGameMatch() {nativeLoadGameMatch(); }

    public void loadGameBall() {nativeLoadGameBall(); }

    public void unloadGame() { nativeUnloadGame(); }

    public boolean isGLReady(){
        return glReady;
    }

    /**
     * GLRenderer.onSurfaceChanged sets this to true; nothing in this class sets it back to false.
     */
    public void setGLReady(boolean glReady){
        this.glReady = glReady;
    }

    /**
     * The methods below are implemented in native code through JNI. Every method whose name starts
     * with native has a Java wrapper above; cleanup is called directly by
     * GameScreenSecondaryController.
     */
    public native void receiveTutorialTap();
    public native void startTennisShotStyle();
    public native void receivedTouchMoved(int count,float xLocations[],float yLocations[]);
    public native void receivedTouchEnded(int count, float xLocations[], float yLocations[]);
    public native void receivedTouchStarted(int count, float xLocations[], float yLocations[]);

    public native void receivedSingleTap(float xLocation,float yLocation);
    public native void setTutorialViewController();
    public native void setTennisShotStyleDelegate();
    /**
     * The filtered values are declared in the order 1, 3, 2, while the averages run 1, 2, 3;
     * callers must pass arguments in exactly this order.
     */
    public native void accelerometerDidAccelerate(float filteredV1, float filteredV3, float filteredV2, float avgVector1, float avgVector2, float avgVector3);
    public native void nativePauseGame();
    public native void nativeResumeGame();
    public native void nativeReconfigureOpponent();
    public native void nativeLoadGame(ScoreboardSecondaryController sv);
    public native void nativeLoadGameCamera();
    public native void nativeLoadGameEnvironment();
    public native void nativeRestartGame(boolean isOnlineMatchRematch);
    public native void nativeResetTutorial();
    public native void nativeLoadMenuGame(ScoreboardSecondaryController sv);
    public native void nativeUnloadMenuGL();
    public native void nativeLoadAssets();
    public native void nativePlayTennisRunScoreSound();
    public native void nativeStartMenuAnimation(int menuID);
    public native void nativeUnloadGameGL();
    public native void nativeReleaseHudController();
    public native void nativeReleaseDelegate();
    public native void nativeInvalidatePauseCamera();
    public native void nativePrepareToReleaseScoreboard();
    public native void cleanup();
    public native void nativeSetupDimensions(int width,int height);
    public native void nativeUpdateGame();
    public native void nativeRenderGame();
    public native void nativePlayCrowdClapSound();
    public native void nativePlayCrowdWinClapSound();
    public native void nativeLoadGamePlayers();
    public native void nativeInitializeTutorial();
    public native void nativeLoadGameMatch();
    public native void nativeLoadGameBall();
    public native void nativeUnloadGame();
    public native void nativeSetMenuPlayerTexture(String playerTextureFileName);
    /**
     * x is a float while y is an int.
     */
    public native void setReference(float x, int y);

    public void setMenuPlayerTexture(String playerTextureFileName) {
        nativeSetMenuPlayerTexture(playerTextureFileName);
    }
}
