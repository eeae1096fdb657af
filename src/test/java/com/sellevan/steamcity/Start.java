package com.sellevan.steamcity;

import android.content.pm.ProviderInfo;

import com.DRATATIA.engine.Engine;

import games.my.mrgs.internal.MRGSInitProvider;

import mrgsserver.MRGSServer;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, not a test (surefire leaves it out unless named with -Dtest=Start): the local MRGS
 * server stand-in is started and the SDK pointed at it, the MRGS init provider is created with the
 * application and the launcher (or the activity that -Dstart.activity names) is created, started
 * and resumed as Android does. The engine stand-in then plays the engine's part: it accepts the
 * GDPR agreement when the game is asked to show its own, reads engine calls from the file that
 * -Dengine.input names and prints each reply and every call that Java makes into the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        String input = System.getProperty("engine.input", "examples/engine-calls.txt");
        Class<? extends com.jalsatix.Activity> launcher = Class.forName(
                System.getProperty("start.activity", PlatformActivity.class.getName())).asSubclass(com.jalsatix.Activity.class);
        MRGSServer server = MRGSServer.start(Integer.getInteger("mrgs.port", 0));
        System.setProperty("mrgs.server", server.url());
        try {
            ProviderInfo info = new ProviderInfo();
            info.authority = "com.sellevan.steamcity.android.mrgsinitprovider";
            new MRGSInitProvider().attachInfo(RuntimeEnvironment.getApplication(), info);
            com.jalsatix.Activity activity = Robolectric.buildActivity(launcher).setup().get();
            if (activity instanceof com.sellevan.common.MRGSActivity && ((com.sellevan.common.MRGSActivity) activity).needShowGameGDPR()) {
                System.out.println("engine -> gameGDPRAccepted");
                ((com.sellevan.common.MRGSActivity) activity).gameGDPRAccepted();
            }
            try (BufferedReader in = new BufferedReader(new FileReader(input))) {
                Engine.run(activity, in, ShadowLooper::idleMainLooper);
            }
            // late answers (nativeResponse) still come in for a while, as they would to the engine
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } finally {
            server.stop();
        }
    }
}
