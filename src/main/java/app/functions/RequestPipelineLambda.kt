/*
 * Dispatches on a fixed stage number to one of several pipeline interceptors, each called with the
 * pipeline context and the current subject. Stage 0 wraps proceed() so that a failed receive
 * reaches the client's event handlers. Stage 1 turns a raw request body into outgoing content.
 * Stage 2 rewraps a channel response body when an InputStream is requested. Stage 3 and every
 * other stage forward the context to the payload function. The payload's expected type depends on
 * the stage (a Client for 0, a three-argument handler for 3, a one-argument function otherwise),
 * and a mismatch fails at the cast.
 */
package app.functions

import call.ClientCall
import com.facebook.appevents.k_2
import content.OutgoingContent
import content.TextContent
import events.HandlerMap
import http.DefaultContentTypes
import hooks.HookContext
import io.ktor.utils.io.t_2
import java.io.InputStream
import jobs.JobKey
import monitoring.ClientEvents
import pipeline.PipelineContext
import request.RequestBuilder
import response.ResponseContainer
import runtime.HandlerInvoker
import streams.ChannelStream
import net.garrobex.ByteArrayBody
import transform.StreamBody
import transform.TransformLogging

class RequestPipelineLambda(
    private val stage: Int,
    private val payload: Any? = null
) : suspend (PipelineContext<Any, Any>, Any) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(command: PipelineContext<Any, Any>, event: Any) {
        // stage is set at construction, so every call on one instance takes the same branch, and
        // any value outside 0 to 3 falls into the else branch.
        when (stage) {
            0 -> {
                try {
                    command.proceed()
                } catch (e: Throwable) {
                    // Hands the failed receive to the client's event handlers, then rethrows
                    val monitor = (payload as Client).monitor
                    (command.context as ClientCall).response()
                    val definition = ClientEvents.receiveFailed
                    HandlerInvoker.invokeAll((monitor.b as HandlerMap).handlersFor(definition))
                    // Rethrowing after the handlers run lets the original failure still reach the
                    // pipeline's caller instead of being swallowed here.
                    throw e
                }
            }
            1 -> {
                val body = event
                val call = command.context as RequestBuilder
                val v = call.headers
                // Accept is added only when absent, so a value the caller already set is kept.
                if (v.I("Accept") == null) {
                    call.headers.A("Accept", "*/*")
                }
                val contentType = k_2.m(call)
                // The body's runtime type picks the wrapper. For example, the String "hi" with no
                // content type becomes TextContent with the default text type, while an
                // unsupported type gives null.
                val outgoing: OutgoingContent? = if (body is String) {
                    TextContent(body, contentType ?: DefaultContentTypes.text)
                } else if (body is ByteArray) {
                    ByteArrayBody(contentType, body)
                } else if (body is t_2) {
                    StreamBody(command, contentType, body)
                } else if (body is OutgoingContent) {
                    body
                } else if (body is InputStream) {
                    StreamBody(call, contentType, body)
                } else {
                    null
                }
                // When the wrapper is null or reports no content type, the subject is left
                // unchanged. Otherwise the explicit Content-Type header is dropped so it does not
                // duplicate the type the content reports.
                if (outgoing?.contentType() != null) {
                    (call.headers.a as MutableMap<String, Any?>).remove("Content-Type")
                    TransformLogging.logger.trace(
                        "Transformed with default transformers request body for " + call.url + " from " + body::class
                    )
                    command.proceedWith(outgoing)
                }
            }
            2 -> {
                val container = event as ResponseContainer
                val body = container.typeInfo
                val content = container.body
                // Only channel bodies are handled, and any other body leaves the response
                // unchanged.
                if (content !is t_2) {
                    return
                }
                if (body.type == InputStream::class) {
                    val parentContext = (command.context as ClientCall).coroutineContext[JobKey.instance]
                    // The channel is wrapped twice, the outer ChannelStream taking the inner one
                    // as its source. The result replaces the body and keeps the original typeInfo.
                    val stream = ChannelStream(content, 0)
                    val wrapped = ChannelStream(stream, 1)
                    command.proceedWith(ResponseContainer(body, wrapped))
                }
            }
            3 -> {
                // Each call gets a fresh HookContext along with the pipeline context and subject,
                // and the handler's return value is discarded.
                val handler = payload as suspend (HookContext, Any, Any) -> Any?
                handler.invoke(HookContext(), command.context, command.subject)
            }
            else -> {
                val body = payload as suspend (Any) -> Any?
                body.invoke(command.context)
            }
        }
    }
}
