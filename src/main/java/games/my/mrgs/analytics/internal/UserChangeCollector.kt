/*
 * Ignores the emitted value. Each emission sends a login event, then refreshes the identifiers
 * given to AppsFlyer.
 */
package games.my.mrgs.analytics.internal

import kotlinx.coroutines.flow.FlowCollector

internal class UserChangeCollector(private val appsFlyer: AppsFlyerKt) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        appsFlyer.onUserChanged()
        appsFlyer.updateAdditionalParams()
    }

}
