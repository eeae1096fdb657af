/*
 * Drives the piligrim advert extension through the activity's processPlatformExtension commands,
 * against an MRGS server started once for the class. Before each test, the recorded engine calls
 * are cleared, the MRGS init provider is attached, and the MRGS service is started only if an
 * earlier test has not started it. Each test then builds an activity, runs piligrim_setup and
 * waits for the piligrim_ready reply. Showing finds the advert fragment by its controller's simple
 * class name, closes it and waits for a piligrim_reward reply that echoes the show argument. Tests
 * run in name order, and a test that switches the campaign kind sets it back to static at its end.
 */
package com.sellevan.common;

import static com.sellevan.common.ShowcasePlatformExtensionTest.await;
import static com.sellevan.common.ShowcasePlatformExtensionTest.replied;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.view.View;

import com.DRATATIA.engine.Engine;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.advertising.internal.BackgroundAdsFragment;
import games.my.mrgs.advertising.internal.HtmlAdvertDialog;
import games.my.mrgs.advertising.internal.PlayableAdsFragment;
import games.my.mrgs.advertising.internal.controllers.PlayableAdsController;
import games.my.mrgs.advertising.internal.controllers.StaticAdsController;
import games.my.mrgs.advertising.internal.controllers.VideoAdsController;
import games.my.mrgs.internal.MRGSInitProvider;

import mrgsserver.MRGSServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The MRGS advert ("piligrim") as SteamCityBaseActivity joins it: PiligrimPlatformExtension
 * registered on the engine's activity, the MRGS service started against the local MRGS server
 * stand-in, the advert shown as a dialog over that activity.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PiligrimPlatformExtensionTest {

    /**
     * One server is shared by all tests: startServer starts it before the first test and
     * stopServer stops it after the last.
     */
    private static MRGSServer server;

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        server = MRGSServer.start(0);
        // Publishes the server URL as the mrgs.server system property before any MRGS work starts.
        System.setProperty("mrgs.server", server.url());
        // Registered once for the class, before any activity is built.
        com.jalsatix.Activity.registerPlatformExtension(new PiligrimPlatformExtension());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startMrgs() {
        // Clears the recorded engine calls so that replied() only matches replies from this test.
        Engine.reset();
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.sellevan.steamcity.android.mrgsinitprovider";
        // Attaches the init provider under the app's provider authority, as Android does when it
        // creates the application.
        new MRGSInitProvider().attachInfo(app, info);
        // The MRGS service lives for the whole process, so only the first test to reach this point
        // starts it.
        if (!MRGService.getInstance().isInitialized()) {
            MRGService.service(app, MRGServiceParams.init("1234", "secret-of-test", MRGSPlatform.ANDROID),
                    java.util.Collections.emptyList());
        }
    }

    /**
     * BooleanSupplier cannot throw checked exceptions, so a failing command is rethrown as an
     * AssertionError and the await lambdas can call this.
     */
    private static boolean ready(com.jalsatix.Activity game) {
        try {
            return "success".equals(game.processPlatformExtension("is_piligrim_ready", ""));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void a_setupLoadsTheImageAdvertShowOpensItClosingRewards() throws Exception {
        ActivityController<com.jalsatix.Activity> game = Robolectric.buildActivity(com.jalsatix.Activity.class).setup();
        assertEquals("success", game.get().processPlatformExtension("piligrim_setup", ""));
        await(() -> replied("piligrim_ready", "true"), 30000);
        // A successful setup leaves the downloaded advert files under the cache directory
        // piligrim/201.
        assertTrue(new File(app.getCacheDir(), "piligrim/201").list().length > 0);
        assertEquals("success", game.get().processPlatformExtension("is_piligrim_ready", ""));

        assertEquals("success", game.get().processPlatformExtension("show_piligrim", "{\"place\":\"shop\"}"));
        // The advert is shown asynchronously, so the test polls until the fragment is attached
        // under the StaticAdsController tag.
        await(() -> game.get().getFragmentManager().findFragmentByTag(StaticAdsController.class.getSimpleName()) != null, 10000);
        HtmlAdvertDialog advert = (HtmlAdvertDialog) game.get().getFragmentManager()
                .findFragmentByTag(StaticAdsController.class.getSimpleName());
        await(() -> advert.closeButton.getVisibility() == View.VISIBLE, 10000);
        assertNotNull(advert.image.getDrawable());
        // Showing the advert also reports the impression to the server as an iuas_show_campaign
        // request.
        assertNotNull(server.awaitRequest("iuas_show_campaign", 10000));

        // Clears the replies from the first load, so the later piligrim_ready "true" can only
        // match a new load that started after closing.
        Engine.reset();
        advert.closeButton.performClick();
        await(() -> replied("piligrim_reward", "{\"place\":\"shop\"}"), 10000);
        // Either state means the dialog has been dismissed: it is still being removed, or it is
        // already detached.
        assertTrue(advert.isRemoving() || !advert.isAdded());
        // the next advert is loaded at once
        await(() -> replied("piligrim_ready", "true"), 30000);
    }

    @Test
    public void c_aVideoAdvertClosesAfterItsCountdownAndRewards() throws Exception {
        server.setAdvertCampaign("video");
        ActivityController<com.jalsatix.Activity> game = Robolectric.buildActivity(com.jalsatix.Activity.class).setup();
        game.get().processPlatformExtension("piligrim_setup", "");
        await(() -> ready(game.get()), 30000);
        // The video file is downloaded into the campaign's cache folder before the extension
        // reports ready.
        assertTrue(new File(app.getCacheDir(), "piligrim/201/advert201.mp4").exists());

        assertEquals("success", game.get().processPlatformExtension("show_piligrim", "{\"place\":\"video\"}"));
        await(() -> game.get().getFragmentManager().findFragmentByTag(VideoAdsController.class.getSimpleName()) != null, 10000);
        BackgroundAdsFragment advert = (BackgroundAdsFragment) game.get().getFragmentManager()
                .findFragmentByTag(VideoAdsController.class.getSimpleName());
        // The close button is pressed only once the video controller has finished its countdown.
        await(() -> advert.controller.finished, 10000);
        advert.closeButton.performClick();
        await(() -> replied("piligrim_reward", "{\"place\":\"video\"}"), 10000);
        server.setAdvertCampaign("static");
    }

    @Test
    public void d_aPlayableAdvertShowsItsPageAndClosesWithReward() throws Exception {
        server.setAdvertCampaign("playable");
        ActivityController<com.jalsatix.Activity> game = Robolectric.buildActivity(com.jalsatix.Activity.class).setup();
        game.get().processPlatformExtension("piligrim_setup", "");
        await(() -> ready(game.get()), 30000);

        assertEquals("success", game.get().processPlatformExtension("show_piligrim", "{\"place\":\"html\"}"));
        await(() -> game.get().getFragmentManager().findFragmentByTag(PlayableAdsController.class.getSimpleName()) != null, 10000);
        PlayableAdsFragment advert = (PlayableAdsFragment) game.get().getFragmentManager()
                .findFragmentByTag(PlayableAdsController.class.getSimpleName());
        // The playable advert loads the index.html page that was cached for campaign 201.
        String page = shadowOf(advert.webView).getLastLoadedUrl();
        assertTrue(page.endsWith("piligrim/201/index.html"));
        // The WebView does not load pages in this environment, so the test calls onPageFinished
        // itself to move the controller on.
        shadowOf(advert.webView).getWebViewClient().onPageFinished(advert.webView, page); // the WebView's part
        await(() -> advert.controller.finished, 10000);
        advert.closeButton.performClick();
        await(() -> replied("piligrim_reward", "{\"place\":\"html\"}"), 10000);
        server.setAdvertCampaign("static");
    }

    @Test
    public void b_withNoCampaignTheAdvertIsNotReady() throws Exception {
        // With no campaign, setup still returns success but replies piligrim_ready "false".
        server.setAdvertCampaign(null);
        ActivityController<com.jalsatix.Activity> game = Robolectric.buildActivity(com.jalsatix.Activity.class).setup();
        assertEquals("success", game.get().processPlatformExtension("piligrim_setup", ""));
        await(() -> replied("piligrim_ready", "false"), 30000);
        // A null result is the command's failure answer: the advert is not ready, and show refuses
        // to run.
        assertNull(game.get().processPlatformExtension("is_piligrim_ready", ""));
        assertNull(game.get().processPlatformExtension("show_piligrim", "{}"));
        // Restores the static campaign so that later tests see the default kind.
        server.setAdvertCampaign("static");
    }
}
