/*
 * Native controls for in-match sound; GameLoaderController mutes it during loading and unmutes it
 * once the match loads.
 */
package com.dordario.motiontennis;

public class GamePlayAudio {
    public native void muteAllSound();
    public native void unmuteAllSound();
    public native void loadMusic(boolean isTutorial);
    public native void stopAllSound();
    public native void pauseAllSound();
    public native void resumeAllSound();
    public native void setVolumeOfAllSound(int value);
}
