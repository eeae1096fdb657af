/*
 * Adds a retry block to HttpRequest.Builder. It builds a fresh Configuration, lets the block fill
 * it, passes it to retryConfiguration and returns the builder for chaining.
 */
package games.my.mrgs.internal

import androidx.annotation.RestrictTo

import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.HttpRequestRetry

/**
 * Configures the retry behaviour of the request through a [HttpRequestRetry.Configuration].
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
inline fun HttpRequest.Builder.retry(block: HttpRequestRetry.Configuration.() -> Unit): HttpRequest.Builder {
    val requestRetryConfig = HttpRequestRetry.Configuration()
    block(requestRetryConfig)
    retryConfiguration(requestRetryConfig)
    return this
}
