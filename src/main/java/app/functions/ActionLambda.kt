/*
 * Implements a one-argument callback whose kind selects the behaviour, while first and second hold
 * captured values that each kind casts to its own types. Kinds 0, 1, 2, 6 and the default branch
 * perform side effects and return Unit. Kinds 3, 4 and 5 return the result of the call they
 * delegate to. The secondary constructor builds kind 3. Each kind must be paired with captured
 * values of matching types, or the casts throw.
 */
package app.functions

import android.content.Context
import android.view.View
import com.moloco.sdk.internal.publisher.w0_2
import com.moloco.sdk.publisher.createAdInfo
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.w_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.a_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.c_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.m_2
import content.OutgoingContent
import dispatch.HandlerDispatcher
import errors.UnhandledCaseException
import http.HeaderListBuilder
import http.HeaderValues
import http.StaticHeaders
import layout.LayoutHandle
import runtime.StateValue

class ActionLambda(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : Function1<Any?, Any?> {

    /**
     * The arguments are stored swapped: callback becomes first and service becomes second, which
     * matches the casts in kind 3.
     */
    constructor(
        service: com.moloco.sdk.xenoss.sdkdevkit.android.core.services.d_2,
        callback: Function1<*, *>
    ) : this(3, callback, service)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(event: Any?): Any? {
        // Any kind outside 0 to 6 calls removeCallbacks on the dispatcher's handler, passing
        // second.
        when (kind) {
            0 -> {
                // first may be null and is then skipped, while second is always invoked afterwards
                // with the same event.
                val function = first as Function1<Any?, Any?>?
                val payload1 = second as Function1<Any?, Any?>
                function?.invoke(event)
                payload1.invoke(event)
                return Unit
            }
            1 -> {
                val listener = first as com.moloco.sdk.internal.publisher.e
                val payload = second as com.moloco.sdk.internal.publisher.d_2
                listener.onRewardedVideoCompleted(createAdInfo(payload.b))
                return Unit
            }
            2 -> {
                val state = (first as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.k_2).f
                val payload = second as w0_2
                val controls = event as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.d_2
                // Three control values set the flag to true only while it is still null, so an
                // earlier value, including false, is never overwritten.
                if (controls == b_2.e) {
                    state.compareAndSet(null, true)
                } else if (controls == b_2.a) {
                    state.compareAndSet(null, true)
                } else if (controls == b_2.c) {
                    state.compareAndSet(null, true)
                } else if (controls == b_2.g) {
                    payload.a(true)
                } else if (controls == b_2.b) {
                    payload.a(false)
                } else if (controls == a_2.a) {
                    payload.a()
                } else if (controls is c_2) {
                    payload.a(controls.a)
                } else if (controls != b_2.f && controls != b_2.d) {
                    throw UnhandledCaseException(0)
                }
                return Unit
            }
            3 -> {
                return com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.modifiers.a_2.a(
                    second as com.moloco.sdk.xenoss.sdkdevkit.android.core.services.d_2,
                    first as Function1<Any?, Unit>,
                    event as LayoutHandle
                )
            }
            4 -> {
                return w_2.a(
                    first as Function1<Any?, Unit>,
                    second as StateValue,
                    event as com.moloco.sdk.xenoss.sdkdevkit.android.core.services.d_2
                )
            }
            5 -> {
                val select = first as Function2<Context, m_2, Any?>
                val controller = second as m_2
                val context = event as Context
                // The result is cast to View, so select must return one.
                return select.invoke(context, controller) as View
            }
            6 -> {
                val values0 = first as HeaderValues
                val result = second as OutgoingContent
                val headers = event as HeaderListBuilder
                // The header builder receives values0 first and the static extra headers last, in
                // that order.
                headers.B(values0)
                headers.B(result.headers())
                headers.B(StaticHeaders.extra)
                return Unit
            }
            else -> {
                (first as HandlerDispatcher).handler.removeCallbacks(second as com.google.firebase.messaging.m_2)
                return Unit
            }
        }
    }
}
