package com.sellevan.steamcity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.DRATATIA.engine.Engine;

import games.my.mrgs.internal.MRGSInitProvider;

import mrgsserver.MRGSServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, not a test (surefire leaves it out unless named with -Dtest=Start): the local MRGS
 * server stand-in is started and the SDK pointed at it, the MRGS init provider is created with the
 * application and the launcher (or the activity that -Dstart.activity names) is created, started
 * and resumed as Android does. The engine stand-in then plays the engine's part: it accepts the
 * GDPR agreement when the game is asked to show its own, reads engine calls from the file that
 * -Dengine.input names and prints each reply and every call that Java makes into the engine. Each
 * screen of this app that the program starts is created, started and resumed over the game, as
 * Android does. The user's lines: "back" presses the back button on the dialog or screen on top,
 * "click LABEL" clicks what shows that text there, "type TEXT" types into its focused text field and
 * presses the keyboard's action, "broadcast ACTION-or-receiver<TAB>key=value..." sends a broadcast
 * to the app's receivers. Each notification that the app posts is printed. At the end the start
 * goes on until the MRGS server stand-in has had the session start and the config.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The game's activity at the bottom, the screens opened over it on top. */
    private final Deque<ActivityController<? extends android.app.Activity>> screens = new ArrayDeque<>();
    private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Runs the main looper and creates each screen of this app that the program started (an intent
     * for another app is printed with its action and URI).
     */
    private void idle() {
        ShadowLooper.idleMainLooper();
        Engine.frame();
        for (Notification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (notified.add(posted))
                System.out.println("notification <- " + posted.getChannelId() + " " + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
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

    /** The dialog that shows on top, or null. */
    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; --i)
            if (shown.get(i).isShowing())
                return shown.get(i);
        return null;
    }

    /** The views on top: the dialog's when one shows, else the top screen's. */
    private View top() {
        Dialog dialog = dialog();
        return (dialog != null ? dialog.getWindow() : screens.peek().get().getWindow()).getDecorView();
    }

    /** The first shown view under view (itself included) that shows the text. */
    private static View showing(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); ++i) {
            View found = showing(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The user's lines; false for the engine's. Before back, click and type the user looks for a second, as what shows settles. */
    private boolean user(String line) {
        if (line.equals("back") || line.startsWith("click ") || line.startsWith("type "))
            for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; LockSupport.parkNanos(20_000_000))
                ShadowLooper.idleMainLooper();
        if (line.equals("back")) {
            back();
        } else if (line.startsWith("click ")) {
            View view = showing(top(), line.substring(6));
            while (view != null && !view.isClickable())
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            if (view == null)
                System.out.println("user: nothing shows " + line.substring(6));
            else
                view.performClick();
        } else if (line.startsWith("type ")) {
            View field = top().findFocus();
            if (field instanceof TextView) {
                ((TextView) field).setText(line.substring(5));
                ((TextView) field).onEditorAction(((TextView) field).getImeOptions() & EditorInfo.IME_MASK_ACTION);
            } else {
                System.out.println("user: no text field has the focus");
            }
        } else if (line.startsWith("broadcast ")) {
            broadcast(line.substring(10).split("\t"));
        } else {
            return false;
        }
        ShadowLooper.idleMainLooper();
        return true;
    }

    /**
     * Sends the broadcast to the app's receivers: an action, or a receiver class; extras
     * key=value (true/false: a boolean, [a,b]: a string array, list[a,b]: a string list).
     */
    private void broadcast(String[] spec) {
        Intent intent = new Intent().setPackage(app.getPackageName());
        try {
            intent.setClassName(app, Class.forName(spec[0]).asSubclass(BroadcastReceiver.class).getName());
        } catch (ClassNotFoundException | ClassCastException e) {
            intent.setAction(spec[0]);
        }
        for (String extra : Arrays.copyOfRange(spec, 1, spec.length)) {
            String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
            if (value.equals("true") || value.equals("false"))
                intent.putExtra(key, Boolean.parseBoolean(value));
            else if (value.startsWith("[") && value.endsWith("]"))
                intent.putExtra(key, value.substring(1, value.length() - 1).split(","));
            else if (value.startsWith("list[") && value.endsWith("]"))
                intent.putStringArrayListExtra(key, new ArrayList<>(Arrays.asList(value.substring(5, value.length() - 1).split(","))));
            else
                intent.putExtra(key, value);
        }
        System.out.println("broadcast <- " + intent);
        app.sendBroadcast(intent);
    }

    /**
     * The back button on the dialog on top, else on the screen on top; a screen that finishes
     * closes and the one below resumes.
     */
    private void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
            return;
        }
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
                Engine.run(activity, in, this::idle, this::user);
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
