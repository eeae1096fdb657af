/*
 * Exercises MRGSGDPR and its CCPA part through the public API, on a new singleton per test with
 * advertising and onlyEU off. Answers arrive through callbacks and are collected in lists. The
 * tests also check the agreed version, the delegate, and the privacy fields the ad libraries and
 * default shared preferences end up holding. The agreement dialog is driven by reading the WebView
 * shadow's page and calling its client's shouldOverrideUrlLoading as a form submission. Delivery
 * of the agreement is checked by polling the requests MRGSServer records once the MRGS service has
 * started.
 */
package games.my.mrgs.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.ironsource.mediationsdk.IronSource;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.ccpa.CcpaController;
import games.my.mrgs.gdpr.internal.GdprDialogFragment;
import games.my.mrgs.gdpr.internal.ui.web.MRGSWebViewActivity;
import games.my.mrgs.internal.IntegrationModule;
import games.my.mrgs.internal.MRGSInitProvider;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.config.GameConfig;

import mrgsserver.MRGSServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * MRGS GDPR and CCPA as MRGSActivity uses them (steamcity: onlyEU false, no advertising), with the
 * local MRGS server stand-in behind the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class MRGSGDPRTest {

    /**
     * One server for the whole class; its request log accumulates across tests.
     */
    private static MRGSServer server;

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private MRGSGDPR gdpr;

    @BeforeClass
    public static void startServer() {
        server = MRGSServer.start(0);
        System.setProperty("mrgs.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Same polling as in the COPPA test but with a caller-chosen timeout: 20 ms of main-looper
     * time and 20 ms of real sleep per round, with a final assert on timeout.
     */
    static void await(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A new process: the init provider runs with the application, the SDK singletons are new. */
    @Before
    public void newProcess() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.sellevan.steamcity.android.mrgsinitprovider";
        new MRGSInitProvider().attachInfo(app, info);
        // MRGSGDPR and CcpaController are reset per test, but MRGService is not, so a started
        // service carries over between tests.
        MRGSGDPR.instance = null;
        CcpaController.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        gdpr = MRGSGDPR.getInstance();
        // Every test starts from these two settings, applied before any other call on the
        // instance.
        gdpr.withAdvertising(false);
        gdpr.onlyEU(false);
    }

    @Test
    public void gdprIsShownUntilTheCurrentVersionIsAcceptedAndTheAgreementReachesTheServer() throws Exception {
        List<Boolean> answers = new ArrayList<>();
        gdpr.shouldShowGDPR(activity, "1234", false, answers::add);
        gdpr.setUserHasAcceptedAgreement(activity, false, true, "1234");
        gdpr.shouldShowGDPR(activity, "1234", false, answers::add);
        // Before acceptance the answer is true, after it false, giving the list [true, false].
        assertEquals(Arrays.asList(true, false), answers);
        assertEquals(1591736400, gdpr.getAgreedVersion(activity));

        startService();
        // Looks through all recorded mrgsgdpr requests for one carrying appId 1234 and the agreed
        // version as the decimal string "1591736400".
        await(() -> {
            for (MRGSServer.Request request : server.requests("mrgsgdpr"))
                if ("1234".equals(request.post.get("appId")) && "1591736400".equals(request.post.get("version")))
                    return true;
            return false;
        }, 20000);
    }

    @Test
    public void anIrishPlayerFallsUnderGdprByTheLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The locale is swapped and restored in finally, because the default locale is JVM-wide
        // and would leak into later tests.
        Locale.setDefault(new Locale("en", "IE"));
        try {
            List<Boolean> answers = new ArrayList<>();
            gdpr.checkIfUserGetsUnderGDPR(activity, "1234", answers::add);
            // The answer comes back asynchronously, hence the await rather than an immediate
            // check.
            await(() -> !answers.isEmpty(), 20000);
            assertEquals(List.of(true), answers);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The game starts MRGS once the agreement is settled; its modules then join this process's GDPR. */
    private void startService() {
        // The guard matters because newProcess never resets MRGService, so only the first call per
        // JVM initializes it and later calls reuse that service.
        if (!MRGService.getInstance().isInitialized()) {
            MRGService.service(app, MRGServiceParams.init("1234", "secret-of-test", MRGSPlatform.ANDROID), new ArrayList<>());
        }
        MRGServiceImpl service = (MRGServiceImpl) MRGService.getInstance();
        // The GDPR module is initialized again on every call so that it attaches to the MRGSGDPR
        // instance newProcess just created.
        for (IntegrationModule module : service.moduleRegistry.modules)
            if (module.getName().equals("MRGSGDPRModule"))
                module.initialize(service, null, new HashMap<>(), new HashMap<>());
    }

    @Test
    public void aNewerAgreementVersionInTheGameConfigAsksAgain() throws Exception {
        startService();
        gdpr.setUserHasAcceptedAgreement(activity, false, true, "1234");
        List<Boolean> answers = new ArrayList<>();
        gdpr.shouldShowGDPR(activity, "1234", false, answers::add);

        ((MRGServiceImpl) MRGService.getInstance()).onConfigLoaded(new GameConfig(new JSONObject().put("gdprVersion", 1700000000)));
        gdpr.shouldShowGDPR(activity, "1234", false, answers::add);
        assertEquals(Arrays.asList(false, true), answers);
    }

    @Test
    public void agreementDialogShowsTheLocalisedPageAndReportsAcceptanceToTheDelegate() throws Exception {
        List<Boolean> accepted = new ArrayList<>();
        // Errors are recorded as null, so a failed display shows up as [null] instead of an empty
        // list.
        gdpr.setDelegate(new MRGSGDPR.MRGSGDPRDelegate() {
            @Override
            public void userHasAcceptedGDPR(boolean advertising) {
                accepted.add(advertising);
            }

            @Override
            public void errorShowingAgreement() {
                accepted.add(null);
            }
        });
        gdpr.showDefaultAgreementAtActivity(activity, "1234");
        // Idling lets the fragment transaction commit so the dialog is showing before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        GdprDialogFragment dialog = (GdprDialogFragment) activity.getFragmentManager().findFragmentByTag("MRGSGDPR");
        assertTrue(dialog.getDialog().isShowing());
        String page = shadowOf(dialog.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<h2>Before you start</h2>"));
        // The terms link must carry the locale's language and the app id passed to
        // showDefaultAgreementAtActivity.
        assertTrue(page.contains("terms.php?lang=en&appId=1234"));

        // the page's form submits to about:blank with the ticked boxes
        shadowOf(dialog.webView).getWebViewClient().shouldOverrideUrlLoading(dialog.webView, "about:blank?checkboxAgree=on");
        await(() -> !accepted.isEmpty(), 2000);
        // One call with advertising false: the submission held only checkboxAgree, and the
        // instance has advertising off.
        assertEquals(Arrays.asList(false), accepted);
        assertEquals(1591736400, gdpr.getAgreedVersion(activity));
    }

    @Test
    public void ccpaChoiceIsKeptAndHandedToThePresentAdLibrariesOnTheNextStart() {
        // With no saved choice the preference is 0 and the CCPA button is hidden; setting 1 turns
        // the button on.
        assertEquals(0, gdpr.getCurrentCCPAUserPreference(activity));
        assertFalse(gdpr.shouldShowCCPAButton(activity));

        gdpr.setUserChangedCCPAPreferences(activity, 1);
        assertEquals(1, gdpr.getCurrentCCPAUserPreference(activity));
        assertTrue(gdpr.shouldShowCCPAButton(activity));

        // Dropping the controller stands for a new start: the next call builds it again from the
        // saved preference and hands it to IronSource, AppLovin and the IAB US privacy string.
        CcpaController.instance = null;
        gdpr.getCurrentCCPAUserPreference(activity);
        assertEquals("true", IronSource.metaData.get("do_not_sell"));
        assertEquals(Boolean.TRUE, AppLovinPrivacySettings.doNotSell);
        assertEquals("1YY-", PreferenceManager.getDefaultSharedPreferences(activity).getString("IABUSPrivacy_String", null));

        // Going back to 0 and restarting flips both ad-library flags to false.
        gdpr.setUserChangedCCPAPreferences(activity, 0);
        CcpaController.instance = null;
        gdpr.getCurrentCCPAUserPreference(activity);
        assertEquals("false", IronSource.metaData.get("do_not_sell"));
        assertEquals(Boolean.FALSE, AppLovinPrivacySettings.doNotSell);
    }

    @Test
    public void externalLinkOpensTheMrgsWebViewActivityOnTheLink() {
        gdpr.openLinkInWebView(activity, "Terms", "https://portal.example/pub/terms.php?lang=en");
        // Robolectric records the started intent instead of launching it, so the target class can
        // be checked.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MRGSWebViewActivity.class.getName(), intent.getComponent().getClassName());

        // Building the activity from that same intent shows that the title and link travel through
        // the intent extras.
        MRGSWebViewActivity web = Robolectric.buildActivity(MRGSWebViewActivity.class, intent).setup().get();
        assertEquals("Terms", web.getTitle().toString());
        assertEquals("https://portal.example/pub/terms.php?lang=en", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void webViewActivityWithoutUrlCloses() {
        // An intent without a link makes the activity finish during setup.
        MRGSWebViewActivity web = Robolectric.buildActivity(MRGSWebViewActivity.class,
                new Intent(app, MRGSWebViewActivity.class)).setup().get();
        assertTrue(web.isFinishing());
    }
}
