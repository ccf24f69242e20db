package com.dordario.motiontennis;

/**
 * Constants for the energy the player loses or gains.
 *
 */
public enum EnergyConstants {
	
	/**
	 * Energy depleted when the user gave up the match. 
	 */
	DEPLETE_ENERGY_ON_GIVEUP(1), 
	/**
	 * Energy depleted when the user performs a partial match.
	 */
	DEPLETE_ENERGY_PER_PARTIAL_MATCH(1), 
	/**
	 * Energy depleted when the user loses a normal match.
	 */
	DEPLETE_ENERGY_ON_NORMAL_MATCH_LOST(1), 
	/**
	 * Energy gained per specific time.
	 */
	ENERGY_GAINED_AFTER_SPECIFIC_TIME_INTERVAL(1);
	
	
	/**
	 * Integer value of each enum.
	 */
	private int value;
	
	/**
	 * Private constructor.
	 * @param value the integer value of the enum class
	 */
	private EnergyConstants(int value) {
		this.value = value;
	}
	
	/**
	 * Gets the integer value of the enum class.
	 * @return the value of the energy constant
	 */
	public int getValue () {
		// Every constant's amount is 1 energy unit. Callers read the amount here, not through
		// ordinal(), which would give 0 to 3.
		return value;
	}

}
