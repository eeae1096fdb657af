/*
 * Keeps AppsFlyer in sync with SDK state. initialize first pushes the current identifier set as
 * AppsFlyer additional data. It then launches coroutines that collect the user-change, consent
 * and, optionally, push-token flows, each through a collector class that calls back into this
 * instance. User changes trigger a login event and a fresh identifier push. Consent values go to
 * an externally set listener.
 */
package games.my.mrgs.analytics.internal

import android.content.Context

import androidx.annotation.RestrictTo

import com.appsflyer.AppsFlyerLib

import games.my.mrgs.MRGSUsers
import games.my.mrgs.analytics.MRGSAnalytics
import games.my.mrgs.analytics.MRGSAppsFlyerParams
import games.my.mrgs.internal.ConsentStatus
import games.my.mrgs.internal.CoreDelegates
import games.my.mrgs.internal.MRGSUsersImpl
import games.my.mrgs.internal.utils.DeviceUtils
import games.my.mrgs.utils.optional.Consumer

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class AppsFlyerKt : CoroutineScope {

    /**
     * With SupervisorJob, one failing collector coroutine does not cancel the other collectors in
     * this scope.
     */
    override val coroutineContext: CoroutineContext =
        SupervisorJob() + Dispatchers.Default + CoroutineName("MRGSAppsFlyer")

    /**
     * Set from outside. While it is null, consent changes are received but dropped.
     */
    var onConsentCollectionChangedListener: Consumer<ConsentStatus>? = null

    /**
     * Sends nothing when there is no current user. An empty id is still sent, unlike in ad revenue
     * logging.
     */
    internal fun onUserChanged() {
        MRGSUsers.getInstance().currentUserId?.let {
            MRGSAnalytics.getInstance().sendEvent("mrgs_user_login", mapOf(
                    "mrgs_user_id" to it
            ))
        }
    }

    /**
     * Builds a new map on every call and hands the whole map to setAdditionalData. An identifier
     * that is unavailable or has a null id is simply not in the map.
     */
    internal fun updateAdditionalParams() {
        DeviceUtils.getDeviceIdAsync { deviceId ->
            val payload: MutableMap<String, Any> = mutableMapOf()
            deviceId?.let {
                payload["mrgs_device_id"] = it
            }
            MRGSUsers.getInstance().currentUserId?.let {
                payload["mrgs_user_id"] = it
            }
            if (DeviceUtils.isGaidAvailable()) {
                DeviceUtils.getGaidInfo()?.id?.let {
                    payload["advertising_id"] = it
                }
            }
            if (DeviceUtils.isAsidAvailable()) {
                DeviceUtils.getAsidInfo()?.id?.let {
                    payload["appset_id"] = it
                }
            }
            if (DeviceUtils.isOaidAvailable()) {
                DeviceUtils.getOaidInfo()?.id?.let {
                    payload["oaid"] = it
                }
            }
            if (DeviceUtils.isOdidAvailable()) {
                DeviceUtils.getOdidInfo()?.id?.let {
                    payload["odid"] = it
                }
            }
            if (DeviceUtils.isAfidAvailable()) {
                DeviceUtils.getAfidInfo()?.id?.let {
                    payload["amazon_advertising_id"] = it
                }
            }
            AppsFlyerLib.getInstance().setAdditionalData(payload)
        }
    }

    /**
     * Identifiers are pushed before any subscription starts. Each call launches a new set of
     * collectors in this same scope.
     */
    fun initialize(context: Context, appsFlyerParams: MRGSAppsFlyerParams) {
        updateAdditionalParams()
        // Requires the users instance to be MRGSUsersImpl, since only that type exposes
        // onUserChangedEvent.
        launch(Dispatchers.Default) {
            (MRGSUsers.getInstance() as MRGSUsersImpl).onUserChangedEvent.collect(UserChangeCollector(this@AppsFlyerKt))
        }
        launch(Dispatchers.Default) {
            CoreDelegates.onConsentChanged.collect(ConsentCollector(this@AppsFlyerKt))
        }
        // The push-token flow is collected only when uninstall measurement is enabled; otherwise
        // token changes never reach AppsFlyer.
        if (appsFlyerParams.isUninstallMeasurementEnabled) {
            launch(Dispatchers.Default) {
                CoreDelegates.onFirebasePushTokenChanged.collect(UninstallTokenCollector(context))
            }
        }
    }

}
