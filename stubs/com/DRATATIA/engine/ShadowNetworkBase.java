/* The engine stand-in's side of NetworkBase's native methods (see Engine). */
package com.DRATATIA.engine;

import com.DRATATIA.net.NetworkBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NetworkBase.class)
public class ShadowNetworkBase {
    @Implementation
    protected static int readFromStream(long stream, byte[] buffer, int max) {
        return Engine.readFromStream(stream, buffer, max);
    }

    @Implementation
    protected static void closeStream(long stream) {
        Engine.closeStream(stream);
    }
}
