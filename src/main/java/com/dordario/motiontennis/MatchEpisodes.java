/*
 * Integer constants for match episodes, numbered consecutively from 1 to 11; there is no episode
 * 0, so any value below 1 or above 11 matches none of them.
 */
package com.dordario.motiontennis;

class MatchEpisodes {

	public static final int MATCH_EPISODE_1 = 1;
	public static final int MATCH_EPISODE_2 = 2;
	public static final int MATCH_EPISODE_3 = 3;
	public static final int MATCH_EPISODE_4 = 4;
	public static final int MATCH_EPISODE_5 = 5;
	public static final int MATCH_EPISODE_6 = 6;
	public static final int MATCH_EPISODE_7 = 7;
	public static final int MATCH_EPISODE_8 = 8;
	public static final int MATCH_EPISODE_9 = 9;
	public static final int MATCH_EPISODE_10 = 10;
	public static final int MATCH_EPISODE_11 = 11;

}
