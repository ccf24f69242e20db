/*
 * Distinct int codes, 0 to 3, for the restart, quit, next and previous actions.
 */
package com.dordario.motiontennis;

class AftermathActions
{
	public static final int ACTION_RESTART = 0;
	public static final int ACTION_QUIT = 1;
	public static final int ACTION_NEXT = 2;
	public static final int ACTION_PREVIOUS = 3;
}
