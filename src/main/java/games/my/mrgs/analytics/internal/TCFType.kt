/*
 * Names the two TCF modes by the strings that Storage writes and matches.
 */
package games.my.mrgs.analytics.internal

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
enum class TCFType(val value: String) {
    AUTOMATIC("automatic"),
    MANUAL("manual"),
}
