/*
 * Converts a user JSON object from the authentication server into an MRGSUser. parseUser reads
 * user_id from the top level and every other field from the nested profile_fields object. The
 * private helpers each normalize one field and return an empty string, not an error, when data is
 * absent or malformed.
 */
package games.my.mrgs.authentication.mygames.internal.api

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSLog
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.internal.AuthUser

import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
object ParseUtils {

    /**
     * An empty value or "0000-00-00" gives "". A parseable date is reformatted, so "1990-05-17"
     * becomes "17.05.1990". Any parse exception is logged and also yields "".
     */
    private fun parseBirthday(data: JSONObject): String = data.optString("birthday").run {
        if (isNullOrEmpty() || this == "0000-00-00") "" else try {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(this)?.run {
                SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH).format(this)
            } ?: String()
        } catch (e: Exception) {
            MRGSLog.error("ParseUtils#parseBirthday failed: $e")
            String()
        }
    }

    /**
     * A full name is built only when both parts are present. Either name missing gives "", not a
     * half name.
     */
    private fun parseFullName(data: JSONObject): String {
        val firstName = data.optString("first_name", "")
        if (firstName.isNullOrEmpty()) return String()
        val lastName = data.optString("last_name", "")
        if (lastName.isNullOrEmpty()) return String()
        return "$firstName $lastName"
    }

    private fun parseGender(data: JSONObject): String {
        // A missing gender defaults to "u" and so reads "unknown". Every value other than "m" or
        // "u" maps to "female".
        return when (data.optString("gender", "u")) {
            "m" -> "male"
            "u" -> "unknown"
            else -> "female"
        }
    }

    fun parseUser(data: JSONObject): MRGSUser {
        // A missing user_id becomes "-1". A missing profile_fields object is replaced by an empty
        // one, so every profile field falls back to its default.
        val userId = data.optString("user_id", "-1")
        val profile = data.optJSONObject("profile_fields") ?: JSONObject()
        return AuthUser.builder(userId, "mygames")
            .withNickName(profile.optString("nickname", ""))
            .withFirstName(profile.optString("first_name", ""))
            .withLastName(profile.optString("last_name", ""))
            .withFullName(parseFullName(profile))
            .withGender(parseGender(profile))
            .withBirthDate(parseBirthday(profile))
            .build()
    }
}
