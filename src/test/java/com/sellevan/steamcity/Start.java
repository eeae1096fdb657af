package com.sellevan.steamcity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import com.DRATATIA.engine.Engine;

import games.my.mrgs.internal.MRGSInitProvider;

import mrgsserver.MRGSServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, not a test (surefire leaves it out unless named with -Dtest=Start): the local MRGS
 * server stand-in is started and the SDK pointed at it, the MRGS init provider is created with the
 * application and the launcher (or the activity that -Dstart.activity names) is created, started
 * and resumed as Android does. The engine stand-in then plays the engine's part: it accepts the
 * GDPR agreement when the game is asked to show its own, reads engine calls from the file that
 * -Dengine.input names and prints each reply and every call that Java makes into the engine. Each
 * screen of this app that the program starts is created, started and resumed over the game, as
 * Android does; "back" in the input presses the back button on the screen on top. At the end the
 * start goes on until the MRGS server stand-in has had the session start and the config.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The game's activity at the bottom, the screens opened over it on top. */
    private final Deque<ActivityController<? extends android.app.Activity>> screens = new ArrayDeque<>();

    /**
     * Runs the main looper and creates each screen of this app that the program started (an intent
     * for another app is printed with its action and URI).
     */
    private void idle() {
        ShadowLooper.idleMainLooper();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            if (component == null && target != null)
                component = new ComponentName(target.activityInfo.packageName, target.activityInfo.name);
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                System.out.println("intent <- " + intent.getAction() + " " + intent.getData());
                continue;
            }
            try {
                screens.peek().pause();
                screens.push(Robolectric.buildActivity(Class.forName(component.getClassName())
                        .asSubclass(android.app.Activity.class), intent).setup());
                System.out.println("screen <- " + component.getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** The back button on the screen on top; a screen that finishes closes and the one below resumes. */
    private void back() {
        ActivityController<? extends android.app.Activity> top = screens.peek();
        top.get().onBackPressed();
        ShadowLooper.idleMainLooper();
        if (top.get().isFinishing() && screens.size() > 1) {
            screens.pop();
            top.pause();
            screens.peek().resume();
            top.stop().destroy();
            System.out.println("screen -> " + top.get().getClass().getName() + " closed");
        }
    }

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
            screens.push(Robolectric.buildActivity(launcher).setup());
            com.jalsatix.Activity activity = (com.jalsatix.Activity) screens.peek().get();
            if (activity instanceof com.sellevan.common.MRGSActivity) // the MRGS servers know the app's secret
                server.setAppSecret(((com.sellevan.common.MRGSActivity) activity).get_MRGS_appId(), ((com.sellevan.common.MRGSActivity) activity).get_MRGS_appSecret());
            if (activity instanceof com.sellevan.common.MRGSActivity && ((com.sellevan.common.MRGSActivity) activity).needShowGameGDPR()) {
                System.out.println("engine -> gameGDPRAccepted");
                ((com.sellevan.common.MRGSActivity) activity).gameGDPRAccepted();
            }
            // the files beside the input are the engine's, kept in the app's files folder
            for (File file : new File(input).getAbsoluteFile().getParentFile().listFiles())
                if (file.isFile())
                    Files.copy(file.toPath(), new File(app.getFilesDir(), file.getName()).toPath());
            try (BufferedReader in = new BufferedReader(new FileReader(input))) {
                Engine.run(activity, in, this::idle, this::back);
            }
            // late answers (nativeResponse) still come in for a while, as they would to the engine,
            // until MRGS has had its session start and config (60 s at most)
            long end = System.currentTimeMillis() + 3000, mrgs = System.currentTimeMillis() + 60000;
            while (System.currentTimeMillis() < end || System.currentTimeMillis() < mrgs
                    && (server.requests("applicationRun").isEmpty() || server.requests("config").isEmpty())) {
                idle();
                Thread.sleep(20);
            }
        } finally {
            server.stop();
        }
    }
}
