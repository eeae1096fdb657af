package com.jalsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

    static final List<String> seen = new ArrayList<>();

    static PlatformExtension answering(final String name, final String token, final String reply) {
        return new PlatformExtension() {
            @Override
            public String process(Activity activity, String function_token, String data) {
                seen.add(name + ":" + function_token);
                return function_token.equals(token) ? reply + data : null;
            }

            @Override
            public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                seen.add(name + ":result" + requestCode);
                return name.equals("b");
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                seen.add(name + ":created");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                seen.add(name + ":resumed");
            }
        };
    }

    @Test
    public void extensionsSeeLifecycleAndTokensInOrderAndFirstReplyWins() throws Exception {
        Activity.registerPlatformExtension(answering("a", "ping", "a-"));
        Activity.registerPlatformExtension(answering("b", "ping", "b-"));
        Activity.registerPlatformExtension(answering("c", "pong", "c-"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(List.of("a:created", "b:created", "c:created", "a:resumed", "b:resumed", "c:resumed"), seen);
        seen.clear();

        assertEquals("a-1", activity.processPlatformExtension("ping", "1"));
        assertEquals("c-2", activity.processPlatformExtension("pong", "2"));
        assertNull(activity.processPlatformExtension("other", "3"));
        assertEquals(List.of("a:ping", "a:pong", "b:pong", "c:pong", "a:other", "b:other", "c:other"), seen);

        // a result stops at the first extension that claims it
        seen.clear();
        activity.onActivityResult(5, android.app.Activity.RESULT_OK, null);
        assertEquals(List.of("a:result5", "b:result5"), seen);

    }
}
