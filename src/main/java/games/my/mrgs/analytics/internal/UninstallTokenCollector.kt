/*
 * Sends each push token from the flow to AppsFlyer as the uninstall-tracking token, using the
 * context captured at construction.
 */
package games.my.mrgs.analytics.internal

import android.content.Context

import com.appsflyer.AppsFlyerLib

import games.my.mrgs.MRGSLog

import kotlinx.coroutines.flow.FlowCollector

/**
 * Internal data collector, just for transporting token to proper service
 */
internal class UninstallTokenCollector(val context: Context) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // A non-String emission throws ClassCastException here, which ends this collecting
        // coroutine.
        value as String
        MRGSLog.d("MRGSAppsFlyer#updateServerUninstallToken: $value")
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, value)
    }

}
