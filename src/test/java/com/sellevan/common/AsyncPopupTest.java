package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.DRATATIA.engine.Engine;
import com.sellevan.steamcity.PlatformActivity;

import games.my.mrgs.internal.MRGSInitProvider;

import mrgsserver.MRGSServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The engine's popup on the launcher: its buttons and its close reach the engine on the game
 * thread, the close once.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncPopupTest {

    private static MRGSServer server;

    @BeforeClass
    public static void startServer() {
        server = MRGSServer.start(0);
        System.setProperty("mrgs.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private final PlatformActivity activity = launch();

    /** As Android starts the app: the MRGS init provider with the application, then the launcher. */
    private static PlatformActivity launch() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.sellevan.steamcity.android.mrgsinitprovider";
        new MRGSInitProvider().attachInfo(RuntimeEnvironment.getApplication(), info);
        return Robolectric.buildActivity(PlatformActivity.class).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static long count(String name, long delegate) {
        return Engine.calls(name).stream().filter(c -> c.args[0].equals(delegate)).count();
    }

    @Test
    public void buttonAndCloseReachTheEngineAndTheCloseOnlyOnce() throws Exception {
        AsyncPopup popup = AsyncPopup.show(activity, "Title", "Text", "Cancel", "Other", 9L);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        await(() -> count("onAlertDialogCancel2", 9L) == 1 && count("onAlertDialogClose", 9L) == 1);
        popup.dismissFromGame();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("onAlertDialogClose", 9L));
    }

    @Test
    public void dismissedFromTheGameBeforeItShowsItClosesOnce() throws Exception {
        AsyncPopup popup = AsyncPopup.show(activity, "Title", "", "OK", null, 10L);
        popup.dismissFromGame();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> count("onAlertDialogClose", 10L) == 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, count("onAlertDialogCancel", 10L));
    }
}
