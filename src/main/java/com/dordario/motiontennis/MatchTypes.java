/*
 * Integer codes for the match type: 0 for singles and 1 for doubles.
 */
package com.dordario.motiontennis;

class MatchTypes {

	public static final int MATCH_SINGLES = 0;
	public static final int MATCH_DOUBLES = 1;

}
