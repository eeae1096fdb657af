/*
 * Stand-in for the AppLovin MAX SDK (not served here): a rewarded ad, one per ad unit (see
 * MaxFullscreenAd). The reward is the ad unit's as the dashboard would set it (rewardLabel,
 * rewardAmount).
 */
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd {
    public static String rewardLabel = "coins";
    public static int rewardAmount = 1;
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId) {
        return instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    /** Forgets the ads made so far. */
    public static synchronized void reset() {
        instances.clear();
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    void rewarded(MaxAd ad) {
        ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward(rewardLabel, rewardAmount));
    }
}
