/*
 * Drives VideoAdPlatformExtension through the activity that Bus.start returns. It sends string
 * tokens to processPlatformExtension and checks each answer and the lines Bus has collected, in
 * order. Setup must come first, before a readiness query or show can succeed. The static
 * IronSource fields then show what the extension passed on: app key, user id, consent, debug flag
 * and metadata. A null answer means a token was refused; "failed" means its argument could not be
 * parsed.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ironsource.mediationsdk.IronSource;
import com.jalsatix.Activity;
import com.jalsatix.Bus;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoAdPlatformExtensionTest {

    Activity activity;

    @Before
    public void setUp() throws Exception {
        // IronSource keeps its state in static fields, so it is reset before each test; otherwise
        // capped placements or a user id from an earlier test would carry over.
        IronSource.reset();
        activity = Bus.start(new VideoAdPlatformExtension("is-key"));
    }

    @Test
    public void rewardedVideoLoadsShowsAndRewards() throws Exception {
        assertEquals("success", activity.processPlatformExtension("video_ad_set_debug", "true"));
        assertEquals("success", activity.processPlatformExtension("is_set_consent", "true"));
        assertEquals("success", activity.processPlatformExtension("is_set_metadata", "{\"is_child_directed\":false}"));
        assertEquals("success", activity.processPlatformExtension("video_ad_setup", "user-7"));
        // Readiness arrives later than the answer, so awaitResponses(1) waits for the first line.
        assertEquals(List.of("video_ad_ready true"), Bus.awaitResponses(1));
        assertEquals("success", activity.processPlatformExtension("is_video_ad_ready", "Main"));

        // The request's own fields, placement and request, come back in the video_ad_reward2 line
        // below, with the reward fields added after them.
        assertEquals("success", activity.processPlatformExtension("show_video_ad2", "{\"placement\":\"Main\",\"request\":5}"));
        // responses() holds the whole history, so the first readiness line shows again; after the
        // close, readiness goes false and then true as the next ad loads.
        assertEquals(List.of("video_ad_ready true",
                "video_ad_event video_did_open", "video_ad_event video_did_start",
                "video_ad_impression {\"ad_platform\":\"ironSource\",\"ad_source\":\"ironsource\",\"ad_format\":\"rewarded_video\","
                        + "\"ad_unit_name\":\"Bidding\",\"currency\":\"USD\",\"value_micros\":12300}",
                "video_ad_event video_did_end",
                "video_ad_reward2 {\"placement\":\"Main\",\"request\":5,\"placementName\":\"Main\",\"rewardName\":\"Virtual Item\",\"rewardAmount\":1}",
                "video_ad_event video_did_close", "video_ad_ready false", "video_ad_ready true"), Bus.responses());
        // the engine's check sends the request's reward once more; after a clear there is none
        assertEquals("success", activity.processPlatformExtension("check_video_ad", ""));
        assertEquals("success", activity.processPlatformExtension("clear_video_ad", ""));
        assertEquals("success", activity.processPlatformExtension("check_video_ad", ""));
        // The show produced 9 lines and the first check added exactly one, so 10 in all means the
        // check after clear_video_ad added nothing.
        assertEquals(10, Bus.responses().size());
        assertEquals("user-7", IronSource.userId);
        assertEquals("is-key", IronSource.appKey);
        assertEquals(Boolean.TRUE, IronSource.consent);
        assertEquals(true, IronSource.adaptersDebug);
        assertEquals(Map.of("is_child_directed", "false"), IronSource.metaData);
    }

    @Test
    public void noAdIsShownBeforeSetupOrOnACappedPlacement() throws Exception {
        assertNull(activity.processPlatformExtension("show_video_ad2", "{\"placement\":\"Main\"}"));
        activity.processPlatformExtension("video_ad_setup", "user-7");
        Bus.awaitResponses(1);
        // Capping Main after setup makes both the readiness query and the show refuse it, even
        // though an ad is loaded.
        IronSource.cappedPlacements.add("Main");
        assertNull(activity.processPlatformExtension("is_video_ad_ready", "Main"));
        assertNull(activity.processPlatformExtension("show_video_ad2", "{\"placement\":\"Main\"}"));
        assertEquals(List.of("video_ad_ready true"), Bus.responses());
    }

    @Test
    public void malformedMetadataOrShowRequestFails() throws Exception {
        // "[1" does not parse as a JSON object, so metadata answers "failed", while a malformed
        // show request answers null.
        assertEquals("failed", activity.processPlatformExtension("is_set_metadata", "[1"));
        assertNull(activity.processPlatformExtension("show_video_ad2", "{placement"));
    }
}
