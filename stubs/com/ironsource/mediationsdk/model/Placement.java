/* Stand-in for the IronSource mediation SDK (not served here): a placement and its reward. */
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String name;
    private final String rewardName;
    private final int rewardAmount;

    public Placement(String name, String rewardName, int rewardAmount) {
        this.name = name;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getPlacementName() {
        return name;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    @Override
    public String toString() {
        return name + " : " + rewardName + " : " + rewardAmount;
    }
}
