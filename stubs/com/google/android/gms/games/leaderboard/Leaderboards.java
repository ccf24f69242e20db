/* Stand-in for Google Play services' Games leaderboards (not served by any registry): the boards are
 * kept in memory (boards: leaderboard id -> player id -> best score, higher is better), and the
 * screens are Intents for the host to see started. */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.plus.Plus;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {

	public interface LoadPlayerScoreResult extends Result {
		LeaderboardScore getScore();
	}

	public static final Map<String, Map<String, Long>> boards = new HashMap<String, Map<String, Long>>();

	public void submitScore(GoogleApiClient googleApiClient, String leaderboardId, long score) {
		Map<String, Long> board = boards.get(leaderboardId);
		if (board == null) {
			board = new HashMap<String, Long>();
			boards.put(leaderboardId, board);
		}
		String playerId = Plus.PeopleApi.getCurrentPerson(googleApiClient).getId();
		Long best = board.get(playerId);
		if (best == null || score > best) {
			board.put(playerId, score);
		}
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient googleApiClient) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public Intent getLeaderboardIntent(GoogleApiClient googleApiClient, String leaderboardId) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
				.putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
	}

	/**
	 * The rank is one more than the number of better scores on the board; a player with no score
	 * on it gets no score.
	 */
	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient googleApiClient,
			String leaderboardId, int span, int leaderboardCollection) {
		Map<String, Long> board = boards.get(leaderboardId);
		Long best = board == null ? null : board.get(Plus.PeopleApi.getCurrentPerson(googleApiClient).getId());
		LeaderboardScore score = null;
		if (best != null) {
			long rank = 1;
			for (long other : board.values()) {
				if (other > best) {
					rank++;
				}
			}
			score = new LeaderboardScore(rank);
		}
		final LeaderboardScore playerScore = score;
		return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
			@Override
			public Status getStatus() {
				return new Status(GamesStatusCodes.STATUS_OK);
			}

			@Override
			public LeaderboardScore getScore() {
				return playerScore;
			}
		});
	}
}
