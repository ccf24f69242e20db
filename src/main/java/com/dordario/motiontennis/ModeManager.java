/*
 * Declares static native entry points for setting and reading the game mode and difficulty, naming
 * a difficulty, and preparing each match type. Java holds no state here; every call goes into
 * native code, which must be loaded before first use.
 */
package com.dordario.motiontennis;

public class ModeManager {

	public static native void setMode(int mode);
	public static native int getCurrentMode();
	
	public static native void setCurrentDifficulty(int difficulty);
	public static native int getCurrentDifficulty();
	public static native String getNameForDifficulty(int difficulty);
	
	public static native void setupQuickPlayMatch();
	public static native void setupTennisRunMatch();
	public static native void setupOnlineMatch();
	public static native void setupKillZombiesMatch();
	public static native void setupDoublesMatch();
}
