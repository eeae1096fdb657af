/*
 * Persists AppsFlyer consent settings as one JSON string under the "tcfCache" key in private
 * shared preferences, and rebuilds either an AppsFlyerConsent or a TCFType from that string. Each
 * call to write replaces the whole cached object. Both readers return null when nothing was
 * written or the JSON cannot be parsed.
 */
package games.my.mrgs.analytics.internal

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.RestrictTo

import com.appsflyer.AppsFlyerConsent

import games.my.mrgs.MRGSLog

import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
class Storage(
    val context: Context
) {

    /**
     * Looked up on every access rather than held in a field. The preferences file name must stay
     * unchanged, or values cached earlier are no longer found.
     */
    private val prefs: SharedPreferences
        get() = context.getSharedPreferences("mrgservice.comon.analytics_shared_preferences", Context.MODE_PRIVATE)

    fun hasTctCache(): Boolean = prefs.getString("tcfCache", null) != null

    fun readConsent(): AppsFlyerConsent? {
        val cache = prefs.getString("tcfCache", null) ?: return null
        if (cache.isNullOrEmpty()) return null

        return try {
            val json = JSONObject(cache)
            // optBoolean gives false for a missing key, so a cache written without consent reads
            // back as a non-GDPR user, with both consent flags false when the user is subject to
            // GDPR.
            if (!json.optBoolean("user_subject_to_gdpr")) {
                AppsFlyerConsent.forNonGDPRUser()
            } else {
                val dataUsage = json.optBoolean("data_usage")
                val adsPersonalization = json.optBoolean("ads_personalization")
                AppsFlyerConsent.forGDPRUser(dataUsage, adsPersonalization)
            }
        } catch (e: Exception) {
            MRGSLog.d("MRGSAppsFlyer error, couldn't read consent: $e")
            null
        }
    }

    fun readTCFType(): TCFType? {
        val cache = prefs.getString("tcfCache", null) ?: return null
        if (cache.isNullOrEmpty()) return null

        return try {
            // Matching uses the enum's stored strings. Any other value, including the empty string
            // optString returns for a missing key, is logged and yields null.
            when (val tcfType = JSONObject(cache).optString("tcfType")) {
                TCFType.AUTOMATIC.value -> TCFType.AUTOMATIC
                TCFType.MANUAL.value -> TCFType.MANUAL
                else -> {
                    MRGSLog.d("MRGSAppsFlyer error, unknown tcf type: $tcfType")
                    null
                }
            }
        } catch (e: Exception) {
            MRGSLog.d("MRGSAppsFlyer error, couldn't read tcf type: $e")
            null
        }
    }

    /**
     * JvmOverloads lets Java callers pass only the type. apply writes to disk asynchronously and
     * reports no failure.
     */
    @JvmOverloads
    fun write(type: TCFType, consent: AppsFlyerConsent? = null) {
        val json = JSONObject()
        json.put("tcfType", type.value)
        consent?.let {
            json.put("user_subject_to_gdpr", it.isUserSubjectToGDPR)
            json.put("data_usage", it.hasConsentForDataUsage)
            json.put("ads_personalization", it.hasConsentForAdsPersonalization)
        }

        val editor = prefs.edit()
        editor.putString("tcfCache", json.toString())
        editor.apply()
    }
}
