/*
 * Holds the settings an app supplies to start the service: a required app id, secret and platform,
 * plus optional flags and strings for debugging, test device, crash reports, push icons, deferred
 * push start, billing substitution and utm source. Instances come from init, which validates the
 * three required values, from a JSONObject through from, or from copy. toJson and the JSON
 * constructor use the same snake_case keys for the fields they share. toString passes the secret
 * through MRGSStringUtils.hideSecret and leaves out optional strings that are null.
 */
package games.my.mrgs

import games.my.mrgs.internal.utils.requireNotEmpty
import games.my.mrgs.utils.MRGSStringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * The **MRGServiceParams** class contains user-specified MRGS service init parameters
 */
class MRGServiceParams {
    @JvmField
    val appId: String?
    @JvmField
    val appSecret: String?
    @JvmField
    val platform: MRGSPlatform?
    @JvmField
    var debuggable = false
    @JvmField
    var testDevice = false
    @JvmField
    var crashReportEnabled = false
    @JvmField
    var pushIcon: String? = null
    @JvmField
    var pushIconLarge: String? = null
    @JvmField
    var deferredPushStart = false
    @JvmField
    var billingSubstitution: String? = null
    @JvmField
    var utmSource: String? = null

    companion object {
        /**
         * Creates a minimal MRGServiceParams instance with app id, app secret and platform.
         */
        @JvmStatic
        fun init(appId: String?, appSecret: String?, platform: MRGSPlatform?): MRGServiceParams {
            // An empty or null id or secret fails through requireNotEmpty, while a null platform
            // raises NullPointerException.
            requireNotEmpty(appId) { "MRGS appId cannot be null or empty" }
            requireNotEmpty(appSecret) { "MRGS appSecret cannot be null or empty" }
            if (platform == null) {
                throw NullPointerException("MRGS platform cannot be null")
            }
            // The three-argument constructor does no checks of its own, so init is the validated
            // way in.
            return MRGServiceParams(appId, appSecret, platform)
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun from(json: JSONObject): MRGServiceParams {
            return MRGServiceParams(json)
        }
    }

    /**
     * Make a copy of the current MRGServiceParams instance.
     */
    fun copy(): MRGServiceParams {
        // The copy constructor copies every field, with object values copied by reference.
        return MRGServiceParams(this)
    }

    fun getAppId(): String? {
        return appId
    }

    fun getAppSecret(): String? {
        return appSecret
    }

    fun getPlatform(): MRGSPlatform? {
        return platform
    }

    /**
     * Serialize to JSON.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val json: JSONObject = JSONObject()
        // putOpt skips null values, so a null id, secret, icon, substitution or utm source
        // produces no key rather than a JSON null.
        json.putOpt("app_id", appId)
        json.putOpt("app_secret", appSecret)
        // A null platform makes toJson throw NullPointerException; this can happen only for
        // instances built with the unchecked constructor.
        json.putOpt("platform", platform!!.platformName)
        json.putOpt("is_debuggable", debuggable)
        json.putOpt("is_test_device", testDevice)
        json.putOpt("is_crash_report_enabled", crashReportEnabled)
        json.putOpt("push_icon", pushIcon)
        json.putOpt("push_icon_large", pushIconLarge)
        json.putOpt("substitution_billing", billingSubstitution)
        json.putOpt("utm_source", utmSource)
        return json
    }

    fun setDebuggable(isDebuggable: Boolean) {
        this.debuggable = isDebuggable
    }

    fun isDebuggable(): Boolean {
        return debuggable
    }

    /**
     * Specifies if the device is a test device.
     */
    fun setTestDevice(isTestDevice: Boolean) {
        this.testDevice = isTestDevice
    }

    /**
     * Returns the previously set test device flag.
     * @see .setTestDevice
     */
    fun isTestDevice(): Boolean {
        return testDevice
    }

    /**
     * Specifies if crash report feature should be enabled.
     */
    fun setCrashReportEnabled(isCrashEnabled: Boolean) {
        this.crashReportEnabled = isCrashEnabled
    }

    /**
     * Returns the crash report enabled flag
     * @see .setCrashReportEnabled
     */
    fun isCrashReportEnabled(): Boolean {
        return crashReportEnabled
    }

    /**
     * Sets the name of the push icon.
     */
    fun setPushIcon(pushIcon: String?) {
        this.pushIcon = pushIcon
    }

    /**
     * Returns the current push icon name.
     * @see .setPushIcon
     */
    fun getPushIcon(): String? {
        return pushIcon
    }

    /**
     * Sets the name of the large push icon.
     */
    fun setPushIconLarge(pushIconLarge: String?) {
        this.pushIconLarge = pushIconLarge
    }

    /**
     * Returns the current large push icon name.
     * @see .setPushIconLarge
     */
    fun getPushIconLarge(): String? {
        return pushIconLarge
    }

    fun setDeferredPushStart(value: Boolean) {
        this.deferredPushStart = value
    }

    fun isDeferredPushStart(): Boolean {
        return deferredPushStart
    }

    /**
     * Specifies name of the billing package to substitute.
     */
    fun setBillingSubstitution(billingSubstitution: String?) {
        this.billingSubstitution = billingSubstitution
    }

    /**
     * Returns the current billing substitution package name.
     * @see .setBillingSubstitution
     */
    fun getBillingSubstitution(): String? {
        return billingSubstitution
    }

    /**
     * Returns the utm_source parameter.
     */
    fun getUtmSource(): String? {
        return utmSource
    }

    /**
     * Specifies the utm_source parameter.
     */
    fun setUtmSource(source: String?) {
        this.utmSource = source
    }

    override fun toString(): String {
        // The secret goes through MRGSStringUtils.hideSecret before it is appended; the other
        // required values are printed as they are.
        val sb: StringBuilder = StringBuilder("MRGServiceParams{")
                .append("appId='").append(appId).append('\'')
                .append(", appSecret='").append(MRGSStringUtils.hideSecret(appSecret)).append('\'')
                .append(", platform=").append(platform)
                .append(", isDebuggable=").append(debuggable)
                .append(", isTestDevice=").append(testDevice)
                .append(", isCrashReportEnabled=").append(crashReportEnabled)

        // Only null is left out; an empty string, which the JSON constructor produces for absent
        // keys, still prints as ''.
        if (pushIcon != null) {
            sb.append(", pushIcon='").append(pushIcon).append('\'')
        }

        if (pushIconLarge != null) {
            sb.append(", pushIconLarge='").append(pushIconLarge).append('\'')
        }

        if (utmSource != null) {
            sb.append(", utmSource='").append(utmSource).append('\'')
        }

        if (billingSubstitution != null) {
            sb.append(", substitutionBilling='").append(billingSubstitution).append('\'')
        }

        sb.append('}')

        return sb.toString()
    }

    /**
     * Unvalidated: any of the three values may be null here, unlike in init.
     */
    constructor(appId: String?, appSecret: String?, platform: MRGSPlatform?) : super() {
        this.appId = appId
        this.appSecret = appSecret
        this.platform = platform
    }

    constructor(params: MRGServiceParams) {
        this.appId = params.appId
        this.appSecret = params.appSecret
        this.platform = params.platform
        this.debuggable = params.debuggable
        this.testDevice = params.testDevice
        this.crashReportEnabled = params.crashReportEnabled
        this.pushIcon = params.pushIcon
        this.pushIconLarge = params.pushIconLarge
        this.deferredPushStart = params.deferredPushStart
        this.billingSubstitution = params.billingSubstitution
        this.utmSource = params.utmSource
    }

    @Throws(JSONException::class)
    constructor(json: JSONObject) {
        // optString returns an empty string for a missing key, so an absent app_id is caught by
        // the isEmpty check below rather than arriving as null.
        this.appId = json.optString("app_id")
        if (MRGSStringUtils.isEmpty(appId)) {
            throw JSONException("App id cannot be null or empty.")
        }

        this.appSecret = json.optString("app_secret")
        if (MRGSStringUtils.isEmpty(appSecret)) {
            throw JSONException("App secret cannot be null or empty.")
        }

        try {
            val platformName: String = json.optString("platform")
            // An IllegalArgumentException from MRGSPlatform.from is rethrown as JSONException, so
            // callers of from(json) face a single checked exception type.
            this.platform = MRGSPlatform.from(platformName)
        } catch (e: IllegalArgumentException) {
            throw JSONException("Invalid MRGS platform: " + json.optString("platform"))
        }
        // Missing boolean keys default to false, matching the field initialisers.
        this.debuggable = json.optBoolean("is_debuggable", false)
        this.testDevice = json.optBoolean("is_test_device", false)
        this.crashReportEnabled = json.optBoolean("is_crash_report_enabled", false)
        // Absent keys become empty strings, not null. So after toJson drops a null pushIcon,
        // reading the JSON back gives '', and toString then prints it.
        this.pushIcon = json.optString("push_icon")
        this.pushIconLarge = json.optString("push_icon_large")
        this.deferredPushStart = json.optBoolean("deferred_push_start", false)
        this.billingSubstitution = json.optString("substitution_billing")
        this.utmSource = json.optString("utm_source")
    }
}
