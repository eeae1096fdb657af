/*
 * Keeps agreement state in the private "mrgsgdpr" shared preferences. It stores the server's
 * latest agreement version, time and compliance JSON, plus the version, publisher and advertising
 * choice the user agreed to. Writers use apply, so saves are asynchronous, and readers return
 * defaults when nothing is stored. reset wipes every key at once; afterwards getAgreedVersion
 * returns -1 and getAgreementVersion returns 1.
 */
package games.my.mrgs.gdpr.internal

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.annotation.RestrictTo
import org.json.JSONException
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class VersionHandler {
    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_MRGS_GDPR, Context.MODE_PRIVATE)
    }

    fun setAgreementVersion(context: Context, compliance: ComplianceInfo) {
        val prefs = getPrefs(context)
        // The applies flag is written only while its stored value is 0 or absent. Once it has been
        // saved as 1, later compliance data never changes it.
        val firstTime = prefs.getInt(PREF_GDPR_APPLIES, 0) == 0
        prefs.edit().apply {
            putInt(PREF_SERVER_VERSION, compliance.agreementVersion)
            putLong(PREF_SERVER_TIME, compliance.agreementTime)
            putString(PREF_LATEST_COMPLIANCE, compliance.originalJson.toString())
            if (firstTime) {
                putInt(PREF_GDPR_APPLIES, if (compliance.isUnderGDPR) 1 else 0)
            }
        }.apply()
    }

    fun getAgreementVersion(context: Context): Int {
        return getPrefs(context).getInt(PREF_SERVER_VERSION, DEFAULT_SERVER_VERSION)
    }

    fun getAgreementTime(context: Context): Long {
        // A stored value of another type makes getLong throw, so the value is read again as an
        // Int. If that also fails, 0 is returned.
        return try {
            getPrefs(context).getLong(PREF_SERVER_TIME, 0)
        } catch (exc: Exception) {
            try {
                getPrefs(context).getInt(PREF_SERVER_TIME, 0).toLong()
            } catch (exc: Exception) {
                0
            }
        }
    }

    fun getLatestCompliance(context: Context): ComplianceInfo? {
        var result: ComplianceInfo? = null
        try {
            // A missing or empty string yields null. Malformed JSON is logged and also yields
            // null.
            getPrefs(context).getString(PREF_LATEST_COMPLIANCE, null)?.let { string ->
                if (string.isNotEmpty()) {
                    result = ComplianceInfo(JSONObject(string))
                }
            }
        } catch (e: JSONException) {
            Log.e("MRGSGDPR", "Couldn't read latest compliance")
        }
        return result
    }

    fun reset(context: Context) {
        getPrefs(context).edit().clear().apply()
    }

    /**
     * A null publisher or withAdvertising leaves the stored value as it was, while the version is
     * always overwritten.
     */
    fun setAgreedVersion(context: Context, version: Int, publisher: String?, withAdvertising: Boolean? = null) {
        getPrefs(context).edit().apply {
            putInt(PREF_MRGS_GDPR_VERSION, version)
            withAdvertising?.let { putBoolean(PREF_MRGS_GDPR_ADVERTISING, it) }
            publisher?.let { putString(PREF_MRGS_GDPR_PUBLISHER, it) }
        }.apply()
    }

    fun getAgreedVersion(context: Context): Int {
        return getPrefs(context).getInt(PREF_MRGS_GDPR_VERSION, DEFAULT_AGREED_VERSION)
    }

    fun getAgreedPublisher(context: Context): String {
        return getPrefs(context).getString(PREF_MRGS_GDPR_PUBLISHER, "").orEmpty()
    }

    fun isAdvertisingAccepted(context: Context): Boolean {
        return getPrefs(context).getBoolean(PREF_MRGS_GDPR_ADVERTISING, false)
    }

    companion object {
        private const val PREF_SERVER_VERSION: String = "ServerVersion"
        private const val PREF_SERVER_TIME: String = "ServerTime"
        private const val PREF_LATEST_COMPLIANCE: String = "latest_compliance"

        private const val PREF_GDPR_APPLIES: String = "MRGS_gdprApplies"
        private const val PREF_MRGS_GDPR_VERSION: String = "version"
        private const val PREF_MRGS_GDPR_ADVERTISING: String = "advertising"
        private const val PREF_MRGS_GDPR_PUBLISHER: String = "publisher"

        private const val PREF_MRGS_GDPR: String = "mrgsgdpr"

        private const val DEFAULT_SERVER_VERSION: Int = 1

        /**
         * This value is returned while no agreed version has been stored.
         */
        private const val DEFAULT_AGREED_VERSION: Int = -1
    }
}
