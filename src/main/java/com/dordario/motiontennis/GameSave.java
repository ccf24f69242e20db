/*
 * Exposes saved-game operations implemented in native code: each public method forwards to a
 * private native method with a matching name, and isGameStartedFirstTime is itself native. Which
 * data each call reads or writes is decided on the native side.
 */
package com.dordario.motiontennis;

public class GameSave {

    // ----------------------------- Game Saving ------------------

    private native void nativeCacheGameSettings();
    private native void nativeCacheGameScore();
    private native boolean nativeIsSavedGameFound();
    private native String nativeSavedDataTime();
    private native void nativeReadGameFromMemory();
    private native boolean nativeIsGameSaved();
    private native void nativePopulateGameSettings();
    private native void nativeSaveGame();



    public void cacheGameSettings() { nativeCacheGameSettings(); }
    public void cacheGameScore() { nativeCacheGameScore(); }
    public boolean isSavedGameFound() { return nativeIsSavedGameFound(); }
    /**
     * Backed by nativeSavedDataTime; the format of the string comes from native code.
     */
    public String savedDateTime() { return nativeSavedDataTime(); }
    public void readGameFromMemory() { nativeReadGameFromMemory(); }
    public boolean isGameSaved() { return nativeIsGameSaved(); }
    public void populateGameSettings() { nativePopulateGameSettings(); }
    public void saveGame() { nativeSaveGame(); }

    public  native boolean isGameStartedFirstTime();



}
