/* The engine stand-in's side of GPActivity's native method (see Engine). */
package com.DRATATIA.engine;

import com.sellevan.common.GPActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(GPActivity.class)
public class ShadowGPActivity extends ShadowActivity {
    @Implementation
    protected static void onShowAppReviewFailed(long delegate) {
        Engine.call("onShowAppReviewFailed", delegate);
    }
}
