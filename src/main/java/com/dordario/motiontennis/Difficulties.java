package com.dordario.motiontennis;

/**
 * Difficulty constants
 *
 */
class Difficulties {
	/**
	 * Beginner difficuty.
	 */
	public static final int DIFFICULTY_BEGINNER = 0;

	/**
	 * Amatuer difficulty. 
	 */
	public static final int DIFFICULTY_AMATEUR = 1;

	/**
	 * Professional difficulty.
	 */
	public static final int DIFFICULTY_PROFESSIONAL = 2;

	/**
	 * World class difficulty.
	 */
	public static final int DIFFICULTY_WORLDCLASS = 3;
	
	/**
	 * The legendary difficulty. The hardest one.
	 */
	public static final int DIFFICULTY_LEGENDARY = 4;
}
