/*
 * Drives the showcase extension through processPlatformExtension commands. It then starts the
 * ShowcaseActivity that showcase_show requests, builds it by hand and waits on its RecyclerView
 * adapter. The static helpers await and replied are also used by the piligrim tests: await idles
 * the main looper until a condition holds or time runs out, and replied searches the engine's
 * recorded nativeResponse calls. One test changes the server's campaign count and then sets it
 * back to 3, the count the first test expects. The last test reaches into the showcase loader to
 * make image decodes fail directly.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.DRATATIA.engine.Engine;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSInitProvider;
import games.my.mrgs.showcase.internal.data.AdCampaign;
import games.my.mrgs.showcase.internal.data.ShowcaseDataSource;
import games.my.mrgs.showcase.internal.data.ShowcaseLoader;
import games.my.mrgs.showcase.internal.utils.ScaleBitmapTask;
import games.my.mrgs.showcase.internal.ui.showcase.ShowcaseActivity;

import mrgsserver.MRGSServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The MRGS showcase as SteamCityBaseActivity joins it: ShowcasePlatformExtension registered on the
 * engine's activity, the MRGS service started against the local MRGS server stand-in. MRGS is a
 * process singleton, so the tests share one service (each test class runs in its own JVM).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first resume of the process loads the roller
public class ShowcasePlatformExtensionTest {

    private static MRGSServer server;
    /**
     * A single extension instance is shared by the whole class and registered with the activity
     * class once, before any test runs.
     */
    private static final ShowcasePlatformExtension extension = new ShowcasePlatformExtension();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<com.jalsatix.Activity> game;

    @BeforeClass
    public static void startServer() {
        server = MRGSServer.start(0);
        System.setProperty("mrgs.server", server.url());
        com.jalsatix.Activity.registerPlatformExtension(extension);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Sleeps 20 ms between looper idles; the final assert checks the condition again, so a timeout
     * fails the test.
     */
    static void await(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns true if any recorded nativeResponse call has exactly this token as its first
     * argument and this data as its second. Calls from earlier tests are cleared by Engine.reset
     * in startMrgs.
     */
    static boolean replied(String token, String data) {
        for (Engine.Call call : Engine.calls("nativeResponse"))
            if (call.args[0].equals(token) && call.args[1].equals(data))
                return true;
        return false;
    }

    /**
     * Android creates the SDK's init provider with the application, then the game's activity; the
     * game starts MRGS once its own GDPR agreement is accepted, after the activity resumed.
     */
    @Before
    public void startMrgs() throws InterruptedException {
        Engine.reset();
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.sellevan.steamcity.android.mrgsinitprovider";
        new MRGSInitProvider().attachInfo(app, info);
        // The activity is built before MRGS starts, and it becomes the context that the service is
        // started with.
        game = Robolectric.buildActivity(com.jalsatix.Activity.class).setup();
        if (!MRGService.getInstance().isInitialized()) {
            MRGService.service(game.get(), MRGServiceParams.init("1234", "secret-of-test", MRGSPlatform.ANDROID),
                    java.util.Collections.emptyList());
        }
    }

    @Test
    public void setupCountsNewBannersShowOpensThemClosingFinishesAndClearEmpties() throws Exception {
        assertEquals("success", game.get().processPlatformExtension("showcase_setup", "player-1"));
        // With three campaigns on the server, setup reports three new banners.
        await(() -> replied("showcase_new_content", "{\"count\":3}"), 30000);

        assertEquals("success", game.get().processPlatformExtension("showcase_show", ""));
        // showcase_show only asks for the activity to be started; the test takes that intent and
        // builds the activity itself.
        Intent shown = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(ShowcaseActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<ShowcaseActivity> showcase = Robolectric.buildActivity(ShowcaseActivity.class, shown).setup();
        RecyclerView banners = showcase.get().findViewById(com.sellevan.steamcity.android.R.id.recycler_view);
        await(() -> banners.getAdapter() instanceof ShowcaseDataSource && banners.getAdapter().getItemCount() == 3, 30000);

        showcase.get().findViewById(com.sellevan.steamcity.android.R.id.close_button).performClick();
        // The close button finishes the showcase activity, and the game is then told with a
        // showcase_show_finished reply that has empty data.
        assertTrue(showcase.get().isFinishing());
        await(() -> replied("showcase_show_finished", ""), 10000);

        File cache = new File(app.getCacheDir(), "showcase");
        assertTrue(cache.exists());
        // The chowcase_clear_cache command deletes the showcase cache directory;
        // chowcase_clear_data empties the mrgs.showcase.ads preferences.
        assertEquals("success", game.get().processPlatformExtension("chowcase_clear_cache", ""));
        assertFalse(cache.exists());
        assertEquals("success", game.get().processPlatformExtension("chowcase_clear_data", ""));
        assertTrue(app.getSharedPreferences("mrgs.showcase.ads", 0).getAll().isEmpty());
    }

    @Test
    public void showAfterAFailedLoadOffersRetryThatFillsTheBanners() throws Exception {
        // With zero campaigns the load fails, and the showcase offers a retry dialog.
        server.setShowcaseCampaigns(0);
        game.get().processPlatformExtension("showcase_setup", "");
        assertEquals("success", game.get().processPlatformExtension("showcase_show", ""));
        ActivityController<ShowcaseActivity> showcase = Robolectric.buildActivity(ShowcaseActivity.class,
                shadowOf(game.get()).getNextStartedActivity()).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000);

        server.setShowcaseCampaigns(2);
        // Pressing retry after switching the server to 2 campaigns fills the list with those two
        // banners.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RecyclerView banners = showcase.get().findViewById(com.sellevan.steamcity.android.R.id.recycler_view);
        await(() -> banners.getAdapter() instanceof ShowcaseDataSource && banners.getAdapter().getItemCount() == 2, 30000);
        // Restores the count of 3 that the other tests rely on.
        server.setShowcaseCampaigns(3);
    }

    @Test
    public void showcaseDropsTheCampaignsOfBannersThatFailToDecode() throws Exception {
        game.get().processPlatformExtension("showcase_setup", "");
        assertEquals("success", game.get().processPlatformExtension("showcase_show", ""));
        ActivityController<ShowcaseActivity> showcase = Robolectric.buildActivity(ShowcaseActivity.class,
                shadowOf(game.get()).getNextStartedActivity()).setup();
        RecyclerView banners = showcase.get().findViewById(com.sellevan.steamcity.android.R.id.recycler_view);
        // Waits for at least two banners, because the two failures below need positions 0 and 1 to
        // exist.
        await(() -> banners.getAdapter() instanceof ShowcaseDataSource && banners.getAdapter().getItemCount() >= 2, 30000);
        ShowcaseLoader loader = ((ShowcaseDataSource) banners.getAdapter()).imageController;
        // Expected result: every campaign except the first two. For example, with 3 campaigns [A,
        // B, C], kept is [C].
        List<AdCampaign> kept = new ArrayList<>(loader.ads.campaigns.subList(2, loader.ads.campaigns.size()));
        ScaleBitmapTask[] failed = new ScaleBitmapTask[2];
        for (int position = 0; position < 2; position++) {
            File broken = new File(app.getCacheDir(), "broken" + position + ".png");
            // Each file does not exist; loadBitmap registers a decode task under the file's
            // absolute path, which is how it is looked up on the next line.
            loader.loadBitmap(broken, 10, 10, position);
            failed[position] = (ScaleBitmapTask) loader.tasks.get(broken.getAbsolutePath());
        }
        // the first banner's image fails first, then the second's
        failed[0].onPostExecute(null);
        failed[1].onPostExecute(null);
        assertEquals(kept, loader.ads.campaigns);
    }
}
