/*
 * Bundles many unrelated one-argument callbacks into a single Function1 class, with kind choosing
 * which body runs and captured holding the object that body works on. invoke casts captured and
 * its argument to the types that branch needs, does the work, and returns either a computed value
 * or Unit. Nothing is shared between instances, and both fields are fixed at construction, so each
 * instance always runs the same branch. Several branches take a nullable Throwable and ignore it,
 * so they run the same cleanup whether the work failed or finished normally.
 */
package app.functions

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import app.functions.f_2
import app.functions.i_2
import com.google.firebase.messaging.s_2
import com.ironsource.sdk.controller.v_2
import com.ironsource.vh
import com.moloco.sdk.internal.publisher.o0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.q_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.u_2
import eg.a2_2
import eg.g0_2
import eg.l1_2
import eg.s0_2
import eg.z1_2
import g5.a1_2
import net.garrobex.k0_2
import net.garrobex.y_2
import net.garrobex.z_2
import j0.l0_2
import oe.n_2
import kotlin.Unit
import kotlin.collections.i0_2
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance
import kotlinx.serialization.KSerializer

// Holds several small function bodies; kind selects the body and captured is the value it closes over.
class SwitchingFunction(@JvmField val captured: Any?, @JvmField val kind: Int) : Function1<Any?, Any?> {

    /**
     * Ignores its first argument and keeps only the second as captured, so the result always runs
     * the kind 9 branch.
     */
    constructor(unused: u_2?, captured: com.moloco.sdk.common_adapter_internal.a_2?) : this(captured, 9)

    /**
     * Keeps the first argument and ignores the second, so the result always runs the kind 26
     * branch.
     */
    constructor(captured: mg.c_2?, unused: mg.b_2?) : this(captured, 26)

    /**
     * A wrong runtime type for captured or p1 fails here with a ClassCastException. Any kind that
     * is not listed falls through to the final else branch.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
        2 -> {
            return v_2.k(captured as v_2, p1 as vh)
        }
        28 -> {
            val readLine = captured as Function1<Any?, Any?>
            val input = p1 as ng.a_2
            // Feeds every remaining byte, one at a time, to the captured function and returns true
            // once the input is exhausted; empty input returns true at once without calling it.
            while (true) {
                if (input.exhausted()) return true
                val byte = input.readByte()
                readLine.invoke(byte)
            }
        }
        27 -> {
            val out = captured as StringBuilder
            val byte = p1 as Byte
            // A space is written as "%20" rather than being looked up in the sets below.
            if (byte == 0x20.toByte()) {
                out.append("%20")
            } else {
                // Bytes in neither oe.b_2.a nor oe.b_2.c are encoded by oe.b_2.g; bytes in either
                // set are appended unchanged as a character.
                val isNonUnreserved = byte !in oe.b_2.a && byte !in oe.b_2.c
                if (isNonUnreserved) {
                    out.append(oe.b_2.g(byte))
                } else {
                    out.append(byte.toInt().toChar())
                }
            }
            return Unit
        }
        26 -> {
            val owner = captured as mg.c_2
            val cause = p1 as Throwable?
            owner.e(null)
            return Unit
        }
        4 -> {
            val self = captured as o0_2
            val adCloseListener = p1 as com.moloco.sdk.xenoss.sdkdevkit.android.core.services.d_2
            self.r.a(adCloseListener)
            return Unit
        }
        5 -> {
            val closeListener = captured as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.h_2
            val adSdkCloseListener = p1 as com.moloco.sdk.xenoss.sdkdevkit.android.core.services.d_2
            closeListener.a(adSdkCloseListener)
            return Unit
        }
        19 -> {
            val job = captured as a2_2
            val cause = p1 as Throwable?
            val logger = k0_2.a
            // A non-null cause means the engine job failed, so the error is passed on as the
            // cancellation cause; null means it completed normally.
            if (cause != null) {
                logger.l("Cancelling request because engine Job failed with error: $cause")
                g0_2.k(job, "Engine failed", cause)
            } else {
                logger.l("Cancelling request because engine Job completed")
                job.f0()
            }
            return Unit
        }
        20 -> {
            val handle = captured as s0_2
            val cause = p1 as Throwable?
            handle.dispose()
            return Unit
        }
        21 -> {
            val callback = captured as ke.c_2
            val cause = p1 as Throwable?
            val job = callback.e as a2_2
            // Normal completion finishes the job through f0. A failure is wrapped in eg.u_2 with
            // false and passed to S instead.
            if (cause == null) {
                job.f0()
            } else {
                val result = eg.u_2(false, cause)
                job.S(result)
            }
            return Unit
        }
        22 -> {
            val job = captured as z1_2
            val cause = p1 as Throwable?
            job.a(null)
            return Unit
        }
        23 -> {
            val collection = captured as kotlin.collections.a_2<*>
            // Checks for the collection itself by identity, so a collection that contains itself
            // prints a marker instead of recursing without end. A null element prints as "null".
            return if (p1 === collection) "(this Collection)" else p1.toString()
        }
        24 -> {
            val map = captured as kotlin.collections.j_2<*, *>
            val entry = p1 as Map.Entry<*, *>
            val k = entry.key
            // Uses the same self-reference guard for both key and value. For example, entry 1 ->
            // "a" renders as "1=a".
            val key = if (k === map) "(this Map)" else k.toString()
            val value = entry.value
            val v = if (value === map) "(this Map)" else value.toString()
            return StringBuilder().append(key).append('=').append(v).toString()
        }
        25 -> {
            val typeReference = captured as kotlin.jvm.internal.u0_2
            val projection = p1 as KTypeProjection
            // A null variance marks a star projection, so the result is just "*".
            if (projection.variance == null) return "*"
            // Types of the captured reference class render through a(true); any other type falls
            // back to toString.
            val typeString = (projection.type as? kotlin.jvm.internal.u0_2)?.a(true) ?: projection.type.toString()
            // For example, an OUT projection of type T yields "out T", and INVARIANT yields the
            // bare type string.
            return when (projection.variance) {
                KVariance.INVARIANT -> typeString
                KVariance.IN -> "in $typeString"
                KVariance.OUT -> "out $typeString"
                else -> throw ef.n_2(0)
            }
        }
        3 -> {
            val database = captured as com.moloco.sdk.acm.db.i_2
            val continuation = p1 as jf.c_2
            return tb.b_2.F(database, continuation)
        }
        18 -> {
            val scope = captured as l1_2
            val cause = p1 as Throwable?
            scope.f0()
            return Unit
        }
        7 -> {
            val configuration = captured as s_2
            val client = p1 as he.o0_2
            // Sets up the client in the same order as kind 8. The two branches differ only in the
            // value given to com.moloco.sdk.publisher.c_2 and in the second argument of the media
            // b_2 built from the captured object.
            client.f = 0xa
            client.a(com.moloco.sdk.publisher.c_2(3))
            client.b(0xa, true)
            client.c(0xa)
            client.e = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.b_2(
                configuration,
                0
            )
            return Unit
        }
        8 -> {
            val configuration = captured as ie.c_2
            val client = p1 as he.o0_2
            client.f = 0xa
            client.a(com.moloco.sdk.publisher.c_2(4))
            client.b(0xa, true)
            client.c(0xa)
            client.e = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.b_2(
                configuration,
                1
            )
            return Unit
        }
        17 -> {
            val block = captured as com.moloco.sdk.internal.http.a_2
            val pipeline = p1 as he.f_2
            // Runs the captured block on the pipeline and returns Unit in place of its result.
            block.invoke(pipeline)
            return Unit
        }
        6 -> {
            val clearLabel = captured as z0.d_2
            val canvas = p1 as b1.e
            val originalBounds: Bitmap = clearLabel.a
            val originalWidth = originalBounds.width.toFloat()
            val originalHeight = originalBounds.height.toFloat()
            // Tiles the bitmap over the canvas area. Both loops start at 0 and advance by the
            // bitmap's width or height, so a partial tile is drawn at each far edge. For example,
            // a canvas 100 wide with a bitmap 30 wide draws columns at 0, 30, 60 and 90.
            val width = y0.e.d(canvas.g())
            val height = y0.e.b(canvas.g())
            var i = 0f
            while (true) {
                if (!(i < width)) return Unit
                var j = 0f
                while (true) {
                    if (j < height) {
                        canvas.m(
                            clearLabel,
                            a7.j_2.a(i, j),
                            b1.g.b
                        )
                        j += originalHeight
                    } else break
                }
                i += originalWidth
            }
        }
        9 -> {
            val adInfo = captured as com.moloco.sdk.common_adapter_internal.a_2
            val trackingEvents = p1 as List<*>
            // Passes the tracking event list and the captured ad info to u_2.a and returns its
            // result unchanged.
            return u_2.a(trackingEvents, adInfo)
        }
        12 -> {
            val controls = captured as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.k_2
            val flag = p1 as Boolean
            return com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.h_2.a(controls, flag)
        }
        13 -> {
            val view = captured as View
            val context = p1 as Context
            return q_2.a(view, context)
        }
        0 -> {
            val plugin = captured as y_2
            val clientPlugin = p1 as f_2
            // Gets the registry object from the client first, so the new plugin instance can be
            // stored in it under the plugin's key once it is installed.
            val instance = clientPlugin.i.a(z_2.a, i_2(0)) as se.d_2
            val pluginConfig = clientPlugin.k.b.get(plugin.key)
            // The !! throws if no configuration block is stored under plugin.key. The block is
            // needed to build the plugin instance, which is then set up against the client and
            // stored under its key.
            val block = pluginConfig!! as Function1<*, *>
            val pluginInstance = plugin.c(block)
            plugin.b(pluginInstance, clientPlugin)
            instance.e(plugin.key, pluginInstance)
            return Unit
        }
        14 -> {
            val adView = captured as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.u0_2
            val error = p1 as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.d_2
            val callbacks = adView.adShowListener
            // If no show listener is set, the error is dropped without notice.
            callbacks?.a(zg.a_2.e(error))
            return Unit
        }
        10 -> {
            val listener = captured as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.g
            val error = p1 as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.c_2
            listener.a(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.d_2(error))
            return Unit
        }
        15 -> {
            val contentEncoding = captured as String
            (p1 as n_2).A("Content-Encoding", contentEncoding)
            return Unit
        }
        16 -> {
            val a2 = captured as g5.a_2
            val classSerialDescriptor = p1 as sg.a_2
            val cancelParentDescriptor = g5.b_2.c.b
            // Adds three elements in this order: cancelCallback, failure and success. The success
            // element takes its descriptor from the serializer held in a2.b, so it changes with
            // that serializer.
            sg.a_2.a(classSerialDescriptor, "cancelCallback", cancelParentDescriptor)
            val outcomeParentDescriptor = a1_2.c
            sg.a_2.a(classSerialDescriptor, "failure", outcomeParentDescriptor)
            val dataParentDescriptor = (a2.b as KSerializer<*>).descriptor
            sg.a_2.a(classSerialDescriptor, "success", dataParentDescriptor)
            return Unit
        }
        1 -> {
            val channel = captured as fe.c_2
            val cause = p1 as Throwable?
            channel.close()
            return Unit
        }
        11 -> {
            val controller = captured as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.k_2
            val input = p1 as l0_2
            return com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.a_2.a(controller, input)
        }
        else -> {
            val descriptor = captured as qg.a_2
            val classSerialDescriptor = p1 as sg.a_2
            // Copies the descriptor's c list into the argument's b field. This also handles every
            // kind value not matched above.
            val annotations = descriptor.c as i0_2
            classSerialDescriptor.b = annotations
            return Unit
        }
        }
    }

}
