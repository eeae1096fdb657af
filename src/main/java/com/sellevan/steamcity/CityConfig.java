/*
 * Holds string constants for the SDK identifiers and MRGS credentials that PlatformActivity reads
 * when it registers extensions and answers its getters.
 */
package com.sellevan.steamcity;

public class CityConfig {

    /**
     * Passed along with the notice id to DidomiPlatformExtension when PlatformActivity loads.
     */
    public static final String didomi_app_key = "YOUR_DIDOMI_APP_KEY";
    public static final String didomi_notice_id = "YOUR_DIDOMI_NOTICE_ID";

    public static final String iron_source_app_id = "YOUR_IRONSOURCE_APP_ID";

    public static final String apps_flyer_dev_key = "YOUR_APPSFLYER_DEV_KEY";
    public static final String flurry_app_key = "undefined";

    /**
     * Each MRGS constant is returned unchanged by the matching get_MRGS_ override.
     */
    public static final String mrgs_app_id = "YOUR_MRGS_APP_ID";
    public static final String mrgs_app_secret = "YOUR_MRGS_APP_SECRET";
    public static final String mrgs_client_id = "YOUR_MRGS_CLIENT_ID";
    public static final String mrgs_client_secret = "YOUR_MRGS_CLIENT_SECRET";
}
