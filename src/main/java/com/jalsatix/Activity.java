/*
 * Activity subclass that forwards its lifecycle callbacks, activity results and string-keyed
 * native requests to a static list of registered PlatformExtension objects. Extensions are called
 * in registration order. Lifecycle events go to every extension, always after the superclass
 * handler has run. Results and requests stop at the first extension that claims them: true for a
 * result, a non-null string for a request. Because the list is static, it is shared by every
 * instance of this activity, and registrations outlive any single activity.
 */
package com.jalsatix;

import android.content.Intent;
import android.os.Bundle;

import io.didomi.sdk.exceptions.DidomiNotReadyException;

import java.util.ArrayList;

import logging.ErrorLogger;

public class Activity extends com.DRATATIA.Activity
{
    /**
     * Shared by all instances. Its order decides which extension answers first in onActivityResult
     * and processPlatformExtension.
     */
    private static ArrayList<PlatformExtension> m_platform_extensions = new ArrayList<PlatformExtension>();

    /**
     * Registers platform extensions
     * @param extension platform extension
     */
    public static void registerPlatformExtension(PlatformExtension extension)
    {
        m_platform_extensions.add(extension);
    }

    /**
     * Offers the result to each extension; the first one that handles it ends the chain.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results no extension claims fall through to the superclass. An empty list sends every
        // result straight there.
        for (PlatformExtension extension : m_platform_extensions) {
            if (extension.onActivityResult(this, requestCode, resultCode, data))
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Extensions see the creation only after super.onCreate has finished, so the activity is
     * already initialised when they store or use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The other lifecycle forwarders below follow the same pattern: superclass first, then
        // every extension in order, while holding the list's lock.
        synchronized(m_platform_extensions) {
            for(PlatformExtension p : m_platform_extensions) {
                p.onActivityCreated(this, savedInstanceState);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        synchronized(m_platform_extensions) {
            for(PlatformExtension p : m_platform_extensions) {
                p.onActivityDestroyed(this);
            }
        }
    }

    public void onError(final Exception e)
    {
        // The exception is logged under the "activity" tag with an "Error : " prefix.
        ErrorLogger.logException(e, new StringBuilder("Error : "), "activity");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        synchronized(m_platform_extensions) {
            for(PlatformExtension p : m_platform_extensions) {
                p.onActivityPaused(this);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        synchronized(m_platform_extensions) {
            for(PlatformExtension p : m_platform_extensions) {
                p.onActivityResumed(this);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        synchronized(m_platform_extensions) {
            for(PlatformExtension p : m_platform_extensions) {
                p.onActivitySaveInstanceState(this, outState);
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        synchronized(m_platform_extensions) {
            for(PlatformExtension p : m_platform_extensions) {
                p.onActivityStarted(this);
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        synchronized(m_platform_extensions) {
            for(PlatformExtension p : m_platform_extensions) {
                p.onActivityStopped(this);
            }
        }
    }

    /**
     * processes native platform extensions
     * @return first non-null extension response, or null
     */
    public String processPlatformExtension(String function_token, String data) throws DidomiNotReadyException
    {
        // Stops at the first non-null reply. An extension returning null for a token it does not
        // know, or for a request it cannot answer, hands the token to the next extension. For
        // example, GPSPlatformExtension returns null from "GPSGetPlayer" when no player is signed
        // in.
        synchronized(m_platform_extensions) {
            for(PlatformExtension p : m_platform_extensions) {
                String result = p.process(this, function_token, data);
                if (result != null)
                    return result;
            }
        }
        // Null means no extension produced a reply, including when none is registered.
        return null;
    }
}
