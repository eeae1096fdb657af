/*
 * Returns null when the key is absent, instead of optString's empty-string default.
 */
package games.my.mrgs.internal.utils

import androidx.annotation.RestrictTo

import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal fun JSONObject.optStringOrNull(name: String) : String? {
    return if (has(name)) optString(name) else null
}
