package com.dordario.motiontennis;

// placeholder entries keep each ordinal equal to its game count
enum MaxGamesCounts {
	UNUSED_0,
	/**
	 * Ordinals match the count: GAMES_ONE is 1, GAMES_THREE is 3 and GAMES_SIX is 6.
	 */
	GAMES_ONE,
	UNUSED_2,
	GAMES_THREE,
	UNUSED_4,
	UNUSED_5,
	GAMES_SIX
}
