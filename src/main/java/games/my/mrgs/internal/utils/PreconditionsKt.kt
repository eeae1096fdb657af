/*
 * Argument checks that reject null or empty character sequences with IllegalArgumentException and
 * return the value unchanged.
 */
package games.my.mrgs.internal.utils

import androidx.annotation.RestrictTo

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal fun<T: CharSequence?> requireNotEmpty(string: T): T {
    require(!string.isNullOrEmpty())
    return string
}

@OptIn(ExperimentalContracts::class)
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal inline fun<T: CharSequence?> requireNotEmpty(string: T, lazyMessage: () -> Any): T {
    // Lets callers treat the argument as non-null once this call returns.
    contract {
        returnsNotNull() implies (string != null)
    }

    if (string.isNullOrEmpty()) {
        // The message lambda runs only when the check fails.
        val message = lazyMessage()
        throw IllegalArgumentException(message.toString())
    } else {
        return string
    }
}
