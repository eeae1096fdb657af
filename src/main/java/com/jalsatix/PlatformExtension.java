/*
 * A handler on the engine's platform-extension bus. com.jalsatix.Activity offers each string token
 * to the registered extensions in turn and forwards its lifecycle to all of them. An extension
 * answers a token it knows with a non-null reply; a reply that comes later goes to the engine
 * through nativeResponse under the same token. Every method here does nothing by default.
 */
package com.jalsatix;

import android.content.Intent;
import android.os.Bundle;

public class PlatformExtension
{
    /**
     * @return the reply to the engine, or null to hand the token to the next extension
     */
    public String process(Activity activity, String function_token, String data)
    {
        return null;
    }

    /**
     * @return true when the result was this extension's, so no other extension sees it
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    public void onActivityDestroyed(Activity activity) {}
    public void onActivityPaused(Activity activity) {}
    public void onActivityResumed(Activity activity) {}
    public void onActivityStarted(Activity activity) {}
    public void onActivityStopped(Activity activity) {}

    /**
     * Sends a late reply to the engine.
     */
    public static native void nativeResponse(String function_token, String data);
}
