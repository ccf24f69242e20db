/*
 * Integer identifiers 0 to 9, one per named player character, so other code can store and compare
 * players as plain ints.
 */
package com.dordario.motiontennis;

class Players
{
	public static final int PLAYER_KEVIN = 0;
	public static final int PLAYER_SPIKY = 1;
	public static final int PLAYER_JIMMY = 2;
	public static final int PLAYER_LEE = 3;
	public static final int PLAYER_WINNIE = 4;	
	public static final int PLAYER_BECKY = 5;
	public static final int PLAYER_DENZEL = 6;
	public static final int PLAYER_PAUL = 7;
	public static final int PLAYER_DEV = 8;
	public static final int PLAYER_DRACO = 9;
}
