/*
 * Turns the callback-based Open UDID lookup into a suspend function.
 */
package games.my.mrgs.internal.utils

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSDevice

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Suspends until the Open UDID is delivered and returns it
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal suspend fun MRGSDevice.getDeviceId() : String? {
    // The caller stays suspended until result is called, and a null uuid is returned as it is.
    return suspendCoroutine { continuation ->
        getOpenUDID(object : MRGSDevice.CallbackOpenUDID {
            override fun result(uuid: String?) {
                continuation.resume(uuid)
            }
        })
    }
}
