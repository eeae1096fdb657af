/*
 * Lists the SDK's optional modules, pairing each constant with a package path and a class name.
 * For example, GDPR pairs games.my.mrgs.gdpr.internal with MRGSGDPRModule.
 */
package games.my.mrgs.internal;

public enum MRGSModules {

    MOB_TRACKING("games.my.mrgs.mobtracking", "MRGSMobTrackingModuleProxy"),
    BILLING("games.my.mrgs.billing", "MRGSBillingModule"),
    IN_TOUCH_PAY("games.my.mrgs.billing.intouchpay", "MRGSInTouchPayModuleProxy"),

    NOTIFICATIONS("games.my.mrgs.notifications.internal", "MRGSNotificationsModule"),
    GDPR("games.my.mrgs.gdpr.internal", "MRGSGDPRModule"),
    MY_GAMES_SUPPORT("games.my.mrgs.support.internal", "MRGSMyGamesSupportModule"),

    ANALYTICS("games.my.mrgs.analytics.internal", "MRGSAnalyticsModule"),
    FIREBASE("games.my.mrgs.firebase.internal", "MRGSFirebaseModule"),
    ADVERTISING("games.my.mrgs.advertising.internal", "MRGSAdvertisingModule"),

    GAME_CENTER("games.my.mrgs.gc", "MRGSGameCenterModule"),

    AUTHENTICATION("games.my.mrgs.authentication.internal", "MRGSAuthenticationModule"),
    AUTHENTICATION_AMAZON("games.my.mrgs.authentication.amazon.internal", "MRGSAuthenticationAmazonModule"),
    AUTHENTICATION_FB("games.my.mrgs.authentication.facebook.internal", "MRGSFacebookAuthenticationModule"),
    AUTHENTICATION_GOOGLE_SIGN_IN("games.my.mrgs.authentication.google.signin.internal", "MRGSGoogleSignInModule"),
    AUTHENTICATION_GOOGLE_PLAY_GAMES("games.my.mrgs.authentication.google.play.internal", "MRGSGooglePlayGameModule"),

    IN_TOUCH("games.my.mrgs.authentication.intouch", "MRGSInTouchModuleProxy"),
    IN_TOUCH_ID("games.my.mrgs.authentication.intouchid", "MRGSInTouchIdModuleProxy"),

    REC_SYS("games.my.mrgs.recsys.internal", "MRGSRecommendationsModule"),
    SHOWCASE("games.my.mrgs.showcase.internal", "MRGSShowcaseModule"),
    ;


    /**
     * Package path of the module, taken from the first constructor argument.
     */
    public final String path;
    /**
     * Class name of the module, taken from the constructor's second argument, ref.
     */
    public final String moduleName;

    /**
     * Constants are built in declaration order, which is also the order of values() and ordinal().
     */
    MRGSModules(String modulePath, String ref) {
        this.path = modulePath;
        this.moduleName = ref;
    }
}
