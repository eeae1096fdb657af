/* The engine stand-in's side of PlatformExtension's native method (see Engine). */
package com.DRATATIA.engine;

import com.jalsatix.PlatformExtension;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PlatformExtension.class)
public class ShadowPlatformExtension {
    @Implementation
    protected static void nativeResponse(String function_token, String data) {
        Engine.call("nativeResponse", function_token, data);
    }
}
