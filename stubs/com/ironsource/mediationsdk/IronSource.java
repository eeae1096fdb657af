/*
 * Stand-in for the IronSource mediation SDK, 7.x (not served here): only the members the code
 * calls. After init, a rewarded video loads (the rewarded-video listener hears that it is
 * available); showing it calls the listeners in the SDK's order (opened, started, impression,
 * ended, rewarded, closed), then the next ad loads. The reward is the placement's as the
 * dashboard would set it (rewardName/rewardAmount below); the impression's revenue is `revenue`.
 * Consent, metadata, segment, user id and debug flag are kept as given. The LevelPlay listeners
 * hear the same (with the ad's data); an interstitial loads when asked and shows (opened, shown,
 * impression, closed). Callbacks come on the main thread.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    public static String appKey;
    public static String userId;
    public static Boolean consent;
    public static boolean adaptersDebug;
    public static final Map<String, String> metaData = new LinkedHashMap<>();
    /** Placements whose cap is reached. */
    public static final Set<String> cappedPlacements = new HashSet<>();
    public static String rewardName = "Virtual Item";
    public static int rewardAmount = 1;
    public static double revenue = 0.0123;

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final List<ImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();
    public static IronSourceSegment segment;
    private static RewardedVideoListener rewardedListener;
    private static LevelPlayRewardedVideoListener levelPlayRewardedListener;
    private static LevelPlayInterstitialListener levelPlayInterstitialListener;
    private static volatile boolean rewardedLoaded;
    private static volatile boolean interstitialLoaded;

    private IronSource() {}

    /** Back to a fresh SDK. */
    public static void reset() {
        appKey = userId = null;
        consent = null;
        adaptersDebug = false;
        metaData.clear();
        cappedPlacements.clear();
        impressionListeners.clear();
        rewardedListener = null;
        levelPlayRewardedListener = null;
        levelPlayInterstitialListener = null;
        segment = null;
        rewardedLoaded = interstitialLoaded = false;
    }

    private static AdInfo adInfo(String adUnit) {
        return new AdInfo(adUnit, segment != null ? segment.getSegmentName() : null, revenue);
    }

    public static void setSegment(IronSourceSegment value) {
        segment = value;
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        levelPlayRewardedListener = listener;
        if (rewardedLoaded)
            main.post(() -> listener.onAdAvailable(adInfo("rewarded_video")));
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        levelPlayInterstitialListener = listener;
    }

    public static void loadInterstitial() {
        main.post(() -> {
            interstitialLoaded = true;
            if (levelPlayInterstitialListener != null)
                levelPlayInterstitialListener.onAdReady(adInfo("interstitial"));
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialLoaded;
    }

    public static void showInterstitial() {
        LevelPlayInterstitialListener listener = levelPlayInterstitialListener;
        if (listener == null)
            return;
        boolean loaded = interstitialLoaded;
        interstitialLoaded = false;
        AdInfo info = adInfo("interstitial");
        main.post(() -> {
            if (!loaded) {
                listener.onAdShowFailed(new IronSourceError(509, "Show Fail - No ads to show"), null);
                return;
            }
            listener.onAdOpened(info);
            listener.onAdShowSucceeded(info);
            for (ImpressionDataListener impressionListener : impressionListeners)
                impressionListener.onImpressionSuccess(new ImpressionData("ironsource", "interstitial", "Bidding", revenue));
            listener.onAdClosed(info);
        });
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void init(Activity activity, String key, AD_UNIT... units) {
        appKey = key;
        for (AD_UNIT unit : units)
            if (unit == AD_UNIT.REWARDED_VIDEO)
                loadRewarded();
    }

    private static void loadRewarded() {
        main.post(() -> {
            rewardedLoaded = true;
            if (rewardedListener != null)
                rewardedListener.onRewardedVideoAvailabilityChanged(true);
            if (levelPlayRewardedListener != null)
                levelPlayRewardedListener.onAdAvailable(adInfo("rewarded_video"));
        });
    }

    public static void onPause(Activity activity) {}

    public static void onResume(Activity activity) {}

    public static void setConsent(boolean value) {
        consent = value;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void setAdaptersDebug(boolean value) {
        adaptersDebug = value;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    /** A listener set once the ad has loaded hears at once that it is available. */
    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedListener = listener;
        if (rewardedLoaded)
            main.post(() -> listener.onRewardedVideoAvailabilityChanged(true));
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedLoaded;
    }

    public static boolean isRewardedVideoPlacementCapped(String placement) {
        return cappedPlacements.contains(placement);
    }

    public static void showRewardedVideo(String placementName) {
        RewardedVideoListener listener = rewardedListener;
        LevelPlayRewardedVideoListener levelPlay = levelPlayRewardedListener;
        if (!rewardedLoaded) {
            IronSourceError error = new IronSourceError(509, "Show Fail - No ads to show");
            main.post(() -> {
                if (listener != null)
                    listener.onRewardedVideoAdShowFailed(error);
                if (levelPlay != null)
                    levelPlay.onAdShowFailed(error, null);
            });
            return;
        }
        rewardedLoaded = false;
        Placement placement = new Placement(placementName != null ? placementName : "DefaultRewardedVideo", rewardName, rewardAmount);
        ImpressionData impression = new ImpressionData("ironsource", "rewarded_video", "Bidding", revenue);
        AdInfo info = adInfo("rewarded_video");
        main.post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoAdStarted();
            }
            if (levelPlay != null)
                levelPlay.onAdOpened(info);
            for (ImpressionDataListener impressionListener : impressionListeners)
                impressionListener.onImpressionSuccess(impression);
            if (listener != null) {
                listener.onRewardedVideoAdEnded();
                listener.onRewardedVideoAdRewarded(placement);
                listener.onRewardedVideoAdClosed();
                listener.onRewardedVideoAvailabilityChanged(false);
            }
            if (levelPlay != null) {
                levelPlay.onAdRewarded(placement, info);
                levelPlay.onAdClosed(info);
                levelPlay.onAdUnavailable();
            }
        });
        loadRewarded();
    }
}
