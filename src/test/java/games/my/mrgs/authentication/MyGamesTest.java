/*
 * Starts MRGS with MRGSMyGames authentication params pointing at the local MRGS server's oauth2
 * pages. The tests then drive the sign-in screens with Robolectric: a WebView login fragment, the
 * subscription screen and its JavaScript bridge, and a Custom Tab login completed by an app-scheme
 * redirect. The tests act as the browser themselves: get never follows redirects, so each Location
 * is read and handed on, either to the login screen's WebViewClient or as a new Intent. await
 * idles the main looper while polling, and currentUser turns the asynchronous user callback into a
 * return value. The login state lives in the process singleton shared by the class, so three of
 * the four tests log out first.
 */
package games.my.mrgs.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.authentication.mygames.internal.ui.CustomTabMainActivity;
import games.my.mrgs.authentication.mygames.internal.ui.subscription.MyGamesSubscriptionActivity;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * MyGames as the game reaches it: MRGService started with MyGames params (the authentication
 * module makes MyGamesImpl), the sign-in pages answered by the local MRGS server stand-in (the
 * hub, opened through the launcher's own start, is PlatformActivityTest's). MRGS is a process singleton: the extra instrumented package gives this class its own
 * Robolectric sandbox, so the service here starts with these params whatever ran before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.DRATATIA", "sandbox.mygames"})
public class MyGamesTest {

    static final String APP_ID = "1234";
    static final String SECRET = "secret-of-test";

    static MRGSServer server;

    final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // Sends Android log output to standard out so SDK logs show up in the test run.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = MRGSServer.start(0);
        // Registers APP_ID's secret with the server, the same one the service is started with.
        server.setAppSecret(APP_ID, SECRET);
        System.setProperty("mrgs.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static HttpURLConnection get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the caller can read each Location header itself;
        // getResponseCode makes the request actually go out.
        connection.setInstanceFollowRedirects(false);
        connection.getResponseCode();
        return connection;
    }

    @Before
    public void startMRGService() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.sellevan.steamcity.android.mrgsinitprovider";
        new MRGSInitProvider().attachInfo(app, info);
        if (!MRGService.getInstance().isInitialized()) {
            MRGSMyGamesAuthParams myGames = MRGSMyGamesAuthParams.init("client-7");
            // The oauth2 host is the local server's, so the sign-in pages come from it.
            myGames.setHost(server.url() + "oauth2/");
            MRGService.service(app, MRGServiceParams.init(APP_ID, SECRET, MRGSPlatform.ANDROID),
                    Collections.singletonList(myGames));
            await(() -> !server.requests("config").isEmpty());
        }
    }

    /** The user the MyGames code answers, or the error it answers. */
    static Object currentUser() throws InterruptedException {
        // A one-element array lets the anonymous callback hand out its answer, either an MRGSUser
        // or an MRGSError, and the wait ends on whichever arrives.
        Object[] answer = new Object[1];
        MRGSMyGames.getInstance().getCurrentUser(new MRGSAuthentication.UserCallback() {
            @Override
            public void onSuccess(MRGSUser user) {
                answer[0] = user;
            }

            @Override
            public void onError(MRGSError error) {
                answer[0] = error;
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void loginScreenSignsInThroughTheMyGamesPagesAndLogoutSignsOut() throws Exception {
        android.app.Activity game = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        MRGSCredentials[] signedIn = new MRGSCredentials[1];
        MRGSMyGames.getInstance().login(game, new MRGSLoginCallback() {
            @Override
            public void onSuccess(MRGSCredentials credentials) {
                signedIn[0] = credentials;
            }

            @Override
            public void onError(MRGSError error) {
                fail(error.toString());
            }
        });
        // Idling lets the login fragment be added and its WebView load the first page.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = game.getFragmentManager().findFragmentByTag("MRGSMyGames").getView().findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The first page must be the authorize URL with this client id and a code response type.
        assertTrue(url, url.startsWith(server.url() + "oauth2/?client_id=client-7&response_type=code"));

        // The browser: each page the sign-in pages send it to is offered to the login screen first,
        // then loaded (the stand-in speaks plain HTTP, so https links to it are loaded over http).
        WebViewClient browser = shadowOf(page).getWebViewClient();
        while (!browser.shouldOverrideUrlLoading(page, url)) {
            url = get(url.replace("https://127.0.0.1", "http://127.0.0.1")).getHeaderField("Location");
        }
        // The loop above stops once the client takes a URL over; the result then reaches the
        // callback asynchronously.
        await(() -> signedIn[0] != null);

        assertTrue(MRGSMyGames.getInstance().isLoggedIn());
        MRGSUser user = (MRGSUser) currentUser();
        assertEquals(signedIn[0].getUser().getUserId(), user.getUserId());
        assertTrue(user.getNickName().startsWith("player"));
        // The access token given to the callback must be one the server actually issued.
        assertTrue(server.issuedTokens().contains(signedIn[0].getAccessToken().getAccessToken()));
        shadowOf(Looper.getMainLooper()).idle();
        // After sign-in the login fragment must be either gone or no longer added.
        assertTrue(game.getFragmentManager().findFragmentByTag("MRGSMyGames") == null
                || !game.getFragmentManager().findFragmentByTag("MRGSMyGames").isAdded());

        MRGSMyGames.getInstance().logout();
        assertFalse(MRGSMyGames.getInstance().isLoggedIn());
        // After logout, asking for the current user must answer with an error.
        assertTrue(currentUser() instanceof MRGSError);
    }

    @Test
    public void subscriptionScreenOpensItsPageAndItsContinueSignsInThePlayer() throws Exception {
        // Logging out first keeps a session left by an earlier test from satisfying the checks.
        MRGSMyGames.getInstance().logout();
        MRGSCredentials[] subscribed = new MRGSCredentials[1];
        MRGSMyGames.getInstance().setOnSubscriptionListener(credentials -> subscribed[0] = credentials);
        android.app.Activity game = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        MRGSMyGames.getInstance().subscribe(game);
        Intent[] started = new Intent[1];
        // subscribe starts the subscription screen through an Intent; the wait captures that
        // Intent so the next line can build the screen from it.
        await(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);

        MyGamesSubscriptionActivity screen = Robolectric.buildActivity(MyGamesSubscriptionActivity.class, started[0]).setup().get();
        WebView page = screen.findViewById(R.id.web_view);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("/subscription/", url.getPath());
        assertEquals("client-7", url.getQueryParameter("client_id"));
        // Kept so the test can later prove that the confirm request carried this same token.
        String sessionToken = url.getQueryParameter("session_token");

        // the page's script calls the bridge "MRGS": continue, then close
        Object bridge = shadowOf(page).getJavascriptInterface("MRGS");
        for (String call : new String[]{"onContinuePressed", "closeWindow"}) {
            // The bridge methods are called by reflection, as the page script would call them;
            // setAccessible allows this whatever their access, and the looper is idled after each
            // call so work it posts gets to run.
            java.lang.reflect.Method method = bridge.getClass().getDeclaredMethod(call);
            method.setAccessible(true);
            method.invoke(bridge);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());

        await(() -> subscribed[0] != null);
        // The body of the first checkConfirm request must contain the session token taken from the
        // page URL.
        assertTrue(server.requests("checkConfirm").get(0).body.contains(sessionToken));
        assertTrue(MRGSMyGames.getInstance().isLoggedIn());
        // The token handed to the subscription listener must equal the one the wrapper now holds.
        assertEquals(subscribed[0].getAccessToken().getAccessToken(),
                ((games.my.mrgs.authentication.mygames.internal.MyGamesWrapper) MRGSMyGames.getInstance()).getAccessToken().getAccessToken());
        MRGSMyGames.getInstance().logout();
    }

    @Test
    public void aSignInRedirectWithAnotherStateIsRefused() throws Exception {
        MRGSMyGames.getInstance().logout();
        android.app.Activity game = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        MRGSError[] failed = new MRGSError[1];
        MRGSMyGames.getInstance().login(game, new MRGSLoginCallback() {
            @Override
            public void onSuccess(MRGSCredentials credentials) {
                fail("signed in with a forged state");
            }

            @Override
            public void onError(MRGSError error) {
                failed[0] = error;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = game.getFragmentManager().findFragmentByTag("MRGSMyGames").getView().findViewById(R.id.webview);
        // Replaces the state in the first page's URL, so the redirect comes back with
        // state=forged, and the screen must refuse it with an error saying the state does not
        // match.
        String url = shadowOf(page).getLastLoadedUrl().replaceFirst("&state=[^&]*", "&state=forged");
        WebViewClient browser = shadowOf(page).getWebViewClient();
        while (!browser.shouldOverrideUrlLoading(page, url)) {
            url = get(url.replace("https://127.0.0.1", "http://127.0.0.1")).getHeaderField("Location");
        }
        await(() -> failed[0] != null);
        assertTrue(failed[0].getErrorText(), failed[0].getErrorText().contains("does not match"));
        assertFalse(MRGSMyGames.getInstance().isLoggedIn());
    }

    @Test
    public void withABrowserTheLoginRunsInACustomTabAndTheAppSchemeRedirectSignsIn() throws Exception {
        MRGSMyGames.getInstance().logout();
        // Registering a browser that resolves http VIEW intents sends the login down the Custom
        // Tab path instead of the WebView fragment.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.fromParts("http", "", null)), browser);
        android.app.Activity game = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        MRGSCredentials[] signedIn = new MRGSCredentials[1];
        MRGSMyGames.getInstance().login(game, new MRGSLoginCallback() {
            @Override
            public void onSuccess(MRGSCredentials credentials) {
                signedIn[0] = credentials;
            }

            @Override
            public void onError(MRGSError error) {
                fail(error.toString());
            }
        });

        org.robolectric.android.controller.ActivityController<CustomTabMainActivity> screen =
                Robolectric.buildActivity(CustomTabMainActivity.class, shadowOf(game).getNextStartedActivity()).create();
        String url = shadowOf(screen.get()).getNextStartedActivityForResult().intent.getDataString();
        assertTrue(url, url.startsWith(server.url() + "oauth2/?client_id=client-7"));
        // Location headers are followed until the URL no longer starts with http, and that URL
        // must use the app's own scheme.
        while (url.startsWith("http")) {
            url = get(url.replace("https://127.0.0.1", "http://127.0.0.1")).getHeaderField("Location");
        }
        assertTrue(url, url.startsWith("com.sellevan.steamcity.android://"));
        // Delivering the scheme URL to the host screen as a new Intent must complete the sign-in
        // and finish the screen.
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        await(() -> signedIn[0] != null);
        assertTrue(screen.get().isFinishing());
        assertTrue(MRGSMyGames.getInstance().isLoggedIn());
        MRGSMyGames.getInstance().logout();
    }
}
