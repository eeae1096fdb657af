/* The engine stand-in's side of AsyncPopup's native methods (see Engine). */
package com.DRATATIA.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.sellevan.common.AsyncPopup")
public class ShadowAsyncPopup {
    @Implementation
    protected static void onAlertDialogCancel(long delegate) {
        Engine.call("onAlertDialogCancel", delegate);
    }

    @Implementation
    protected static void onAlertDialogCancel2(long delegate) {
        Engine.call("onAlertDialogCancel2", delegate);
    }

    @Implementation
    protected static void onAlertDialogClose(long delegate) {
        Engine.call("onAlertDialogClose", delegate);
    }
}
