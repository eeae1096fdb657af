/*
 * Sends a request again through the interceptor chain until the status is 200, 400 or 404 or the
 * retries run out. It waits longer before each new try.
 */
package games.my.mrgs.gdpr.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.internal.api.HttpResponse
import java.util.concurrent.TimeUnit

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class RetryRequestInterceptor(private val maxTries: Int) : games.my.mrgs.internal.api.HttpInterceptor {

    private val defaultRetryDelay = TimeUnit.SECONDS.toMillis(3)

    /**
     * A null response counts as retryable.
     */
    private fun canRetry(response: HttpResponse?): Boolean = response?.code()?.let {
        when (it) {
            200, 400, 404 -> false
            else -> true
        }
    } ?: true

    override fun intercept(chain: games.my.mrgs.internal.api.HttpInterceptor.Chain): HttpResponse {
        var response = chain.proceed(chain.request())
        var tryCount = 0
        while (tryCount < maxTries && canRetry(response)) {
            tryCount++
            try {
                // The waits grow linearly. With maxTries 3 they are 3, 6 and 9 seconds, 18 s extra
                // at most. An interrupt ends the retries and stays set for the caller.
                Thread.sleep(defaultRetryDelay * tryCount)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                break
            }
            response = chain.proceed(chain.request())
        }

        return response!!
    }
}
