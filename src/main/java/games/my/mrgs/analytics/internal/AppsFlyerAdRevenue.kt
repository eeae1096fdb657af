/*
 * Turns an ad-revenue report into an AppsFlyer revenue event. The caller's mediation network name
 * is mapped to the AppsFlyer enum, and the caller's payload is merged with SDK identifiers in the
 * device-id callback. A few known keys are then reordered before the event is handed to
 * AppsFlyerLib. Errors are caught and logged, so the caller never sees an exception.
 */
package games.my.mrgs.analytics.internal

import androidx.annotation.RestrictTo

import com.appsflyer.AFAdRevenueData
import com.appsflyer.AppsFlyerLib
import com.appsflyer.MediationNetwork

import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSUsers

/**
 * Internal usage only
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal object AppsFlyerAdRevenue {
    /**
     * Names match exactly and are case-sensitive, so "applovinmax" or any unlisted name falls to
     * CUSTOM_MEDIATION rather than failing.
     */
    private fun from(mediationNetwork: String): MediationNetwork {
        return when (mediationNetwork) {
            "Admost" -> MediationNetwork.ADMOST

            "Appodeal" -> MediationNetwork.APPODEAL

            "ApplovinMax" -> MediationNetwork.APPLOVIN_MAX

            "Tradplus" -> MediationNetwork.TRADPLUS

            "DirectMonetization" -> MediationNetwork.DIRECT_MONETIZATION_NETWORK

            "IronSource" -> MediationNetwork.IRONSOURCE

            "GoogleAdMob" -> MediationNetwork.GOOGLE_ADMOB

            "Unity" -> MediationNetwork.UNITY

            "Topon" -> MediationNetwork.TOPON

            "Fyber" -> MediationNetwork.FYBER

            "ChartBoost" -> MediationNetwork.CHARTBOOST

            "Toponpte" -> MediationNetwork.TOPON_PTE

            "Yandex" -> MediationNetwork.YANDEX

            else -> MediationNetwork.CUSTOM_MEDIATION
        }
    }
    /**
     * Send ad revenue data to [AppsFlyerLib]
     * @param monetizationNetwork monetization network name
     * @param mediationNetwork mediation network name
     * @param currencyCode currency code
     * @param revenue revenue
     * @param payload additional data (optional)
     */
    fun logAdRevenue(
        monetizationNetwork: String,
        mediationNetwork: String,
        currencyCode: String,
        revenue: Double,
        payload: Map<String, Any>? = null
    ) {
        // All work runs inside this callback, so logAdRevenue can return before the event is sent.
        // The device id may arrive as null.
        MRGSDevice.getInstance().getOpenUDID { deviceId: String? ->
            try {
                val data = AFAdRevenueData(
                    monetizationNetwork,
                    from(mediationNetwork),
                    currencyCode,
                    revenue
                )
                // Copies the payload so the caller's map is never modified. A null payload starts
                // an empty map, and toMutableMap keeps insertion order, which the reordering below
                // relies on.
                val params: MutableMap<String, Any?> = payload?.toMutableMap() ?: mutableMapOf()
                // Add system params which ideally always overrides other incoming params
                params["sender"] = "client"
                // The user id is written after the payload is copied, so it replaces any caller
                // value under "mrgs_user_id". A null or empty id leaves the caller's value, if
                // any, in place.
                MRGSUsers.getInstance().currentUserId?.let {
                    if (it.isNotEmpty()) {
                        params["mrgs_user_id"] = it
                    }
                }
                // Unlike the user id, the device id is not checked for emptiness; any non-null
                // value overwrites a caller-supplied "mrgs_device_id".
                deviceId?.let {
                    params["mrgs_device_id"] = it
                }

                /*
                    Move these keys to the end of the map
                 */
                params.remove("country")?.let {
                    params["country"] = it
                }
                // Absent keys stay absent. Present ones end up last, in the order country,
                // ad_unit, ad_type, placement, whatever their original positions.
                params.remove("ad_unit")?.let {
                    params["ad_unit"] = it
                }
                params.remove("ad_type")?.let {
                    params["ad_type"] = it
                }
                params.remove("placement")?.let {
                    params["placement"] = it
                }
                MRGSLog.d("MRGSAnalytics#logAdRevenue")
                AppsFlyerLib.getInstance().logAdRevenue(data, params)
            } catch (t: Throwable) {
                // Catching Throwable also covers failures in AFAdRevenueData construction and in
                // AppsFlyerLib. The event is then dropped after a log line.
                MRGSLog.error("MRGSAnalytics#logAdRevenue failed cause: $t")
            }
        }
    }
}
