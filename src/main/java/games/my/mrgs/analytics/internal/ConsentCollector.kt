/*
 * Casts each emission to ConsentStatus and passes it to the AppsFlyerKt listener; when no listener
 * is set, the value is dropped.
 */
package games.my.mrgs.analytics.internal

import games.my.mrgs.internal.ConsentStatus

import kotlinx.coroutines.flow.FlowCollector

internal class ConsentCollector(private val appsFlyer: AppsFlyerKt) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        appsFlyer.onConsentCollectionChangedListener?.accept(value as ConsentStatus)
    }
}
