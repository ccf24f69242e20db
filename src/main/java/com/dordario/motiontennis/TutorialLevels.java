/*
 * Tutorial levels; the selection screen stores their ordinals in game settings.
 */
package com.dordario.motiontennis;

enum TutorialLevels {
	TUTORIAL_LEVEL_BASIC, TUTORIAL_LEVEL_INTERMEDIATE, TUTORIAL_LEVEL_ADVANCED
}
