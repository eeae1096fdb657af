/*
 * Brings MRGS up in the order the app would: the init provider attached to the application, then
 * PlatformActivity set up and its GDPR accepted. The SDK is pointed at a local MRGSServer through
 * the mrgs.server system property. Each hub token is then sent through processPlatformExtension,
 * and the test polls for the view intent it causes. It checks the URL's prefix, appId and path
 * parameter, then requests the same URL from the server.
 */
package com.sellevan.steamcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;

import games.my.mrgs.internal.MRGSInitProvider;

import mrgsserver.MRGSServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The MyGames hub as the launcher reaches it: PlatformActivity created and its GDPR accepted, so
 * MRGS starts with the game's MyGames client id; each hub token then opens the signed hub page of
 * the local MRGS server stand-in. One method, as MRGS keeps the application it started with and
 * Robolectric gives each test method a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class HubTest {

    @Test
    public void hubTokensOpenTheSignedHubPageOfEachPage() throws Exception {
        MRGSServer server = MRGSServer.start(0);
        // The server gets the same id and secret from CityConfig that the app starts MRGS with.
        server.setAppSecret(CityConfig.mrgs_app_id, CityConfig.mrgs_app_secret);
        // Set before anything of MRGS starts below, so the address is already in place when the
        // SDK reads it.
        System.setProperty("mrgs.server", server.url());
        try {
            Application app = RuntimeEnvironment.getApplication();
            ProviderInfo info = new ProviderInfo();
            info.authority = "com.sellevan.steamcity.android.mrgsinitprovider";
            new MRGSInitProvider().attachInfo(app, info);
            PlatformActivity activity = Robolectric.buildActivity(PlatformActivity.class).setup().get();
            activity.gameGDPRAccepted();
            // Drops activities started during start-up, so the first intent read in the loop
            // belongs to the first token.
            shadowOf(app).clearNextStartedActivities();
            // Each entry holds the token, its argument, and the expected start of the path
            // parameter; null skips the path check.
            List<String[]> tokens = List.of(
                    new String[]{"mrgs_open_hub", "", null},
                    new String[]{"mrgs_open_hub_events_page", "", "content=events"},
                    new String[]{"mrgs_open_hub_advent_page", "", "content=advent"},
                    new String[]{"mrgs_open_hub_gifts_page", "", "content=gifts"},
                    new String[]{"mrgs_open_hub_shop_page", "chest_gold", "content=shop&product_id=chest_gold"},
                    new String[]{"mrgs_open_hub_topup_page", "", "content=top_up"},
                    new String[]{"mrgs_open_hub_news_page", "patch-2", "content=news"});
            for (String[] token : tokens) {
                assertEquals("true", activity.processPlatformExtension(token[0], token[1]));
                Intent opened;
                // The view intent may arrive asynchronously, so the main looper is idled in 20 ms
                // steps for up to 20 s; the failure message names the token that opened nothing.
                long end = System.currentTimeMillis() + 20000;
                while ((opened = shadowOf(app).getNextStartedActivity()) == null) {
                    assertTrue(token[0] + " opened nothing", System.currentTimeMillis() < end);
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                assertEquals(Intent.ACTION_VIEW, opened.getAction());
                Uri page = opened.getData();
                assertTrue(page.toString().startsWith(server.url() + "pub/mygamesHub.php?"));
                assertEquals(CityConfig.mrgs_app_id, page.getQueryParameter("appId"));
                if (token[2] != null)
                    assertTrue(page.getQueryParameter("path"), page.getQueryParameter("path").startsWith(token[2]));
                // The server must answer 200 for the exact URL the intent opened.
                assertEquals(200, ((HttpURLConnection) new URL(page.toString()).openConnection()).getResponseCode());
            }
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }
}
