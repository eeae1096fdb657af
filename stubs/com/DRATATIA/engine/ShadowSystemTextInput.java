/*
 * The engine stand-in's side of SystemTextInput's native methods (see Engine). The getters answer
 * nativeGetText, nativeGetPlaceholder, nativeGetMaxLength and nativeGetAcceptButton from what the
 * start was given.
 */
package com.DRATATIA.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.DRATATIA.SystemTextInput")
public class ShadowSystemTextInput {
    @Implementation
    protected void nativeOnAccepted(long instance, String text) {
        Engine.call("nativeOnAccepted", instance, text);
    }

    @Implementation
    protected void nativeOnClosed(long instance) {
        Engine.call("nativeOnClosed", instance);
    }

    @Implementation
    protected void nativeRelease(long instance) {
        Engine.call("nativeRelease", instance);
    }

    @Implementation
    protected String nativeGetText(long instance) {
        Engine.call("nativeGetText", instance);
        return Engine.answerString("nativeGetText");
    }

    @Implementation
    protected String nativeGetPlaceholder(long instance) {
        Engine.call("nativeGetPlaceholder", instance);
        return Engine.answerString("nativeGetPlaceholder");
    }

    @Implementation
    protected long nativeGetMaxLength(long instance) {
        Engine.call("nativeGetMaxLength", instance);
        return Engine.answerLong("nativeGetMaxLength");
    }

    @Implementation
    protected long nativeGetAcceptButton(long instance) {
        Engine.call("nativeGetAcceptButton", instance);
        return Engine.answerLong("nativeGetAcceptButton");
    }
}
