/* Stand-in for Google Play services' LeaderboardScore (not served by any registry): a player's rank
 * on a board. */
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
	private final long rank;

	public LeaderboardScore(long rank) {
		this.rank = rank;
	}

	public long getRank() {
		return rank;
	}
}
