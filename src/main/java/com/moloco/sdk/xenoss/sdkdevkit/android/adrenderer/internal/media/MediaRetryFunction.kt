/*
 * Bundles several unrelated two-argument callbacks behind one class: the constructor's functionId
 * picks which body invoke runs, and captured supplies the object that body works on. The branches
 * log retry attempts, hand downloaded chunks to a stream, delegate layout and rendering calls,
 * copy headers into a setter or builder, compute a retry delay that honours Retry-After, and check
 * that a flow emits from the collector's coroutine. Each branch casts captured and its two
 * arguments to the types it expects, so a caller must pair the id with matching values or the cast
 * throws ClassCastException. Most branches return Unit, while the delay, layout, rendering and
 * context-check branches return a computed value.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media

import androidx.compose.ui.platform.q1_2
import channels.StreamCollector
import channels.StreamSource
import com.moloco.sdk.internal.HeaderSetter
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.StreamChunk
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.StreamWriter
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.CompanionAdState
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.ComposeAdHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.ComposeAdHelper
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.LinearAdState
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.ServiceRequest
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.ServiceResponse
import coroutines.ChildHandle
import coroutines.ChildHandleRegistry
import coroutines.JobElement
import coroutines.JobKey
import engine.HopByHopHeaders
import flow.FlowCollectorScope
import geometry.ComposeOffset
import http.MessageBuilder
import net.garrobex.RetryContext
import retry.RetryDelayContext
import scopes.ContinuationMarker
import java.io.File
import kotlin.coroutines.CoroutineContext

/**
 * Shared two-argument callback whose behaviour is selected by [functionId].
 */
class MediaRetryFunction(val captured: Any?, val functionId: Int) : (Any?, Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?): Any? {
        // Any id outside 0..8 falls to the else branch, which forwards the name and values to
        // target.q unchanged.
        when (functionId) {
            // Ids 0 and 1 differ only in the log tag. Both read the retry count and request URL
            // from the context and return Unit.
            0 -> {
                val context = first as RetryContext
                MolocoLogger.info(
                    "ChunkedMediaDownloader",
                    "Retry attempt #" + context.retryCount + " for " + context.request.url
                )
                return Unit
            }
            1 -> {
                val context = first as RetryContext
                MolocoLogger.info(
                    "LegacyMediaDownloader",
                    "Retry attempt #" + context.retryCount + " for " + context.request.url
                )
                return Unit
            }
            2 -> {
                val source = captured as StreamSource
                val file = first as File
                val chunk = second as StreamChunk
                // The file and chunk are wrapped in one writer so the collector receives them as a
                // single item, and captured must be both a StreamSource and a StreamCollector.
                val writer = StreamWriter(file, chunk)
                (source as StreamCollector).offer(writer)
                return Unit
            }
            3 -> return ComposeAdHandler.Placement.place(
                captured as CompanionAdState,
                first as ComposeOffset,
                second as ComposeOffset
            )
            4 -> return ComposeAdHelper.render(
                captured as LinearAdState,
                first as ServiceRequest,
                second as ServiceResponse
            )
            5 -> {
                val setter = captured as HeaderSetter
                val key = first as String
                val values = second as List<String>
                // Content-Length and Content-Type are dropped here, so the setter never receives
                // them from this branch.
                if ("Content-Length" == key) {
                    return Unit
                } else if ("Content-Type" == key) {
                    return Unit
                } else {
                    // Names in HopByHopHeaders.names get one setter call per value, and every
                    // other header gets a single call with its values joined.
                    if (HopByHopHeaders.names.contains(key)) {
                        for (value in values) {
                            setter.invoke(key, value)
                        }
                    } else {
                        // Cookie values join with "; " and others with ",", so [a, b] becomes "a;
                        // b" for Cookie and "a,b" otherwise. An empty list yields an empty string.
                        setter.invoke(key, values.joinToString(if ("Cookie" == key) "; " else ","))
                    }
                    return Unit
                }
            }
            6 -> {
                val function = captured as (Any?, Any?) -> Any?
                val context = first as RetryDelayContext
                val attempt = second as Int
                // Retry-After is given in seconds; convert to milliseconds
                val retryAfter = context.response?.headers()?.get("Retry-After")?.toLongOrNull()?.let { it * 1000 }
                // The larger of the wrapped function's delay and Retry-After wins. A function
                // result of 500 with Retry-After "2" returns 2000, and a missing or non-numeric
                // header counts as 0, leaving 500.
                return maxOf((function(context, attempt) as Number).toLong(), retryAfter ?: 0L)
            }
            7 -> {
                // Works as one step of a fold over an emitting context: first is the running
                // count, and second is the next element, compared with the element under the same
                // key in the collector's context.
                val scope = captured as FlowCollectorScope
                var count = first as Int
                val element = second as CoroutineContext.Element
                val key = element.key
                val collectElement = scope.collectContext[key]
                if (key === JobKey.key) {
                    val collectJob = collectElement as JobElement?
                    // Walk up through scope coroutines to find the job that actually emits
                    var job: JobElement? = element as JobElement?
                    var emissionParent: JobElement? = null
                    // The walk stops at the collector's job or at the first job that is not a
                    // ContinuationMarker. It climbs through the parent handle registered for each
                    // marker job and ends with null when no parent is registered.
                    while (job != null) {
                        if (job === collectJob || job !is ContinuationMarker) {
                            emissionParent = job
                            break
                        }
                        val handle = ChildHandleRegistry.parentHandle.get(job) as ChildHandle?
                        job = handle?.parent
                    }
                    // If the nearest non-marker ancestor is not the collector's job, another
                    // coroutine is emitting, so this fails at once with IllegalStateException.
                    if (emissionParent !== collectJob) {
                        throw IllegalStateException(
                            "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " +
                                emissionParent + ", expected child of " + collectJob +
                                ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                        )
                    }
                    // The job counts as a match only when the collector's context has a job.
                    if (collectJob != null) {
                        count++
                    }
                } else if (element !== collectElement) {
                    // A differing non-job element sets the count to Int.MIN_VALUE, so later
                    // increments in the fold cannot bring it back up to a count of matching
                    // elements.
                    count = Int.MIN_VALUE
                } else {
                    count++
                }
                return count
            }
            8 -> {
                val builder = captured as MessageBuilder
                val key = first as String
                val values = second as List<String>
                // All values are appended under the key in one call, unlike id 5, which filters
                // and joins them.
                builder.headers.appendAll(key, values)
                return Unit
            }
            else -> {
                val target = captured as q1_2
                val name = first as String
                val values = second as List<String>
                target.q(name, values)
                return Unit
            }
        }
    }
}
