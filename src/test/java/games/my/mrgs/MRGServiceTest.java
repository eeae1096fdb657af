/*
 * Starts the MRGS core service once against a local MRGS server on a free port, then checks end to
 * end what reaches that server: the config load, both send-loop threads, run and exit requests
 * tied to activity lifecycle, metrics, geo-IP answers, install referrer tracking, server time,
 * handled exceptions and the resending of a refused request. The server's URL goes to the SDK
 * through the mrgs.server system property before any test runs. The init provider is attached
 * before each test, and each test calls startService first, which starts the service only while it
 * is not yet initialized. The await helper idles the Robolectric main looper while polling, so
 * work the SDK posts there gets to run.
 */
package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import games.my.mrgs.internal.MRGSInitProvider;
import games.my.mrgs.utils.optional.BiConsumer;

import mrgsserver.MRGSServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The MRGS core as the game starts it (MRGServiceParams.init, then MRGService.service), talking
 * to the local MRGS server stand-in. The service is a process singleton, so it is started once.
 */
@RunWith(RobolectricTestRunner.class)
public class MRGServiceTest {

    /**
     * Shared by every test in the class; started once before them and stopped after them.
     */
    private static MRGSServer server;

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the server pick a free port, so the URL has to be read back from it on the
        // next line.
        server = MRGSServer.start(0);
        // Must be set before the service starts, since every test waits for requests to arrive at
        // this server.
        System.setProperty("mrgs.server", server.url());
    }

    private static void await(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // Polls until done holds or timeoutMs passes, idling the main looper each round so
        // callbacks posted there can fire. The final assert fails the test on timeout; with
        // timeoutMs 20000 that is after roughly a thousand 20 ms rounds.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Waits until the server answered a request of the action whose parameters hold the text. */
    private static void awaitRequest(String action, String text) throws InterruptedException {
        await(() -> {
            // Passes on the first answered (status 200) request of that action whose post
            // parameters or body contain text; an empty text matches any answered request, as the
            // config waits use.
            for (MRGSServer.Request request : server.requests(action))
                if (request.status == 200 && (request.post + request.body).contains(text))
                    return true;
            return false;
        }, 20000);
    }

    /** Android creates the SDK's init provider with the application when the process starts. */
    @Before
    public void createInitProvider() {
        // Attaching the provider runs its onCreate with the application, as Android does when the
        // process starts.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.sellevan.steamcity.android.mrgsinitprovider";
        new MRGSInitProvider().attachInfo(app, info);
    }

    private void startService() throws InterruptedException {
        // The service is a process singleton, so only the first test to get here starts it and
        // waits for its config request; later calls return at once.
        if (!MRGService.getInstance().isInitialized()) {
            MRGServiceParams params = MRGServiceParams.init("1234", "secret-of-test", MRGSPlatform.ANDROID);
            MRGService.service(app, params, java.util.Collections.emptyList());
            awaitRequest("config", "");
        }
    }

    @Test
    public void serviceStartLoadsConfigAndStartsBothSendLoops() throws Exception {
        startService();
        assertTrue(MRGService.getInstance().isInitialized());
        awaitRequest("config", "");
        boolean legacy = false, rest = false;
        // The two send loops are found by thread name among all live threads, and both must exist.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            legacy |= thread.getName().equals("MRGSTransferManagerThread");
            rest |= thread.getName().equals("MRGSTransferManagerThreadV2");
        }
        assertTrue(legacy && rest);
    }

    @Test
    public void firstStartSendsApplicationRunAndLastStopApplicationExit() throws Exception {
        startService();
        // Counts are taken first because earlier tests may already have caused run and exit
        // requests.
        int runs = server.requests("applicationRun").size();
        int exits = server.requests("applicationExit").size();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        await(() -> server.requests("applicationRun").size() > runs, 20000);
        first.pause().stop();
        // One activity is still started, so during these 6 s no new exit request may be sent.
        Thread.sleep(6000);
        assertEquals(exits, server.requests("applicationExit").size());
        second.pause().stop();
        await(() -> server.requests("applicationExit").size() > exits, 20000);
        // Two activities starting give exactly one new applicationRun: it follows the first start,
        // not each start.
        assertEquals(runs + 1, server.requests("applicationRun").size());
        // the game comes back to the foreground, so the other jobs' requests are sent
        Robolectric.buildActivity(Activity.class).setup();
    }

    @Test
    public void metricReachesTheServer() throws Exception {
        startService();
        // Five metrics share the id 4242 and differ only in the last value; the wait passes once
        // any answered metrics request carries 4242.
        for (int i = 0; i < 5; i++) {
            MRGSMetrics.addMetric(4242, 7, 1, i);
        }
        awaitRequest("metrics", "4242");
    }

    @Test
    public void geoIpAnswersTheServersCountryOrTheError() throws Exception {
        startService();
        AtomicReference<Object[]> answer = new AtomicReference<>();
        BiConsumer<MRGSGeoIpInfo, MRGSError> callback = (info, error) -> answer.set(new Object[]{info, error});
        // While the server is down, the callback must get a null info and a non-null error; this
        // wait allows 40 s instead of 20.
        server.setDown(true);
        MRGSDevice.getInstance().getGeoIpInfo(callback);
        await(() -> answer.get() != null, 40000);
        assertNull(answer.get()[0]);
        assertNotNull(answer.get()[1]);

        server.setDown(false);
        // The test expects the country answered to be the first of the two codes given to
        // setCountry.
        server.setCountry("DE", "BE");
        // Cleared so the next wait sees only the second answer.
        answer.set(null);
        MRGSDevice.getInstance().getGeoIpInfo(callback);
        await(() -> answer.get() != null, 20000);
        assertEquals("DE", ((MRGSGeoIpInfo) answer.get()[0]).getCountry());
    }

    @Test
    public void installReferrerIsStoredAndTracked() throws Exception {
        startService();
        // The install broadcast a store sends, limited to this app's package; the test passes once
        // an answered Tracking request contains the utm_source value.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
        referrer.putExtra("referrer", "utm_source=store&utm_medium=cpc");
        app.sendBroadcast(referrer);
        awaitRequest("Tracking", "store");
    }

    @Test
    public void serverTimeIsKeptWhenTheServerClockMatchesTheDevice() throws Exception {
        startService();
        // The handled exception makes the service send a request; afterwards getServerTime, in
        // seconds, must come within 5 of System.currentTimeMillis()/1000, so 1000 against 1004
        // passes and 1000 against 1006 does not.
        MRGSCrashReports.sendHandleException("time-of-test", "reason-of-test");
        awaitRequest("HandleException", "time-of-test");
        await(() -> Math.abs(MRGService.getInstance().getServerTime() - System.currentTimeMillis() / 1000) <= 5, 10000);
    }

    @Test
    public void handledExceptionIsSent() throws Exception {
        startService();
        MRGSCrashReports.sendHandleException("boom-in-test", "reason-of-test");
        awaitRequest("HandleException", "boom-in-test");
    }

    @Test
    public void failedRequestStaysBufferedUntilTheServerAnswers() throws Exception {
        startService();
        // While down the server answers 503: after 7 s a refused userLogin with the id must be
        // recorded, and once the server is up the same login must arrive answered with 200, so the
        // request was kept and sent again.
        server.setDown(true);
        MRGSUsers.getInstance().setUserId("buffered-user");
        Thread.sleep(7000);
        assertTrue(server.requests("userLogin").stream().anyMatch(r -> r.status == 503 && r.post.toString().contains("buffered-user")));
        server.setDown(false);
        await(() -> {
            for (MRGSServer.Request request : server.requests("userLogin"))
                if (request.status == 200 && String.valueOf(request.post).contains("buffered-user"))
                    return true;
            return false;
        }, 20000);
    }
}
