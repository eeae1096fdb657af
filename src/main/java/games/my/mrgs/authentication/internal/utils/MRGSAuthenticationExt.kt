/*
 * Wraps the callback-based getCurrentUser in suspend functions that resume the calling coroutine
 * when the callback fires. getUser turns an error into an Exception carrying the error code and
 * text. getUserOrNull maps any error to null instead.
 */
package games.my.mrgs.authentication.internal.utils

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSError
import games.my.mrgs.authentication.MRGSAuthentication
import games.my.mrgs.authentication.MRGSUser

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
suspend fun MRGSAuthentication.getUser(): MRGSUser = suspendCoroutine { continuation ->
    getCurrentUser(object : MRGSAuthentication.UserCallback {
        override fun onSuccess(user: MRGSUser) {
            continuation.resume(user)
        }

        override fun onError(error: MRGSError) {
            continuation.resumeWithException(Exception("code: ${error.errorCode}, message: ${error.errorText}"))
        }
    })
}

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
suspend fun MRGSAuthentication.getUserOrNull(): MRGSUser? = suspendCoroutine { continuation ->
    getCurrentUser(object : MRGSAuthentication.UserCallback {
        override fun onSuccess(user: MRGSUser) {
            continuation.resume(user)
        }

        override fun onError(error: MRGSError) {
            continuation.resume(null)
        }
    })
}
