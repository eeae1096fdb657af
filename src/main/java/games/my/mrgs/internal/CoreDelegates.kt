/*
 * Exposes the dispatcher's mutable flows as read-only SharedFlows, so collectors can observe
 * consent and push-token events while only CoreDispatcher emits them.
 */
package games.my.mrgs.internal

import androidx.annotation.RestrictTo

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Read-only view of the events dispatched by [CoreDispatcher].
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public object CoreDelegates {

    public val onConsentChanged: SharedFlow<ConsentStatus> =
        CoreDispatcher.onConsentChanged.asSharedFlow()

    public val onFirebasePushTokenChanged: SharedFlow<String> =
        CoreDispatcher.onFirebaseNewToken.asSharedFlow()
}
