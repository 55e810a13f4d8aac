package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Google Play Games (not served here; see GoogleApiClient): achievements are logged. */
public class Games {
	public static final AchievementsApi Achievements = new AchievementsApi();

	public static String getCurrentAccountName(GoogleApiClient client) {
		return client.getAccountName();
	}

	public static class AchievementsApi {
		public void unlock(GoogleApiClient client, String id) {
			if (client.isConnected()) {
				Log.i("Games", "achievement unlocked " + id);
			} else {
				Log.w("Games", "achievement " + id + " refused: not connected");
			}
		}
	}
}
