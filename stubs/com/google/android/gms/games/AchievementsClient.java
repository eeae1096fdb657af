/* Stand-in for Play Games Services v2 (not served here): the achievements client. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.AchievementRef;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    /**
     * Unlocks even while PlayGames.player is null, unlike the real service, which keeps
     * achievements per signed-in player; an unknown id is ignored.
     */
    public void unlock(String id) {
        AchievementRef achievement = PlayGames.achievements.get(id);
        if (achievement != null)
            achievement.unlock();
    }

    public void setSteps(String id, int steps) {
        AchievementRef achievement = PlayGames.achievements.get(id);
        if (achievement != null)
            achievement.setSteps(steps);
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        if (PlayGames.player == null)
            return PlayersClient.signInRequired();
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(PlayGames.achievements.values())));
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
