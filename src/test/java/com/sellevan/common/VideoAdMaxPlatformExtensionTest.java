/*
 * Starts the AppLovin MAX video ad extension on the Bus, with the SDK and rewarded ad state reset
 * before each test. Each test sends commands through processPlatformExtension and compares the
 * engine responses, as "name payload" strings, in the order they were sent. Engine.calls is
 * cleared before a show, so that the next Bus.responses() holds only the responses that show
 * produced. Both ad kinds load during setup. A rewarded show passes its request JSON back with the
 * placement and reward added; an interstitial passes back only the request, after it closes.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.jalsatix.Activity;
import com.jalsatix.Bus;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoAdMaxPlatformExtensionTest {

    /**
     * The platform and source fields shared by the info and impression payloads, written with
     * their trailing comma.
     */
    static final String INFO = "\"ad_platform\":\"max\",\"ad_source\":\"AppLovin\",";

    Activity activity;

    @Before
    public void setUp() throws Exception {
        AppLovinSdk.reset();
        MaxRewardedAd.reset();
        activity = Bus.start(new VideoAdMaxPlatformExtension());
    }

    @Test
    public void maxLoadsAndShowsRewardedAndInterstitialAds() throws Exception {
        assertEquals("success", activity.processPlatformExtension("is_max_supported", ""));
        assertEquals("success", activity.processPlatformExtension("is_set_consent_max", "true"));
        assertEquals("success", activity.processPlatformExtension("video_ad_setup_max", "user-7"));
        assertEquals("success", activity.processPlatformExtension("video_ad_set_debug_max", "false"));
        assertEquals("success", activity.processPlatformExtension("show_debugger_max", ""));
        // Setup loads both ads. For each one it reports an info payload with revenue in micros and
        // then a ready flag; rewarded comes first, then interstitial.
        assertEquals(List.of(
                "video_ad_info_max {\"ad_type\":\"video\"," + INFO + "\"ad_format\":\"rewarded_video\",\"ad_unit_name\":\"creative-1\","
                        + "\"ad_unit_id\":\"YOUR_REWARDED_AD_UNIT_ID\",\"value_micros\":2100,\"currency\":\"USD\"}",
                "video_ad_ready_max true",
                "video_is_info_max {\"ad_type\":\"interstitial\"," + INFO + "\"ad_format\":\"interstitial\",\"ad_unit_name\":\"creative-1\","
                        + "\"ad_unit_id\":\"YOUR_INTERSTITIAL_AD_UNIT_ID\",\"value_micros\":2100,\"currency\":\"USD\"}",
                "video_is_ready_max true"), Bus.responses());
        assertEquals("success", activity.processPlatformExtension("is_video_ad_ready_max", "any"));

        com.DRATATIA.engine.Engine.calls.clear();
        assertEquals("success", activity.processPlatformExtension("show_video_ad2_max", "{\"placement\":\"Main\",\"request\":5}"));
        // Impression payloads have no ad_type, and they put currency before value_micros, unlike
        // the info payloads.
        String impression = "video_ad_impression_max {" + INFO + "\"ad_format\":\"%s\",\"ad_unit_name\":\"creative-1\","
                + "\"ad_unit_id\":\"%s\",\"currency\":\"USD\",\"value_micros\":2100}";
        assertEquals(List.of("video_ad_event_max video_did_open",
                String.format(impression, "rewarded_video", "YOUR_REWARDED_AD_UNIT_ID"),
                "video_ad_reward2_max {\"placement\":\"Main\",\"request\":5,\"placementName\":\"Main\",\"rewardName\":\"coins\",\"rewardAmount\":1}",
                "video_ad_event_max video_did_close"), Bus.responses());
        // Once the rewarded ad has been shown it is no longer ready, and no reload is reported in
        // the responses above.
        assertNull(activity.processPlatformExtension("is_video_ad_ready_max", "any"));

        com.DRATATIA.engine.Engine.calls.clear();
        assertEquals("success", activity.processPlatformExtension("show_interstitial_max", "{\"request\":6}"));
        assertEquals(List.of("video_is_event_max video_did_open",
                String.format(impression, "interstitial", "YOUR_INTERSTITIAL_AD_UNIT_ID"),
                "video_is_event_max video_did_close", "video_ad_reward2_max {\"request\":6}"), Bus.responses());
        assertEquals("success", activity.processPlatformExtension("clear_video_ad_max", ""));

        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        assertEquals("user-7", sdk.getSettings().getUserIdentifier());
        assertEquals("YOUR_MAX_SDK_KEY", sdk.configuration.getSdkKey());
        assertEquals(false, sdk.getSettings().isVerboseLoggingEnabled());
        // show_debugger_max opened the SDK debugger exactly once, and set_debug "false" left
        // verbose logging off.
        assertEquals(1, sdk.debuggerShown);
        assertEquals(true, AppLovinPrivacySettings.hasUserConsent(activity));
    }

    @Test
    public void anInterstitialClosingAfterAClearSendsNoReward() throws Exception {
        activity.processPlatformExtension("video_ad_setup_max", "user-7");
        // Reads the setup responses and ignores them; only the responses from the show and clear
        // below are checked.
        Bus.responses();
        com.DRATATIA.engine.Engine.calls.clear();
        assertEquals("success", activity.processPlatformExtension("show_interstitial_max", "{\"request\":6}"));
        assertEquals("success", activity.processPlatformExtension("clear_video_ad_max", ""));
        List<String> closed = Bus.responses();
        // Clearing while the interstitial is open produces a close event as the last response,
        // with no reward after it.
        assertEquals("video_is_event_max video_did_close", closed.get(closed.size() - 1));
    }

    @Test
    public void nothingIsShownBeforeAnAdHasLoaded() throws Exception {
        // Before setup nothing has loaded, so all three commands return null and nothing is sent
        // to the engine.
        assertNull(activity.processPlatformExtension("is_video_ad_ready_max", "any"));
        assertNull(activity.processPlatformExtension("show_video_ad2_max", "{}"));
        assertNull(activity.processPlatformExtension("show_interstitial_max", "{}"));
        assertEquals(List.of(), Bus.responses());
    }

    @Test
    public void malformedShowRequestFails() throws Exception {
        activity.processPlatformExtension("video_ad_setup_max", "user-7");
        Bus.responses();
        // The show argument is not valid JSON, so the command returns null.
        assertNull(activity.processPlatformExtension("show_video_ad2_max", "{placement"));
    }
}
