/*
 * Sends the device's Google Play purchase history to the metrics center automatically.
 * initializeBillingWrapper must run first to create the billing wrapper. After that,
 * trackPurchasesIfAvailable is given activities, and only the billing library's proxy activity
 * starts a background fetch of the history. Each purchase returned is handed to MetricsCenter as a
 * history event, but only when remote config is loaded and allows auto tracking. One shared
 * instance is obtained through getInstance.
 */
package games.my.mrgs.internal.payautotracker

import android.app.Activity
import android.content.Context

import androidx.annotation.NonNull
import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.config.MRGSRemoteConfig
import games.my.mrgs.metrics.MetricsCenter
import games.my.mrgs.utils.MRGSThreadUtil

import kotlin.jvm.JvmStatic

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class InAppPurchaseTracker private constructor() {
    private var billingClientWrapper: InAppGoogleBillingClientWrapper? = null

    private fun sendPurchaseRequest(purchase: InAppHistoryPurchase) {
        MetricsCenter.getInstance().addHistoryPurchaseEvent(purchase)
    }

    private fun trackPurchases() {
        val cfg = MRGSRemoteConfig.getInstance().latestConfig

        // Nothing is sent while no remote config has been loaded.
        if (cfg == null || cfg.isAutoTrackingDisabled) return

        billingClientWrapper?.getPurchaseHistory {
            // A null history list from the wrapper is skipped without sending anything.
            it?.let { purchases ->
                for (purchase in purchases) {
                    sendPurchaseRequest(purchase)
                    MRGSLog.d("$TAG sendPurchaseRequest item: ${purchase.productIds}")
                }
            }
        }
    }

    fun initializeBillingWrapper(context: Context) {
        try {
            // The wrapper is stored before initialization runs.
            InAppGoogleBillingClientWrapper().also { billingClientWrapper = it }.initialize(context)
            MRGSLog.d("InAppPurchaseTracker was initialized.")
        } catch (e: NoClassDefFoundError) {
            MRGSLog.d("Not found Google billing library: " + e.message)
        }
    }

    fun trackPurchasesIfAvailable(@NonNull activity: Activity) {
        if (billingClientWrapper == null) return
        if (GOOGLE_BILLING_ACTIVITY_NAME == activity.javaClass.name) {
            MRGSThreadUtil.invokeInBackground { trackPurchases() }
        }
    }

    companion object {
        private val TAG = InAppPurchaseTracker::class.java.kotlin.simpleName

        @Volatile
        private var instance: InAppPurchaseTracker? = null
        private const val GOOGLE_BILLING_ACTIVITY_NAME = "com.android.billingclient.api.ProxyBillingActivity"

        @JvmStatic
        fun getInstance(): InAppPurchaseTracker {
            // The volatile read avoids locking once the instance exists. The second check inside
            // synchronized stops two threads from each building an instance.
            return instance ?: synchronized(this) {
                var localInstance = instance
                if (localInstance == null) {
                    localInstance = InAppPurchaseTracker()
                    instance = localInstance
                }
                localInstance
            }
        }
    }
}
