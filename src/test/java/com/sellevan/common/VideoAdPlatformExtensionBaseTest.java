/*
 * Uses the same pattern for the ironSource LevelPlay rewarded ad, through
 * VideoAdPlatformExtensionBase created with an app key. Setup reports its results asynchronously,
 * so tests wait with Bus.awaitResponses before they check or clear. A show is expected to produce
 * the open, impression, reward and close messages, and then a reload that reports info and ready
 * again.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.DRATATIA.engine.Engine;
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
public class VideoAdPlatformExtensionBaseTest {

    Activity activity;

    @Before
    public void setUp() throws Exception {
        IronSource.reset();
        activity = Bus.start(new VideoAdPlatformExtensionBase("is-key"));
    }

    @Test
    public void levelPlayRewardedAdShowsInASegment() throws Exception {
        // A segment needs both a name and custom_params; the params become the segment's custom
        // map.
        assertEquals("success", activity.processPlatformExtension("is_set_segment",
                "{\"segment_name\":\"whales\",\"custom_params\":{\"level\":\"12\"}}"));
        assertEquals("success", activity.processPlatformExtension("video_ad_setup", "user-7"));
        // The info payload carries the segment name set above along with country, ab and revenue
        // fields.
        String info = "video_ad_info {\"ad_type\":\"video\",\"ad_platform\":\"ironSource\",\"ad_source\":\"ironsource\","
                + "\"ad_format\":\"rewarded_video\",\"ad_unit_name\":\"Bidding\",\"ad_unit_id\":\"0\",\"value_micros\":12300,"
                + "\"currency\":\"USD\",\"country\":\"US\",\"ab\":\"A\",\"segment_name\":\"whales\",\"encrypted_cpm\":\"\"}";
        assertEquals(List.of(info, "video_ad_ready true"), Bus.awaitResponses(2));
        assertEquals("success", activity.processPlatformExtension("is_video_ad_ready", "Main"));

        Engine.calls.clear();
        assertEquals("success", activity.processPlatformExtension("show_video_ad2", "{\"placement\":\"Main\"}"));
        assertEquals(List.of("video_ad_event video_did_open",
                "video_ad_impression {\"ad_platform\":\"ironSource\",\"ad_source\":\"ironsource\",\"ad_format\":\"rewarded_video\","
                        + "\"ad_unit_name\":\"Bidding\",\"currency\":\"USD\",\"value_micros\":12300}",
                "video_ad_reward2 {\"placement\":\"Main\",\"adType\":\"video\",\"placementName\":\"Main\",\"rewardName\":\"Virtual Item\",\"rewardAmount\":1}",
                "video_ad_event video_did_close", "video_ad_ready false", info, "video_ad_ready true"), Bus.responses());
        assertEquals("whales", IronSource.segment.getSegmentName());
        assertEquals(Map.of("level", "12"), IronSource.segment.custom);
    }

    @Test
    public void aSecondSetupReportsEachImpressionOnce() throws Exception {
        activity.processPlatformExtension("video_ad_setup", "user-7");
        Bus.awaitResponses(2);
        // The second setup adds two more responses, four in total. Even so, the show below must
        // still produce exactly one impression message.
        activity.processPlatformExtension("video_ad_setup", "user-7");
        Bus.awaitResponses(4);
        Engine.calls.clear();
        assertEquals("success", activity.processPlatformExtension("show_video_ad2", "{\"placement\":\"Main\"}"));
        assertEquals(1, Bus.responses().stream().filter(r -> r.startsWith("video_ad_impression")).count());
    }

    @Test
    public void aSegmentWithoutParamsFails() throws Exception {
        // With no custom_params the command fails and no segment is stored.
        assertEquals("failed", activity.processPlatformExtension("is_set_segment", "{\"segment_name\":\"whales\"}"));
        assertNull(IronSource.segment);
    }
}
