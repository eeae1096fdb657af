/*
 * Starts MRGS with AppsFlyer params whose metric forwarding is on, against a local MRGS server
 * that treats chosen orders as paid. The tests then check what reached AppsFlyerLib through its
 * recorded fields: init keys, launches, events, host, customer id, ad revenue and additional data.
 * PaidServer, built by MRGSServer.start through its constructor reference, answers receipt checks
 * so that a purchase is forwarded only when its order is marked paid, and only on its first check.
 * Before each test the service is started once per sandbox. event and purchase search the recorded
 * events newest first under the list's lock, and await idles the main looper while polling, with a
 * 20 s limit.
 */
package games.my.mrgs.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.jalsatix.Activity;
import com.sellevan.common.MRGSHubPlatformExtension;
import com.sellevan.steamcity.CityConfig;
import com.sellevan.steamcity.PlatformActivity;
import com.sun.net.httpserver.HttpServer;

import games.my.mrgs.AnalyticsParams;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGSPurchaseEvent;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSInitProvider;

import mrgsserver.MRGSServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/**
 * MRGS started as MRGSActivity starts it (AppsFlyer params with metric forwarding, no MyGames
 * settings), against the local MRGS server stand-in and the AppsFlyer stand-in. The extra
 * instrumented package gives this class its own Robolectric sandbox, so the MRGS singleton starts
 * here with these params whatever ran before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.DRATATIA", "sandbox.appsflyer"})
public class AppsFlyerTest {

    /**
     * The MRGS servers as they answer paid purchases: the receipts of the orders in paid are valid
     * (status 0), the first check of each its first validation; any other is refused.
     */
    static final class PaidServer extends MRGSServer {
        /**
         * Orders a test marks as paid; concurrent sets because tests write them while the server's
         * request handling reads them.
         */
        final Set<String> paid = ConcurrentHashMap.newKeySet();
        /**
         * Orders checked at least once; add returns true only on an order's first check, which
         * becomes isFirstClientValidation.
         */
        final Set<String> checked = ConcurrentHashMap.newKeySet();

        PaidServer(HttpServer server, ExecutorService executor) {
            super(server, executor);
        }

        @Override
        protected void checkReceipt(Map<String, String> post, Map<String, Object> reply) {
            String order = post.get("transactionIdentifier");
            // Orders not marked paid fall through to the base server's receipt check.
            if (!paid.contains(order)) {
                super.checkReceipt(post, reply);
                return;
            }
            reply.put("status", 0);
            // For GPA.7 the first check answers true and records the order; every later check
            // answers false.
            reply.put("isFirstClientValidation", checked.add(order));
        }
    }

    static PaidServer server;

    final Application app = RuntimeEnvironment.getApplication();
    final AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();

    @BeforeClass
    public static void startServer() {
        // The constructor reference lets start build a PaidServer on a free port instead of the
        // base server.
        server = MRGSServer.start(0, PaidServer::new);
        System.setProperty("mrgs.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Unlike a plain timeout check after the loop, this fails inside the loop with "timed out"
        // once the fixed 20 s pass.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The values of the last event of that name the stand-in was given, or null. */
    Map<?, ?> event(String name) {
        return purchase(name, null);
    }

    /** The values of the last event of that name (and product, when given), or null. */
    Map<?, ?> purchase(String name, String product) {
        // Holding the list's lock keeps it from changing in the middle of the scan.
        synchronized (appsFlyer.events) {
            // Scans from the end so the newest match wins; each entry holds the event name at 0
            // and its value map at 1.
            for (int i = appsFlyer.events.size() - 1; i >= 0; i--) {
                Map<?, ?> values = (Map<?, ?>) appsFlyer.events.get(i)[1];
                if (appsFlyer.events.get(i)[0].equals(name) && (product == null || product.equals(values.get("af_content_id"))))
                    return values;
            }
        }
        return null;
    }

    @Before
    public void startMRGService() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.sellevan.steamcity.android.mrgsinitprovider";
        new MRGSInitProvider().attachInfo(app, info);
        // Only the first test in this sandbox starts the service; later tests reuse it with the
        // same params.
        if (!MRGService.getInstance().isInitialized()) {
            ArrayList<AnalyticsParams> analyticsParams = new ArrayList<>();
            MRGSAppsFlyerParams afParams = MRGSAppsFlyerParams.init("af-dev-key");
            // The metric test relies on this: without forwarding, an added metric would not become
            // an AppsFlyer event.
            afParams.setForwardMetricsEnabled(true);
            analyticsParams.add(afParams);
            MRGService.service(app, MRGServiceParams.init("1234", "secret-of-test", MRGSPlatform.ANDROID), analyticsParams);
            await(() -> !server.requests("config").isEmpty());
        }
    }

    @Test
    public void analyticsModuleStartsAppsFlyerAndForwardsMetricsPurchasesAndEvents() throws Exception {
        // The dev key from the params must be the first key AppsFlyer was initialized with.
        assertEquals("af-dev-key", appsFlyer.initKeys.get(0));
        // Starting an activity is what the wait below expects to raise launches above zero.
        Robolectric.buildActivity(android.app.Activity.class).setup();
        await(() -> appsFlyer.launches > 0);

        MRGSMetrics.addMetric(7001, 3, 12, 5);
        await(() -> event("7001") != null);
        // addMetric(7001, 3, 12, 5) arrives as event "7001" with value "3" and af_level "12", both
        // as strings.
        assertEquals("3", event("7001").get("value"));
        assertEquals("12", event("7001").get("af_level"));

        // Marked paid before the purchase so its receipt check answers status 0 on a first
        // validation.
        server.paid.add("GPA.7");
        MRGSMetrics.addPurchase(new MRGSPurchaseEvent.GooglePurchaseEvent(
                "{\"productId\":\"gems_100\",\"price_amount_micros\":1990000,\"price_currency_code\":\"EUR\",\"type\":\"inapp\"}",
                "{\"orderId\":\"GPA.7\",\"productId\":\"gems_100\",\"purchaseToken\":\"tok\",\"quantity\":1}",
                "c2lnbmF0dXJl"));
        await(() -> purchase("af_purchase", "gems_100") != null);
        // 1990000 price micros divided by 1000000 gives the 1.99 revenue; the currency code is set
        // on AppsFlyer apart from the event.
        assertEquals(1.99, purchase("af_purchase", "gems_100").get("af_revenue"));
        assertEquals("EUR", appsFlyer.currencyCode);

        MRGSAnalytics.getInstance().getAppsFlyer().sendEvent("level_up", "{\"level\":4}");
        await(() -> event("level_up") != null);
        // The JSON number 4 must arrive as the Integer 4 in the event map.
        assertEquals(4, event("level_up").get("level"));
    }

    @Test
    public void appsFlyerExtensionTokensReachAppsFlyer() throws Exception {
        // the launcher's class registers the extension with the game's dev key, after MRGSActivity's own handler
        Activity activity = Robolectric.buildActivity(PlatformActivity.class).setup().get();
        // set_host answers "success" and passes the host to AppsFlyer.
        assertEquals("success", activity.processPlatformExtension("appsflyer_set_host", "af.example"));
        assertEquals("af.example", appsFlyer.host);

        // appsflyer_init answers null and re-initializes with the game's configured key without
        // launching; the customer-id call that follows launches exactly once.
        int launches = appsFlyer.launches;
        assertNull(activity.processPlatformExtension("appsflyer_init", ""));
        assertEquals(CityConfig.apps_flyer_dev_key, appsFlyer.initKeys.get(appsFlyer.initKeys.size() - 1));
        assertEquals(launches, appsFlyer.launches);
        activity.processPlatformExtension("appsflyer_set_customer_id_and_log_session", "u7");
        assertEquals("u7", appsFlyer.customerUserId);
        assertEquals(launches + 1, appsFlyer.launches);

        // The ad_platform name maps to the IRONSOURCE mediation network, value to the revenue, and
        // ad_place to the placement entry of the extra map.
        activity.processPlatformExtension("appsflyer_log_ad_revenue",
                "{\"params\":{\"ad_platform\":\"IronSource\",\"ad_source\":\"pangle\",\"currency\":\"USD\",\"value\":0.0042,\"ad_place\":\"shop\"}}");
        Object[] revenue = appsFlyer.adRevenues.get(appsFlyer.adRevenues.size() - 1);
        assertEquals(MediationNetwork.IRONSOURCE, ((AFAdRevenueData) revenue[0]).mediationNetwork);
        assertEquals(0.0042, ((AFAdRevenueData) revenue[0]).revenue, 0);
        assertEquals("shop", ((Map<?, ?>) revenue[1]).get("placement"));
    }

    @Test
    public void aNewUserReachesAppsFlyerAsLoginEventAndAdditionalData() throws Exception {
        await(() -> appsFlyer.additionalData != null);
        games.my.mrgs.MRGSUsers.getInstance().setUserId("player-17");
        await(() -> event("mrgs_user_login") != null);
        assertEquals("player-17", event("mrgs_user_login").get("mrgs_user_id"));
        await(() -> "player-17".equals(appsFlyer.additionalData.get("mrgs_user_id")));
    }

    @Test
    public void hubTokenWithoutMyGamesSettingsOnlyAnswers() throws Exception {
        // The hub extension is registered before the activity is built so that the activity can
        // handle the token.
        Activity.registerPlatformExtension(new MRGSHubPlatformExtension());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared so any activity found afterwards could only have been started by this call.
        shadowOf(app).clearNextStartedActivities();
        assertEquals("true", activity.processPlatformExtension("mrgs_open_hub", ""));
        shadowOf(Looper.getMainLooper()).idle();
        // Without hub settings the token answers "true" but starts no activity and sends no hub
        // request.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(server.requests("mygamesHub").isEmpty());
    }

    @Test
    public void aPurchaseCheckedAgainIsNotForwardedTwice() throws Exception {
        MRGSPurchaseEvent purchase = new MRGSPurchaseEvent.GooglePurchaseEvent(
                "{\"productId\":\"coins_5\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\",\"type\":\"inapp\"}",
                "{\"orderId\":\"GPA.repeat\",\"productId\":\"coins_5\",\"purchaseToken\":\"t\",\"quantity\":1}",
                "c2ln");
        // Marked paid so the first check forwards exactly one af_purchase.
        server.paid.add("GPA.repeat");
        MRGSMetrics.addPurchase(purchase);
        await(() -> purchase("af_purchase", "coins_5") != null);
        // The second add must trigger a new receipt check, which PaidServer answers as not first;
        // the half second and the looper idle give any forwarding time to land before the count.
        int checks = server.requests("BankCheckReceipt").size();
        MRGSMetrics.addPurchase(purchase);
        await(() -> server.requests("BankCheckReceipt").size() > checks);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        long forwarded;
        synchronized (appsFlyer.events) {
            forwarded = appsFlyer.events.stream()
                    .filter(e -> e[0].equals("af_purchase") && "coins_5".equals(((Map<?, ?>) e[1]).get("af_content_id")))
                    .count();
        }
        // Two checks of GPA.repeat must still give one forwarded event.
        assertEquals(1, forwarded);
    }

    @Test
    public void aRefusedReceiptIsNotForwarded() throws Exception {
        // GPA.unpaid is never marked paid, so its check goes to the base server.
        MRGSMetrics.addPurchase(new MRGSPurchaseEvent.GooglePurchaseEvent(
                "{\"productId\":\"gems_500\",\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\",\"type\":\"inapp\"}",
                "{\"orderId\":\"GPA.unpaid\",\"productId\":\"gems_500\",\"purchaseToken\":\"tok\",\"quantity\":1}",
                "c2lnbmF0dXJl"));
        await(() -> server.requests("BankCheckReceipt").stream()
                .anyMatch(r -> "GPA.unpaid".equals(r.post.get("transactionIdentifier"))));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // After the check and a settling pause, no af_purchase may exist for the refused product.
        assertNull(purchase("af_purchase", "gems_500"));
    }
}
