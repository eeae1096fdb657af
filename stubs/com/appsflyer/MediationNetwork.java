/* Stand-in for the AppsFlyer SDK's mediation network names (not served here): those the code names. */
package com.appsflyer;

public enum MediationNetwork {
    IRONSOURCE,
    APPLOVIN_MAX,
    DIRECT_MONETIZATION_NETWORK,
    ADMOST,
    APPODEAL,
    TRADPLUS,
    GOOGLE_ADMOB,
    UNITY,
    TOPON,
    FYBER,
    CHARTBOOST,
    TOPON_PTE,
    YANDEX,
    CUSTOM_MEDIATION
}
