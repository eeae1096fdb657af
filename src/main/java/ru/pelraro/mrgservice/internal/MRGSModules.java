/*
 * Names each service module by a package path and a class simple name. For example, the GDPR entry
 * pairs the gdpr.internal package with MRGSGDPRModule, and that module's getName returns this
 * moduleName.
 */
package ru.pelraro.mrgservice.internal;

public enum MRGSModules {

    MY_TRACKER("ru.pelraro.mrgservice.internal.my.tracker", "MRGSMyTrackerModule"),
    BILLING("ru.pelraro.mrgservice.billing", "MRGSBillingModule"),
    /**
     * NOTIFICATIONS, MY_GAMES_SUPPORT and GAME_CENTER use the base package path rather than a
     * sub-package.
     */
    NOTIFICATIONS("ru.pelraro.mrgservice", "MRGSNotificationsModule"),
    GDPR("ru.pelraro.mrgservice.gdpr.internal", "MRGSGDPRModule"),
    MY_GAMES_SUPPORT("ru.pelraro.mrgservice", "MRGSSupportModule"),
    ANALYTICS("ru.pelraro.mrgservice.analytics.internal", "MRGSAnalyticsModule"),
    FIREBASE("ru.pelraro.mrgservice.firebase.internal", "MRGSFirebaseModule"),
    ADVERTISING("ru.pelraro.mrgservice.advertising.internal", "MRGSAdvertisingModule"),
    GAME_CENTER("ru.pelraro.mrgservice", "MRGSGameCenterModule"),

    AUTHENTICATION("ru.pelraro.mrgservice.authentication.internal", "MRGSAuthenticationModule"),

    REC_SYS("ru.pelraro.mrgservice.recsys.internal", "MRGSRecommendationsModule"),
    SHOWCASE("ru.pelraro.mrgservice.showcase.internal", "MRGSShowcaseModule");

    /**
     * Both fields are public and final and are fixed per constant at construction, so callers read
     * them directly.
     */
    public final String path;
    public final String moduleName;

    /**
     * Together path and moduleName give the fully qualified class name, e.g.
     * "ru.pelraro.mrgservice.gdpr.internal.MRGSGDPRModule".
     */
    MRGSModules(String path, String moduleName) {
        this.path = path;
        this.moduleName = moduleName;
    }


}
