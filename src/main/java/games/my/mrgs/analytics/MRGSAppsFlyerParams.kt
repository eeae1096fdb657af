/*
 * Holds AppsFlyer settings: a required dev key plus mutable flags, with a copy constructor behind
 * copy() and a toString that masks the key.
 */
package games.my.mrgs.analytics

import games.my.mrgs.AnalyticsParams
import games.my.mrgs.internal.utils.requireNotEmpty
import games.my.mrgs.utils.MRGSStringUtils

/** Class that stores parameters for AppsFlyer.
 */
class MRGSAppsFlyerParams constructor(val devKey: String) : AnalyticsParams {

    var appInviteOneLink: String? = null
    var isDebuggable: Boolean = false
    var isForwardMetricsEnabled: Boolean = false
    /**
     * This flag defaults to true; every other flag here defaults to false.
     */
    var isForwardPaymentsEnabled: Boolean = true
    private var useDeviceIdAsUserId: Boolean = false
    var waitForCustomerUserIdEnabled: Boolean = false
    var isUninstallMeasurementEnabled: Boolean = false

    companion object {
        /**
         * Rejects an empty devKey with the given message; calling the primary constructor directly
         * skips this check.
         */
        @JvmStatic
        fun init(devKey: String): MRGSAppsFlyerParams {
            requireNotEmpty(devKey) { "AppsFlyer devKey cannot be null or empty." }
            return MRGSAppsFlyerParams(devKey)
        }
    }

    /**
     * Copies every field, including the private useDeviceIdAsUserId, which has no public property
     * to copy through.
     */
    constructor(params: MRGSAppsFlyerParams): this(params.devKey) {
        appInviteOneLink = params.appInviteOneLink
        isDebuggable = params.isDebuggable
        isForwardMetricsEnabled = params.isForwardMetricsEnabled
        isForwardPaymentsEnabled = params.isForwardPaymentsEnabled
        useDeviceIdAsUserId = params.useDeviceIdAsUserId
        waitForCustomerUserIdEnabled = params.waitForCustomerUserIdEnabled
        isUninstallMeasurementEnabled = params.isUninstallMeasurementEnabled
    }

    /**
     * useDeviceIdAsUserId is private, so this setter and shouldUseDeviceIdAsUserId are its only
     * access from outside the class.
     */
    fun setUseDeviceIdAsUserId(useDeviceIdAsUserId: Boolean) {
        this.useDeviceIdAsUserId = useDeviceIdAsUserId
    }

    fun shouldUseDeviceIdAsUserId(): Boolean {
        return useDeviceIdAsUserId
    }

    /**
     * devKey is masked with MRGSStringUtils.hideSecret before it is logged; the other fields are
     * printed as they are.
     */
    override fun toString(): String {
        return "MRGSAppsFlyerParams{" +
                "devKey='" + MRGSStringUtils.hideSecret(devKey) + '\''.toString() +
                ", appInviteOneLink='" + appInviteOneLink + '\''.toString() +
                ", isDebuggable=" + isDebuggable +
                ", isForwardMetricsEnabled=" + isForwardMetricsEnabled +
                ", isForwardPaymentsEnabled=" + isForwardPaymentsEnabled +
                ", useDeviceIdAsUserId=" + useDeviceIdAsUserId +
                ", waitForCustomerUserIdEnabled=" + waitForCustomerUserIdEnabled +
                '}'.toString()
    }

    /**
     * Returns a new instance, so changing flags on the copy leaves this object unchanged.
     */
    override fun copy(): MRGSAppsFlyerParams {
        return MRGSAppsFlyerParams(this)
    }
}
