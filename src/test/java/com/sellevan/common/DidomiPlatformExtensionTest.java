/*
 * Starts the Didomi extension on the Bus with an API key and notice id, then checks the Didomi
 * singleton's stored parameters, its readiness and how many times it showed the consent notice.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;

import com.jalsatix.Bus;

import io.didomi.sdk.Didomi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DidomiPlatformExtensionTest {

    @Before
    public void setUp() {
        // Resets the Didomi singleton so that a notice count or user choice left by an earlier
        // test cannot leak into this one.
        Didomi.reset();
    }

    @Test
    public void didomiStartsWithTheKeysAndShowsTheNotice() throws Exception {
        Bus.start(new DidomiPlatformExtension("didomi-key", "notice-1"));
        // Runs the work queued on the main looper during start; the checks below only hold after
        // it has run.
        ShadowLooper.idleMainLooper();
        Didomi didomi = Didomi.getInstance();
        assertEquals("didomi-key", didomi.parameters.apiKey);
        assertEquals("notice-1", didomi.parameters.noticeId);
        assertEquals(true, didomi.isReady());
        assertEquals(1, didomi.noticeShown);
    }

    @Test
    public void noNoticeOnceTheUserHasChosen() throws Exception {
        // A choice that is already recorded must stop the notice, so the count stays at 0.
        Didomi.getInstance().userChoiceMade = true;
        Bus.start(new DidomiPlatformExtension("didomi-key", "notice-1"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, Didomi.getInstance().noticeShown);
    }
}
