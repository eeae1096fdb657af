package com.jalsatix;

import com.DRATATIA.engine.Engine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** For the extension tests: an activity whose bus holds only the given extensions, and the engine's late replies. */
public final class Bus {
    private Bus() {}

    /** The registration list is static, so extensions of earlier tests are taken off it first. */
    @SuppressWarnings("unchecked")
    public static Activity start(PlatformExtension... extensions) throws Exception {
        Field list = Activity.class.getDeclaredField("m_platform_extensions");
        list.setAccessible(true);
        ((List<PlatformExtension>) list.get(null)).clear();
        for (PlatformExtension extension : extensions)
            Activity.registerPlatformExtension(extension);
        Engine.calls.clear();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The late replies so far, as "token data", after the main thread has done its queued work. */
    public static List<String> responses() {
        ShadowLooper.idleMainLooper();
        List<String> found = new ArrayList<>();
        for (Engine.Call call : Engine.calls("nativeResponse"))
            found.add(call.args[0] + " " + call.args[1]);
        return found;
    }

    /** The late replies once there are at least count of them (or after ten seconds), for work done off the main thread. */
    public static List<String> awaitResponses(int count) throws InterruptedException {
        List<String> found = responses();
        for (int i = 0; i < 500 && found.size() < count; ++i) {
            Thread.sleep(20);
            found = responses();
        }
        return found;
    }
}
