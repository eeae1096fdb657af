/* The engine stand-in's side of BaseActivity's native method (see Engine). */
package com.DRATATIA.engine;

import com.sellevan.common.BaseActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(BaseActivity.class)
public class ShadowBaseActivity extends ShadowActivity {
    @Implementation
    protected static void nativeAsyncResolve(long wait, String result) {
        Engine.call("nativeAsyncResolve", wait, result);
    }
}
