/* The engine stand-in's side of NetworkRequest's native methods (see Engine). */
package com.DRATATIA.engine;

import com.DRATATIA.net.NetworkRequest;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NetworkRequest.class)
public class ShadowNetworkRequest {
    @Implementation
    protected static void reportProgress(long handler, int progress) {
        Engine.call("reportProgress", handler, progress);
    }

    @Implementation
    protected static void reportResponse(long handler, int code) {
        Engine.call("reportResponse", handler, code);
    }

    @Implementation
    protected static void reportHeader(long handler, String key, String value) {
        Engine.call("reportHeader", handler, key, value);
    }

    @Implementation
    protected static void reportData(long handler, byte[] buffer, int size) {
        Engine.call("reportData", handler, Arrays.copyOf(buffer, size));
    }

    @Implementation
    protected static void reportError(long handler, String error) {
        Engine.call("reportError", handler, error);
    }

    @Implementation
    protected static void reportCompleted(long handler) {
        Engine.call("reportCompleted", handler);
    }

    @Implementation
    protected static void releaseHandler(long handler) {
        Engine.call("releaseHandler", handler);
    }
}
