/*
 * Holds a retry predicate over a request and its response, evaluated with a ShouldRetryContext
 * that exposes the retry count.
 */
package games.my.mrgs.internal.api

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class HttpRequestRetry {

    class Configuration {
        internal lateinit var shouldRetry: ShouldRetryContext.(HttpRequest, HttpResponse) -> Boolean

        init {
            // Defaults to retrying 5xx responses, so the lateinit shouldRetry is set before any
            // read; retryIf replaces it.
            retryOnServerErrors()
        }

        fun retryIf(block: ShouldRetryContext.(request: HttpRequest, response: HttpResponse) -> Boolean) {
            shouldRetry = block
        }

        fun retryOnServerErrors() {
            retryIf { _, response ->
                response.code() in 500..599
            }
        }
    }

    class ShouldRetryContext(val retryCount: Int)
}
