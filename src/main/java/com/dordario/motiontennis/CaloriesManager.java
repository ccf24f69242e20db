/*
 * Declares native methods, implemented through JNI, that reset, read and save the calories burnt
 * per game mode and in total.
 */
package com.dordario.motiontennis;

public class CaloriesManager {

	public static native void resetCurrentCaloriesBurnt();
	
	public static native void resetAllCaloriesBurnt();
	
	public static native float currentQuickMatchCaloriesBurnt();
	
	public static native float currentOnlineMatchCaloriesBurnt();
	
	public static native float currentTennisRunCaloriesBurnt();
	
	public static native float grandTotalCaloriesBurnt();
	
	public static native void saveCaloriesToMemory();
}
