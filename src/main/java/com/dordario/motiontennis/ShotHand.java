/*
 * Integer codes for the shot hand: left is 0, right is 1.
 */
package com.dordario.motiontennis;

class ShotHand {
	public static final int SHOT_HAND_LEFT = 0;
	public static final int SHOT_HAND_RIGHT = 1;

}
