/*
 * Stand-in for the AppLovin MAX SDK (not served here): what its interstitial and rewarded ads share.
 * A load answers on the main thread with a loaded ad (network, creative and revenue from the
 * fields below); a show calls displayed, revenue paid, the reward for a rewarded ad, and hidden,
 * in the SDK's order; a show with no ad loaded fails with the SDK's display error.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public abstract class MaxFullscreenAd {
    public static String networkName = "AppLovin";
    public static String creativeId = "creative-1";
    public static double revenue = 0.0021;

    final Handler main = new Handler(Looper.getMainLooper());
    final String adUnitId;
    final MaxAdFormat format;
    public final Map<String, String> extraParameters = new HashMap<>();
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    private boolean loaded;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public boolean isReady() {
        return loaded;
    }

    public void loadAd() {
        main.post(() -> {
            loaded = true;
            if (listener != null)
                listener.onAdLoaded(ad(null));
        });
    }

    public void showAd(String placement) {
        MaxAd ad = ad(placement);
        if (!loaded) {
            main.post(() -> {
                if (listener != null)
                    listener.onAdDisplayFailed(ad, new MaxError(-23, "Ad is not ready"));
            });
            return;
        }
        loaded = false;
        main.post(() -> {
            if (listener == null)
                return;
            listener.onAdDisplayed(ad);
            if (revenueListener != null)
                revenueListener.onAdRevenuePaid(ad);
            rewarded(ad);
            listener.onAdHidden(ad);
        });
    }

    void rewarded(MaxAd ad) {}

    MaxAd ad(final String placement) {
        return new MaxAd() {
            public MaxAdFormat getFormat() { return format; }
            public String getAdUnitId() { return adUnitId; }
            public String getNetworkName() { return networkName; }
            public String getCreativeId() { return creativeId; }
            public String getPlacement() { return placement; }
            public double getRevenue() { return revenue; }
        };
    }
}
