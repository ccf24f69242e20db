/*
 * Static native calls reading the current score, new-high-score status and per-difficulty high
 * scores.
 */
package com.dordario.motiontennis;

public class OnlineController {

	public static native int currentScore();
	public static native boolean isNewHighScore();
	
	public static native int getHighscoreForDifficulty(int difficulty);
	public static native int getHighscoreForCurrentDifficulty();
}
