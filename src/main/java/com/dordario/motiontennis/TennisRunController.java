/*
 * Exposes score and high-score queries as static native methods, whose bodies live in native code
 * reached through JNI.
 */
package com.dordario.motiontennis;

public class TennisRunController {

    public static native int getHighscoreForCurrentDifficulty();

    public static native int getHighscoreForDifficulty(int difficulty);

    public static native int currentScore();

    public static native boolean isNewHighScore();
}
