/*
 * Tracks activity lifecycle events. The started or resumed activity is saved in StorageUtils
 * through a weak reference, and pause and resume each post a c_2 built with a different code to
 * ConnectivityUtils. Every handler catches any Throwable, so a failure here never propagates into
 * the platform's lifecycle dispatch.
 */
package io.bidmachine

import a7.c_2
import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.bidmachine.core.ConnectivityUtils
import io.bidmachine.util.StorageUtils
import java.lang.ref.WeakReference

class ActivityTracker : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity) {
        try {
            ConnectivityUtils.post(c_2(15))
        } catch (e: Throwable) {
        }
    }

    override fun onActivityResumed(activity: Activity) {
        try {
            // The weak reference lets the activity be collected after destruction even while it is
            // still stored here.
            StorageUtils.currentActivity = WeakReference(activity)
            ConnectivityUtils.post(c_2(14))
        } catch (e: Throwable) {
        }
    }

    override fun onActivityStarted(activity: Activity) {
        try {
            // Setting it on start as well means it is available before the activity reaches
            // resume.
            StorageUtils.currentActivity = WeakReference(activity)
        } catch (e: Throwable) {
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
}
