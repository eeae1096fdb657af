/*
 * Error callback that ignores every Throwable it receives.
 */
package io.bidmachine.rendering.internal.meanbackground

object NoOpErrorHandler : (Throwable) -> Unit {
    override fun invoke(e: Throwable) { }
}
