/* Stand-in for Play Games Services v2 (not served here): a loaded list of achievements. */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AchievementBuffer {
    private final List<AchievementRef> achievements;

    public AchievementBuffer(Collection<AchievementRef> achievements) {
        this.achievements = new ArrayList<>(achievements);
    }

    public int getCount() {
        return achievements.size();
    }

    public AchievementRef get(int i) {
        return achievements.get(i);
    }

    public void release() {
        achievements.clear();
    }
}
