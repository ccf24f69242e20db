/* Stand-in for Google Play services' Games achievements (not served by any registry): unlocked
 * achievements and the steps of incremental ones are kept in memory, and the screen is an Intent for
 * the host to see started. */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Achievements {
	public static final Set<String> unlocked = new HashSet<String>();
	public static final Map<String, Integer> steps = new HashMap<String, Integer>();

	public void unlock(GoogleApiClient googleApiClient, String achievementId) {
		unlocked.add(achievementId);
	}

	public void increment(GoogleApiClient googleApiClient, String achievementId, int numSteps) {
		Integer done = steps.get(achievementId);
		steps.put(achievementId, (done == null ? 0 : done) + numSteps);
	}

	public Intent getAchievementsIntent(GoogleApiClient googleApiClient) {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}
}
