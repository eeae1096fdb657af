/*
 * Drives the COPPA flow end to end under Robolectric, with no real page rendering. Each test
 * resets the SDK singletons and page files and then opens the flow. It moves through pages by
 * calling the dialog WebView's client directly with about:blank URLs whose query carries the
 * page's answer. Page content is read from the shadow's last loadDataWithBaseURL data, server
 * effects from the requests MRGSServer records, and the flow's outcome from the results list the
 * show callback fills. The server starts once per class with country US/NY, and its URL is
 * published as the mrgs.server system property.
 */
package games.my.mrgs.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.MRGSCOPPAShowResult;
import games.my.mrgs.coppa.internal.ui.CoppaDialogFragment;
import games.my.mrgs.gdpr.internal.CountryFetcher;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The MRGS COPPA flow with the page files PlatformActivity sets, for a player in the US, the
 * e-mail requests going to the local MRGS server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MRGSCOPPATest {

    /**
     * Shared by every test in the class, so its request log keeps growing; tests therefore take
     * the last request or compare counts rather than assume an empty log.
     */
    private static MRGSServer server;

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    /**
     * Each entry is either the MRGSError the callback received or the result's reason; an empty
     * list means the flow has not finished.
     */
    private final List<Object> results = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = MRGSServer.start(0);
        server.setCountry("US", "NY");
        System.setProperty("mrgs.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Polls for up to 20 s. Each round runs 20 ms of main-looper time so work posted to the UI
     * thread executes, then sleeps 20 ms of real time so other threads can progress.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Re-checks the condition so a timeout fails the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    /** A new process whose activity set the COPPA page files (PlatformActivity.setupCOPPAParams). */
    @Before
    public void newProcess() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.sellevan.steamcity.android.mrgsinitprovider";
        new MRGSInitProvider().attachInfo(app, info);
        // Clearing the singletons and the cached country makes each test start as a new process
        // would, with no instance or country kept from an earlier test.
        MRGSGDPR.instance = null;
        MRGSCOPPA.instance = null;
        CountryFetcher.instance.country = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MRGSCOPPA.getInstance().getParameters().setBirthdayFile("mrgscoppa_birthday.html");
        MRGSCOPPA.getInstance().getParameters().setEmailFile("mrgscoppa_email.html");
        MRGSCOPPA.getInstance().getParameters().setCheckFile("mrgscoppa_check.html");
        MRGSCOPPA.getInstance().getParameters().setRestrictFile("mrgscoppa_restrict.html");
        MRGSCOPPA.getInstance().setUp("1234", "secret-of-test");
    }

    /** The flow starts (MRGSGDPR does so before its agreement) and shows the birthday page. */
    private void show() throws InterruptedException {
        // The callback records the error when there is one, otherwise the reason, so
        // results.get(0) may hold an MRGSError.
        MRGSCOPPA.getInstance().showCoppaFlowIfNeed(activity, (MRGSCOPPAShowResult result, MRGSError error) ->
                results.add(error != null ? error : result.getResultReason()));
        // page() is null until the dialog exists and its WebView has loaded data, which is why the
        // null check comes first.
        await(() -> page() != null && page().contains("When were you born?"));
    }

    private CoppaDialogFragment dialog() {
        // Returns null once the fragment is removed, which is how the overaged test sees that the
        // dialog closed.
        return (CoppaDialogFragment) activity.getFragmentManager().findFragmentByTag("MRGSCoppaDialog");
    }

    private String page() {
        CoppaDialogFragment dialog = dialog();
        // Each of these stages can still be unset right after the flow starts; the caller gets
        // null instead of an exception.
        if (dialog == null || dialog.webView == null || shadowOf(dialog.webView).getLastLoadDataWithBaseURL() == null)
            return null;
        return shadowOf(dialog.webView).getLastLoadDataWithBaseURL().data;
    }

    private static MRGSServer.Request last(String action) {
        // Throws IndexOutOfBoundsException when no request with that action was recorded, so tests
        // call it only after awaiting a page that follows the request.
        List<MRGSServer.Request> requests = server.requests(action);
        return requests.get(requests.size() - 1);
    }

    /** The page navigates (a link or its form), as the WebView tells its client. */
    private void navigate(String url) {
        WebView webView = dialog().webView;
        // Called directly, as WebView would when the page follows a link or submits its form.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        // Runs 200 ms of main-looper time so the dialog's reaction is done before page() is read;
        // anything waiting on the network still needs await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void underagePlayerGetsParentalConsentThroughTheEmailAndCheckPages() throws Exception {
        show();
        // "underAged" on the birthday page leads to the parent email form.
        navigate("about:blank?underAged");
        assertTrue(page().contains("name=\"parentEmail\""));

        navigate("about:blank?parentEmail=parent%40example.com");
        await(() -> page().contains("We sent a link to parent@example.com."));
        assertEquals("parent@example.com", last("email/create").post.get("email"));

        // Confirming on the server before checkConfirm makes the check request succeed, so the
        // flow ends with AGREEMENT_ACCEPTED.
        server.confirmEmail("parent@example.com");
        navigate("about:blank?action=checkConfirm");
        await(() -> !results.isEmpty());
        assertEquals(MRGSCOPPAShowResult.Reason.AGREEMENT_ACCEPTED, results.get(0));
        assertTrue(last("email/check").body.startsWith("{\"token\":[\""));
        // Accepting consent also records the GDPR agreement, which is why MRGSGDPR reports an
        // agreed version afterwards.
        assertEquals(1591736400, MRGSGDPR.getInstance().getAgreedVersion(activity));
    }

    @Test
    public void unreadableSavedEmailsStartAtTheBirthdayPage() throws Exception {
        // Stores an unreadable emails value in the preferences named ""; show() itself asserts
        // that the birthday page still appears, which is the whole check.
        app.getSharedPreferences("", 0).edit().putString("emails", "AAAA").commit();
        show();
    }

    @Test
    public void underagePlayerIsRestrictedWhenTheGameRestrictsAndGoesBackToTheBirthday() throws Exception {
        // Set before show() so that the underaged answer leads to the restrict page instead of the
        // email form.
        MRGSCOPPA.getInstance().getParameters().setRestrictEnabled(true);
        show();
        navigate("about:blank?underAged");
        assertTrue(page().contains("not available at your age"));
        navigate("about:blank?action=back");
        assertTrue(page().contains("When were you born?"));
        // Going back records no result, so the flow is still open.
        assertTrue(results.isEmpty());
    }

    @Test
    public void overagedPlayerIsLetInAndTheDialogCloses() throws Exception {
        show();
        navigate("about:blank?overAged");
        // No await: the 200 ms idle in navigate is enough for the result callback and the
        // dismissal.
        assertEquals(MRGSCOPPAShowResult.Reason.USER_OVERAGED, results.get(0));
        assertNull(dialog());
    }

    @Test
    public void malformedOrEmptyEmailIsRefusedWithoutARequest() throws Exception {
        show();
        navigate("about:blank?underAged");
        // Baseline taken here because the server's log already holds requests from earlier tests.
        int sent = server.requests("email/create").size();

        navigate("about:blank?parentEmail=not-an-email");
        Dialog alert = ShadowDialog.getLatestDialog();
        // The refusal appears as an AppCompat AlertDialog on top of the COPPA dialog.
        assertTrue(alert instanceof androidx.appcompat.app.AlertDialog && alert.isShowing());
        assertEquals("Invalid email format.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        navigate("about:blank?parentEmail=");
        // Gives any request that might have been sent time to reach the server before the counts
        // are compared.
        Thread.sleep(300);
        assertEquals(sent, server.requests("email/create").size());
        assertTrue(page().contains("name=\"parentEmail\""));
    }

    @Test
    public void unconfirmedConsentKeepsTheCheckPage() throws Exception {
        show();
        navigate("about:blank?underAged");
        navigate("about:blank?parentEmail=other%40example.com");
        await(() -> page().contains("We sent a link to other@example.com."));

        // Baseline for the check request that follows, since the server log is shared.
        int checks = server.requests("email/check").size();
        navigate("about:blank?action=checkConfirm");
        await(() -> server.requests("email/check").size() > checks);
        // The extra sleep and idle let a late reply to the check be handled before the asserts, so
        // an unconfirmed address is shown to leave the flow open on the check page.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(results.isEmpty());
        assertTrue(page().contains("other@example.com"));
    }
}
