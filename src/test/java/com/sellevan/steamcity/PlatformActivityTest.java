/*
 * Five tests share one PlatformActivity, created by the first launch() and kept in a static
 * controller. Because they run in name order, each test starts from what the earlier ones left,
 * beginning with test a's GDPR acceptance. A local MRGSServer is started once for the class and
 * published through mrgs.server; it records requests by name so tests can wait for them.
 * Asynchronous effects are awaited by polling while the main looper is idled. Calls into the
 * engine are checked through Engine.calls.
 */
package com.sellevan.steamcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;

import com.DRATATIA.engine.Engine;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import games.my.mrgs.MRGService;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.internal.MRGSInitProvider;

import mrgsserver.MRGSServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/**
 * The launcher as Android starts it: the MRGS init provider with the application, then
 * PlatformActivity created, started and resumed, its extensions registered by its classes, MRGS
 * against the local server stand-in and the engine stand-in in place. MRGS is a process singleton,
 * so the tests run in name order on one start-up.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlatformActivityTest {

    /**
     * Static so the server and the activity outlive a single test method.
     */
    private static MRGSServer server;
    private static ActivityController<PlatformActivity> controller;

    @BeforeClass
    public static void startServer() {
        server = MRGSServer.start(0);
        // Set before the first launch(), so the SDK started there uses this server.
        System.setProperty("mrgs.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Polls done, idling the main looper between 20 ms sleeps, until it holds or timeoutMs passes.
     * It then asserts done once more, so a timeout fails the test while a success just at the
     * deadline still passes.
     */
    private static void await(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Only the first call attaches the init provider and sets up the activity; later calls return
     * the same instance.
     */
    private static PlatformActivity launch() {
        if (controller == null) {
            Application app = RuntimeEnvironment.getApplication();
            ProviderInfo info = new ProviderInfo();
            info.authority = "com.sellevan.steamcity.android.mrgsinitprovider";
            new MRGSInitProvider().attachInfo(app, info);
            controller = Robolectric.buildActivity(PlatformActivity.class).setup();
        }
        return controller.get();
    }

    /**
     * True when any recorded engine call with this name had exactly these arguments. Arrays.equals
     * compares them with equals, so 77L matches a Long 77 but not an Integer 77.
     */
    private static boolean engineGot(String name, Object... args) {
        for (Engine.Call call : Engine.calls(name))
            if (java.util.Arrays.equals(call.args, args))
                return true;
        return false;
    }

    @Test
    public void a_startUpAsksGdprAndOnAcceptanceStartsMrgsFirebaseAndAdId() throws Exception {
        PlatformActivity activity = launch();
        // Before acceptance the game still has to ask for GDPR, and MRGS is not yet initialized.
        assertTrue(activity.needShowGameGDPR());
        assertFalse(MRGService.getInstance().isInitialized());

        activity.gameGDPRAccepted();
        assertTrue(activity.isGDPRAccepted());
        assertTrue(MRGService.getInstance().isInitialized());
        assertEquals("mrgscoppa_birthday.html", MRGSCOPPA.getInstance().getParameters().getBirthdayFile());
        // The config request, the AppsFlyer key, Firebase collection and both ids arrive
        // asynchronously after acceptance, each with its own timeout.
        await(() -> !server.requests("config").isEmpty(), 20000);
        await(() -> CityConfig.apps_flyer_dev_key.equals(AppsFlyerLib.getInstance().devKey), 20000);
        await(() -> FirebaseAnalytics.getInstance(activity).collectionEnabled, 5000);
        // Both ids read "pending" until their lookups finish; the Firebase one then must not be
        // empty.
        await(() -> !"pending".equals(activity.getFirebaseAppInstanceId()) && !"pending".equals(activity.getAdId()), 10000);
        assertNotEquals("", activity.getFirebaseAppInstanceId());
        assertNull(activity.getAdId()); // no Play services on this device
    }

    @Test
    public void b_everyRegisteredExtensionAnswersItsTokens() throws Exception {
        PlatformActivity activity = launch();
        // Each token reaches a different registered extension, and their answers differ:
        // "success", "ready", "true", "failed" or a JSON status; a token that no extension knows
        // gives null.
        assertEquals("success", activity.processPlatformExtension("appsflyer_set_host", "example.test"));
        assertEquals("example.test", AppsFlyerLib.getInstance().host);
        assertEquals("success", activity.processPlatformExtension("appsflyer_log_event", "{\"event\":\"level\",\"params\":{\"n\":3}}"));
        assertEquals("{\"status\":\"failed\"}", activity.processPlatformExtension("PNGetToken", "")); // no Play services
        assertEquals("failed", activity.processPlatformExtension("GPSSendScores", "not json"));
        assertEquals("ready", activity.processPlatformExtension("iap_init", "key"));
        assertEquals("success", activity.processPlatformExtension("video_ad_setup", "user-1"));
        assertEquals("success", activity.processPlatformExtension("video_ad_setup_max", "user-1"));
        assertEquals("true", activity.processPlatformExtension("mrgs_open_hub", ""));
        assertNull(activity.processPlatformExtension("no_such_token", ""));
    }

    @Test
    public void c_engineCallsOfTheBaseActivitiesReachMrgsFirebaseAndTheEngine() throws Exception {
        PlatformActivity activity = launch();
        activity.loginMyStatUser("player-9", false);
        // Waits until the server has a userLogin request whose POST body contains the user id.
        await(() -> server.requests("userLogin").stream().anyMatch(r -> r.post.toString().contains("player-9")), 20000);

        server.setCountry("DE", "BE");
        // geoIpInfo returns true at once; the country set on the server then reaches the engine as
        // nativeAsyncResolve for request 77.
        assertTrue(activity.geoIpInfo(77L));
        await(() -> engineGot("nativeAsyncResolve", 77L, "DE"), 20000);

        assertFalse(activity.waitGDPR());
        activity.setCCPAStatus(false);
        assertFalse(activity.getCCPAStatus());

        activity.registerFirebaseUser("player-9");
        activity.sendFirebaseEvent("level_up", "{\"level\":4}");
        activity.updateFirebaseConsentByGoogle(true, false);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // Four consent entries show that the consent update has been applied before the user id,
        // the last event and the two consent values are read.
        await(() -> analytics.consent.size() == 4, 5000);
        assertEquals("player-9", analytics.userId);
        // Each recorded event is a name and a Bundle; the JSON {"level":4} has become an int extra
        // "level".
        assertEquals("level_up", analytics.events.get(analytics.events.size() - 1)[0]);
        assertEquals(4, ((Bundle) analytics.events.get(analytics.events.size() - 1)[1]).getInt("level"));
        assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, analytics.consent.get(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE));
        assertEquals(FirebaseAnalytics.ConsentStatus.GRANTED, analytics.consent.get(FirebaseAnalytics.ConsentType.AD_STORAGE));
    }

    @Test
    public void d_failedReviewFlowIsReportedToTheEngine() throws Exception {
        PlatformActivity activity = launch();
        // The call accepts the request at once; the failure comes later as onShowAppReviewFailed
        // carrying the same id, 55.
        assertTrue(activity.showAppReview(55L));
        await(() -> engineGot("onShowAppReviewFailed", 55L), 20000);
    }

    @Test
    public void e_anrHandlerCapturesAStalledMainThreadAndIsRemovedOnDestroy() throws Exception {
        PlatformActivity activity = launch();
        // a fresh watchdog: Robolectric empties the main looper between tests
        activity.uninstallANRHandler();
        activity.installANRHandler();
        Thread.sleep(6000); // the main looper is not run: the main thread does not answer
        // The watchdog reports the stall under the "BaseActivity" log tag, with "main thread
        // blocked" in the message.
        assertTrue(ShadowLog.getLogsForTag("BaseActivity").stream().anyMatch(l -> l.msg.contains("main thread blocked")));
        // Destroying the activity must end the watchdog; the 100 ms pause gives the ANRWatchdog
        // thread time to exit before the live threads are listed.
        controller.pause().stop().destroy();
        Thread.sleep(100);
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("ANRWatchdog")));
    }
}
