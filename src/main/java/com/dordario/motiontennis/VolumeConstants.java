/*
 * Holds two integer in-game sound reduction amounts as shared constants.
 */
package com.dordario.motiontennis;

class VolumeConstants {
	
	public static final int INGAME_SOUND_REDUCTION = 2;
	public static final int INGAME_SOUND_FURTHER_REDUCTION = 5;
}
