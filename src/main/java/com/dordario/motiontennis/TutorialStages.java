/*
 * Integer stage codes returned by the native getTutorialStage and matched in TutorialController's
 * switches; stage 7 has no case there, so it only reaches displayBackground.
 */
package com.dordario.motiontennis;

class TutorialStages {
	public static final int TUTORIAL_STAGE_SERVE = 0;
	public static final int TUTORIAL_STAGE_RECEIVE_SERVE = 1;
	public static final int TUTORIAL_STAGE_BASIC_COMPLETE = 2;
	public static final int TUTORIAL_STAGE_HIT_SLICE = 3;
	public static final int TUTORIAL_STAGE_HIT_DROP = 4;
	public static final int TUTORIAL_STAGE_HIT_LOB = 5;
	public static final int TUTORIAL_STAGE_INTERMEDIATE_COMPLETE = 6;
	public static final int TUTORIAL_STAGE_MOVE = 7;
	public static final int TUTORIAL_STAGE_ADVANCED_COMPLETE = 8;
}
