/*
 * Quick-play scores, wins and stars, read through native methods implemented outside Java.
 */
package com.dordario.motiontennis;

public class QuickPlayController
{
    public static native int getHighscoreForDifficulty(int difficulty);
    public static native int getMatchWinsForCurrentDifficulty();
    public static native int getStarsForCurrentMatch();
    public static native int getStarsForDifficulty(int difficulty);
}
