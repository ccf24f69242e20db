/*
 * Integer codes 0 to 4 for the player styles, where 4 stands for a random style.
 */
package com.dordario.motiontennis;

class PlayerTypes
{
	public static final int PLAYER_TYPE_DEFENSIVE_BASELINER = 0;
	public static final int PLAYER_TYPE_AGGRESSIVE_BASELINER = 1;
	public static final int PLAYER_TYPE_VOLLEYER = 2;
	public static final int PLAYER_TYPE_ALL_COURT_PLAYER = 3;
	public static final int PLAYER_TYPE_RANDOM = 4;
}
