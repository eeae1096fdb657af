/*
 * Builds one map of cache parameters from two adapters, each included only when the track event
 * type is in that adapter's enabled set, then logs the map and hands it to the callback. Failures
 * in either adapter are swallowed, so the callback still runs, possibly with an empty map.
 */
package io.bidmachine

import eg.L
import io.bidmachine.util.StorageUtils
import io.bidmachine.util.taskmanager.CoroutineTask
import kotlin.coroutines.CoroutineContext

/**
 * Задача, которая собирает кэш параметры рекламы через указанные адаптеры в [collector].
 */
class CacheParamsTask(
    val collector: AdResponseCacheParamsCollector,
    val trackEventType: TrackEventType,
    val request: AdResponse?,
    val callback: AdResponseCacheParamsCollector.Callback,
) : CoroutineTask() {

    override suspend fun collectCacheParams(context: CoroutineContext) {
        // Adaptive resource params are added after ad response params, so on a duplicate key the
        // adaptive value wins.
        val result = buildMap {
            if (collector.adResponseCacheEnabledEvents.contains(trackEventType)) {
                try {
                    val request = request
                    if (request != null) {
                        val params = collector.adResponseCacheParamsAdapter.getCacheParams(request)
                        if (!params.isNullOrEmpty()) {
                            putAll(params)
                        }
                    }
                } catch (e: Throwable) {
                }
            }

            if (collector.adaptiveResourcesCacheEnabledEvents.contains(trackEventType)) {
                try {
                    // A null request, or missing ad data, params or bid payload, skips this
                    // adapter.
                    val params = request?.adData?.params?.bidPayload?.let { bidPayload ->
                        collector.adaptiveResourcesCacheParamsAdapter.getCacheParams(bidPayload)
                    }
                    if (!params.isNullOrEmpty()) {
                        putAll(params)
                    }
                } catch (e: Throwable) {
                }
            }
        }

        collector.logger.log("AdResponseCacheParamsCollector") {
            "${trackEventType.actionValue}. Collected cache params: ${StorageUtils.describe(result)}"
        }

        // The callback runs inside a block passed to L with the collector's mainDispatcher.
        L(collector.mainDispatcher) {
            callback.onCacheParamsCollected(trackEventType, result)
        }
    }
}
