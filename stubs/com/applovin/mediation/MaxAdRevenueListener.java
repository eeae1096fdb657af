/* Stand-in for the AppLovin MAX SDK (not served here): hears each paid impression. */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
