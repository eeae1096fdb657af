/*
 * Runs one of two jobs, chosen by the constructor through kind: kind 0 runs an AdForm's scheduled
 * action, and any other kind performs a PlaylistFetcher HTTP request and hands the result to
 * deliverResult. The cancelled flag is read only once, at the start of run, so setting it after
 * run has begun has no effect. Fetch failures become a RenderError that is passed to
 * Launcher.launch on the error handle's scope and dispatcher; when the handle is null, such errors
 * are dropped.
 */
package io.bidmachine.rendering.internal.controller

import com.facebook.appevents.k_2
import com.safedk.android.internal.partials.BidMachineNetworkBridge
import concurrency.Launcher
import concurrency.WorkScope
import io.bidmachine.rendering.internal.DispatcherProvider
import io.bidmachine.rendering.internal.adform.AdForm
import io.bidmachine.rendering.model.RenderError
import io.bidmachine.rendering.utils.PlaylistFetcher
import logging.ErrorLogger
import app.adapter.ErrorTrackingHandle
import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicBoolean

class ResponseTask : Runnable {

    /**
     * Atomic so another thread can set it; it is checked only before work starts.
     */
    val cancelled = AtomicBoolean(false)
    /**
     * Kind 0 selects the ad form path; every other value selects the fetch path.
     */
    var kind = 0
    /**
     * Holds an AdForm or a PlaylistFetcher, matching kind; run casts it without a type check.
     */
    var payload: Any? = null

    constructor() {
        kind = 0
        payload = null
    }

    constructor(adElement: AdForm) {
        kind = 0
        payload = adElement
    }

    constructor(fetcher: PlaylistFetcher?) {
        kind = 1
        payload = fetcher
    }

    override fun run() {
        if (cancelled.get()) {
            return
        }
        when (kind) {
            // Any throwable from the scheduled action is logged here and not rethrown, so it never
            // reaches whoever runs the task.
            0 -> try {
                (payload as AdForm).runScheduledAction()
            } catch (e: Throwable) {
                ErrorLogger.logException(e)
            }
            else -> {
                val c = payload as PlaylistFetcher
                // Read once; every error branch below checks it for null and skips reporting when
                // it is absent.
                val t: ErrorTrackingHandle? = c.errorHandle
                // Declared outside the try so the finally block can pass it on even when opening
                // fails, in which case it is still null.
                var connection: HttpURLConnection? = null
                try {
                    connection = c.openConnection(PlaylistFetcher.buildUrl(c.endpoint, c.parameters))
                    val code: Int = BidMachineNetworkBridge.httpUrlConnectionGetResponseCode(connection)
                    // 200 goes to the parser, 204 delivers null, and any other code is reported as
                    // an error.
                    if (code == 200) {
                        val parser = c.parser
                        // With no parser, a 200 response delivers null, just like a 204.
                        if (parser == null) {
                            c.deliverResult(null)
                            // Returning here still runs the finally block.
                            return
                        }
                        try {
                            // Exceptions from parser.E or deliverResult are caught here; a null
                            // message becomes "Unknown error".
                            c.deliverResult(parser.E(connection))
                        } catch (t2: Throwable) {
                            val error =
                                RenderError(if (t2.message == null) "Unknown error" else t2.message!!)
                            if (t != null) {
                                // Reports the error on the handle's dispatcher.
                                Launcher.launch(
                                    t.scope as WorkScope,
                                    (t.dispatcherProvider as DispatcherProvider).dispatcher(),
                                    null,
                                    com.moloco.sdk.acm.services.a_2(t, error, null, 25),
                                    2
                                )
                            }
                        }
                    } else if (code == 204) {
                        c.deliverResult(null)
                    } else {
                        // For example, a 503 with message "Service Unavailable" yields "Server
                        // response code - 503 Service Unavailable".
                        val error =
                            RenderError("Server response code - " + code + " " + connection!!.getResponseMessage())
                        if (t != null) {
                            Launcher.launch(
                                t.scope as WorkScope,
                                (t.dispatcherProvider as DispatcherProvider).dispatcher(),
                                null,
                                com.moloco.sdk.acm.services.a_2(t, error, null, 25),
                                2
                            )
                        }
                    }
                } catch (t3: Throwable) {
                    // Catches failures in opening the connection and reading the response code,
                    // and in the 204 and no-parser deliveries.
                    val error =
                        RenderError(if (t3.message == null) "Unknown error" else t3.message!!)
                    if (t != null) {
                        Launcher.launch(
                            t.scope as WorkScope,
                            (t.dispatcherProvider as DispatcherProvider).dispatcher(),
                            null,
                            com.moloco.sdk.acm.services.a_2(t, error, null, 25),
                            2
                        )
                    }
                } finally {
                    // Runs on every exit, including the early return; connection is null if
                    // opening failed.
                    k_2.q(connection)
                }
            }
        }
    }
}
