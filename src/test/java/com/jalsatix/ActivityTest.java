package com.jalsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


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
        };
    }

    @Test
    public void tokenGoesToExtensionsInOrderAndFirstReplyWins() throws Exception {
        Activity.registerPlatformExtension(answering("a", "ping", "a-"));
        Activity.registerPlatformExtension(answering("b", "ping", "b-"));
        Activity.registerPlatformExtension(answering("c", "pong", "c-"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals("a-1", activity.processPlatformExtension("ping", "1"));
        assertEquals("c-2", activity.processPlatformExtension("pong", "2"));
        assertNull(activity.processPlatformExtension("other", "3"));
        assertEquals(List.of("a:ping", "a:pong", "b:pong", "c:pong", "a:other", "b:other", "c:other"), seen);

    }
}
