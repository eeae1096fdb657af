/* Stand-in for Play Games Services v2 (not served here): the leaderboards client. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    /** Keeps the best score of each leaderboard. */
    public void submitScore(String leaderboardId, long score) {
        PlayGames.scores.merge(leaderboardId, score, Math::max);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }
}
