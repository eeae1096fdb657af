/*
 * Holds the mutable flows behind consent and push-token events. The dispatch methods emit without
 * suspending, and each new collector first receives the latest value.
 */
package games.my.mrgs.internal

import androidx.annotation.RestrictTo

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Dispatch or produce events within the core.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public object CoreDispatcher {

    /**
     * One replay slot plus five extra slots; when these are full, tryEmit drops the oldest value
     * instead of failing, so slow collectors may miss values.
     */
    internal val onConsentChanged = MutableSharedFlow<ConsentStatus>(
        replay = 1,
        extraBufferCapacity = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    internal val onFirebaseNewToken = MutableSharedFlow<String>(
        replay = 1,
        extraBufferCapacity = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    fun dispatchConsentStatus(status: ConsentStatus) {
        onConsentChanged.tryEmit(status)
    }

    fun dispatchFirebasePushToken(pushToken: String) {
        onFirebaseNewToken.tryEmit(pushToken)
    }
}
