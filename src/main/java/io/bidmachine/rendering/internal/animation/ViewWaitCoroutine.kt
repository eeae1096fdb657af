/*
 * Suspends until the wrapped view is ready; both methods make the identical awaitReady call.
 */
package io.bidmachine.rendering.internal.animation

import android.view.View
import io.bidmachine.util.awaitReady

internal class ViewWaitCoroutine(private val view: View) {

    suspend fun awaitView() = view.awaitReady()

    suspend fun awaitViewAgain() = view.awaitReady()
}
