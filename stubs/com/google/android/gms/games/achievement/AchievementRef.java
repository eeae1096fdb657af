/*
 * Stand-in for Play Games Services v2 (not served here): an achievement as the service keeps it.
 * State and type use the service's numbers (STATE_UNLOCKED 0, STATE_REVEALED 1, STATE_HIDDEN 2;
 * TYPE_STANDARD 0, TYPE_INCREMENTAL 1); an incremental one unlocks when its steps reach the total.
 */
package com.google.android.gms.games.achievement;

public class AchievementRef {
    private final String id;
    private final int type;
    private final int totalSteps;
    private int state = 1;
    private int currentSteps;

    /** totalSteps 0: a standard achievement, else an incremental one of that many steps. */
    public AchievementRef(String id, int totalSteps) {
        this.id = id;
        this.totalSteps = totalSteps;
        this.type = totalSteps > 0 ? 1 : 0;
    }

    public void unlock() {
        state = 0;
    }

    public void setSteps(int steps) {
        if (type != 1 || steps <= currentSteps)
            return;
        currentSteps = Math.min(steps, totalSteps);
        if (currentSteps == totalSteps)
            state = 0;
    }

    public String getAchievementId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }
}
