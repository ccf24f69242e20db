package com.dordario.motiontennis;

// placeholder entries keep each ordinal equal to its set count
enum MaxSetsCounts {
	UNUSED_0,
	/**
	 * Ordinals match the count: SETS_ONE is 1, SETS_THREE is 3 and SETS_FIVE is 5.
	 */
	SETS_ONE,
	UNUSED_2,
	SETS_THREE,
	UNUSED_4,
	SETS_FIVE
}
