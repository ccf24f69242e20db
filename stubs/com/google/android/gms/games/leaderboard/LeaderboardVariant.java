/* Stand-in for Google Play services' LeaderboardVariant (not served by any registry): the time span
 * and collection of a board. The stand-in keeps one board per leaderboard id for all of them. */
package com.google.android.gms.games.leaderboard;

public final class LeaderboardVariant {
	public static final int TIME_SPAN_ALL_TIME = 2;
	public static final int COLLECTION_PUBLIC = 0;
}
