/*
 * Implements many unrelated callback interfaces in one class: kind fixes which role an instance
 * plays and what m1 and m2 hold. Each secondary constructor sets a kind and fills the two slots,
 * and each method casts the slots to the types its role expects, so calling a method on an
 * instance of another kind throws ClassCastException. The event-task handlers (kind 18) log, check
 * their arguments and launch work on the rendering controller reached through the executor in m1.
 * Other roles cover codec creation, program-entry parsing into payload readers, view-to-window
 * matrices, window-inset padding, per-thread values, ad-listener forwarding and retries of failed
 * trigger registration.
 */
package app.media

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Trace
import android.text.TextUtils
import android.view.Surface
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import com.facebook.share.model.ShareContent
import com.google.android.gms.measurement.internal.zzfy
import com.google.android.gms.measurement.internal.zzgu
import com.google.android.gms.measurement.internal.zzic
import com.google.android.gms.measurement.internal.zzlj
import com.google.android.gms.measurement.internal.zzoh
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdShowListener
import com.moloco.sdk.publisher.MolocoAd

import io.bidmachine.UserAgentManager
import io.bidmachine.r2_2

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import m.EventCallback

/**
 * Multi-purpose callback: [kind] selects the role, [m1] and [m2] hold the state of that role.
 */
class TaskDispatcher(

    val kind:Int,
    var m1:Any?,
    var m2:Any?,
) :
    androidx.compose.ui.platform.w0_2, com.moloco.sdk.internal.publisher.h1_2,
    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.h_2,
    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.g, kb.Provider,
    io.bidmachine.media3.exoplayer.mediacodec.i_2,
    io.bidmachine.media3.extractor.ts.b0_2, io.bidmachine.nativead.tasks.h_2, OnCompleteListener<Any?>,
    com.facebook.internal.m_2, OnApplyWindowInsetsListener {

    /**
     * The settings argument is not stored. Kind 8 keeps only the context holder in m1 and the
     * component provider in m2, and get() builds its own fb.Settings(4) on every call.
     */
    constructor(contextHolder: c8.ContextHolder, provider: kb.ComponentProvider, settings: fb.Settings) :
        this(8, contextHolder, provider)

    /**
     * Puts value in m2 and leaves m1 null, with the caller choosing kind directly. A role built
     * this way must not read m1 until something assigns it.
     */
    constructor(value: Any?, kind: Int) : this(kind, null, value)

    /**
     * Kind 22: m1 holds the "odt_storage" SharedPreferences opened with mode 0, and m2 holds an
     * IndexedFunction built with 8.
     */
    constructor(context: Context) :
        this(22, context.getSharedPreferences("odt_storage", 0), app.adapter.IndexedFunction(8))

    /**
     * Kind 0 stores the arguments in reverse order: m1 is the zzoh source and m2 the zzlj client,
     * which is how registrationFailed and persistUriSources cast them.
     */
    constructor(client: zzlj, source: zzoh) : this(0, source, client)

    /**
     * Kind 3: m1 keeps the metrics recorder and m2 an AtomicBoolean that starts false.
     */
    constructor(metricsRecorder: com.moloco.sdk.acm.recorder.b_2) : this(3, metricsRecorder, AtomicBoolean(false))

    /**
     * Kind 4: m1 holds the listener that AdShowListeners.create builds from all seven arguments,
     * and m2 keeps the caller's own adShowListener. onAdShowSuccess, onAdHidden, onAdClicked and
     * forwardInternalError forward to m1 as i1_2.
     */
    constructor(
        adShowListener: AdShowListener,
        appLifecycleTrackerService: com.moloco.sdk.internal.services.q_2,
        customUserEventBuilderService: com.moloco.sdk.internal.services.events.c_2,
        provideSdkEvents: com.moloco.sdk.internal.publisher.y0_2,
        provideBUrlData: com.moloco.sdk.internal.publisher.y0_2,
        adFormatType: AdFormatType,
        metricsRecorder: com.moloco.sdk.acm.recorder.c_2,
    ) : this(
        4,
        app.util.AdShowListeners.create(
            adShowListener, appLifecycleTrackerService, customUserEventBuilderService,
            provideSdkEvents, provideBUrlData, adFormatType, metricsRecorder,
        ),
        adShowListener,
    )

    /**
     * Kind 6: m1 is the current playlist item state that l() switches on. The j_2 source is shared
     * into scope with DEFAULT mode, and m2 ends as a mutable state holding e.a, which l() returns
     * while the playlist item is null.
     */
    constructor(currentPlaylistItem: hg.MutableStateSource, scope: pe.Scope) : this(6, currentPlaylistItem, null) {
        val events = com.moloco.sdk.internal.publisher.c1_2(2, null, 9)
        hg.StateSources.share(
            com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.j_2(currentPlaylistItem, events, 1),
            scope,
            hg.SharingMode.DEFAULT,
            null,
        )
        m2 = hg.StateSources.mutableStateOf(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.e.a)
    }

    /**
     * Kind 19: m1 is the name and m2 starts null. toString fills m2 on its first call and reuses
     * it after that.
     */
    constructor(name: String) : this(19, name, null)

    /**
     * Kind 18 is the event-task role: m1 is the executor whose controller every task handler
     * drives, and m2 is the source name printed by logEvent.
     */
    constructor(eventTaskExecutor: app.adapter.EventTaskExecutor, sourceName: String) : this(18, eventTaskExecutor, sourceName)

    /**
     * Kind 2 keeps the playback holder in m2 for setPlaybackPosition, getPlaybackPosition and
     * getPlaybackState.
     */
    constructor(holder: b1.PlaybackHolder) : this(2, null, holder) {
        // Kotlin does not allow this in the arguments of a delegating constructor call. So the
        // IndexedCallback that needs this instance is assigned in the body, after the primary
        // constructor has set m1 to null.
        m1 = app.adapter.IndexedCallback(this, 5)
    }

    /**
     * Kind 10: m1 is the element wrapped by nb.Elements.wrap, and m2 is the int array as given.
     */
    constructor(element: nb.Element, values: IntArray) : this(10, nb.Elements.wrap(element), values)

    /**
     * Kind 16: m1 is an m_2 built over a fresh 4-byte array and reused by f() for every entry. m2
     * is the d0_2 extractor whose reader table f() updates.
     */
    constructor(extractor: io.bidmachine.media3.extractor.ts.d0_2) :
        this(16, io.bidmachine.media3.common.util.m_2(ByteArray(4), 4), extractor)

    /**
     * Fills the slots for kinds whose state needs no arguments. Any value not matched below,
     * including unlisted kinds, gets the view-matrix scratch pair.
     */
    constructor(kind: Int) : this(kind, null, null) {
        when (kind) {
            // Kinds 11 and 24 both start with an empty HashMap in m1, which getCachedMap copies
            // into m2 on its first call.
            11 -> m1 = HashMap<Any?, Any?>()
            15 -> {
                // Kind 15: one byte stream with a 512-byte initial size and a DataOutputStream
                // over it. Every serializeEmsgBox call reuses both.
                val stream = ByteArrayOutputStream(512)
                m1 = stream
                m2 = DataOutputStream(stream)
            }
            20 -> {
                // Kind 20: m1 holds the current thread map, which setThreadValue replaces
                // atomically. m2 is a plain object used only as the writers' lock.
                m1 = AtomicReference(q0.ThreadMaps.EMPTY)
                m2 = Any()
            }
            24 -> {
                m1 = HashMap<Any?, Any?>()
                // m2 must be null here so that the first getCachedMap call builds the snapshot.
                m2 = null
            }
            // Kind 27 keeps both slots null.
            27 -> {}
            else -> {
                // Default: m1 is the two-int buffer for getLocationInWindow, and m2 is the scratch
                // matrix used by translateMatrix and accumulateViewTransform.
                m1 = IntArray(2)
                m2 = z0.Matrices.create()
            }
        }
    }

    companion object {
        /**
         * Logs a fixed message naming the missing parameters, the task and the trigger. Every
         * handler calls it and then returns before touching the controller, so a bad parameter
         * never launches work.
         */
        @JvmStatic
        fun logMissingParams(task: io.bidmachine.rendering.model.c0_2, trigger: io.bidmachine.rendering.model.b0_2, paramsStr: String) =
            n4.EventLog.log("Event", "Could not find required params (${paramsStr}) for execute task (${task}, ${trigger})", true)
    }

    /**
     * Builds the log line for a task run from the a fields of task and trigger and the source name
     * in m2. It returns at once when EventLog is disabled, so the formatting below is skipped
     * then.
     */
    fun logEvent(task: io.bidmachine.rendering.model.c0_2, trigger: io.bidmachine.rendering.model.b0_2, message: String?, vararg params: Any?) {
        val source = m2 as String?
        if (!n4.EventLog.enabled) {
            return
        }
        // A null message logs only the event line, which is how dispatchRenderableEvents and
        // dispatchViewEvents call it.
        if (message == null) {
            n4.EventLog.log("Event", "Event - ${task.a} (source - ${source}), Task - ${trigger.a}", false)
            return
        }
        // String.format throws when message does not match params. The error goes to logError, so
        // logging cannot break the task handler that called it.
        try {
            val formattedMessage = String.format(message, *params)
            n4.EventLog.log("Event", "Event - ${task.a} (source - ${source}), " + "Task - ${trigger.a} (${formattedMessage})", false)
        } catch (e: Throwable) {
            n4.EventLog.logError(e)
        }
    }

    /**
     * Logs the target, then launches r_2 with last argument 0 on the controller.
     * triggerTargetStart and triggerTargetStop launch the same type with 1 and 2.
     */
    fun triggerTarget(task: io.bidmachine.rendering.model.c0_2, trigger: io.bidmachine.rendering.model.b0_2, target: String) {
        logEvent(task, trigger, "target - %s", target)
        val executor = m1 as app.adapter.EventTaskExecutor
        val controller = executor.controller as io.bidmachine.rendering.internal.controller.x_2
        val state = controller.c
        // Every handler launches with the same receiver state.i(), context state.n.a() and
        // trailing 2, so the handlers differ only in the coroutine body they pass.
        eg.Coroutines.launch(state.i(), state.n.a(), null,
            io.bidmachine.rendering.internal.controller.r_2(controller, target, null, 0), 2)
    }

    /**
     * Sends a request to the URL given as the task parameter, adding a User-Agent header when one
     * can be found.
     */
    fun sendTrackingUrl(task: io.bidmachine.rendering.model.c0_2, trigger: io.bidmachine.rendering.model.b0_2, urlObj: Any?) {
        var userAgent: String? = null
        val url = urlObj?.toString()
        // toString is taken from any non-null value, so a number becomes its text. Null, empty and
        // whitespace-only values are rejected.
        if (url.isNullOrBlank()) {
            logMissingParams(task, trigger, "track url")
            return
        }
        logEvent(task, trigger, "%s", url)
        val request = c8.TrackingRequest(url)
        // The context holder is read from a static field. When it is null, no User-Agent is looked
        // up.
        val contextHolder = io.bidmachine.rendering.b_2.b
        if (contextHolder != null) {
            userAgent = UserAgentManager.getUserAgent(contextHolder.context)
        }
        // A null agent and an empty agent both skip the header, and the request is sent either
        // way.
        if (!TextUtils.isEmpty(userAgent)) {
            (request.headers as HashMap<String, String?>).put("User-Agent", userAgent)
        }
        request.send()
    }

    /**
     * Adds each space-separated group name to the controller's state groups.
     */
    fun setStateGroups(task: io.bidmachine.rendering.model.c0_2, trigger: io.bidmachine.rendering.model.b0_2, groupsObj: Any?) {
        val groups = groupsObj?.toString()
        if (groups.isNullOrBlank()) {
            logMissingParams(task, trigger, "state groups value")
            return
        }
        logEvent(task, trigger, "%s", groups)
        val executor = m1 as app.adapter.EventTaskExecutor
        val stateGroups = (executor.controller as io.bidmachine.rendering.internal.controller.x_2).l.value
            as io.bidmachine.rendering.internal.groups.a_2
        synchronized(stateGroups.b) {
            // For "a  b " the split gives "a", "", "b" and "". Trimming and the blank filter leave
            // "a" and "b", and each is passed to stateGroups.a while the lock on stateGroups.b is
            // held, so the whole batch goes in under one lock.
            groups.split(" ")
                .map { it.trim() }
                .filter { !it.isBlank() }
                .forEach { stateGroups.a(it) }
        }
    }

    /**
     * Launches t_2 for the target with a time taken from targetActionTime.
     */
    fun scheduleAction(
        task: io.bidmachine.rendering.model.c0_2, trigger: io.bidmachine.rendering.model.b0_2, target: String, targetActionTime: Any?,
    ) {
        // A null value or a null conversion becomes Long.MIN_VALUE, so missing and negative times
        // hit the same check. A time of 0 passes and is scheduled.
        val timeMs = targetActionTime?.asLong() ?: Long.MIN_VALUE
        if (timeMs < 0L) {
            logMissingParams(task, trigger, "schedule time")
            return
        }
        logEvent(task, trigger, "target - %s, timeMs - %s", target, timeMs)
        val executor = m1 as app.adapter.EventTaskExecutor
        val controller = executor.controller as io.bidmachine.rendering.internal.controller.x_2
        val state = controller.c
        eg.Coroutines.launch(state.i(), state.n.a(), null,
            io.bidmachine.rendering.internal.controller.t_2(controller, target, null, timeMs), 2)
    }

    /**
     * Parses the parameter and passes the result to q on the controller's i field.
     */
    fun setPrivacySheet(task: io.bidmachine.rendering.model.c0_2, trigger: io.bidmachine.rendering.model.b0_2, params: Any?) {
        val privacySheetParams = params?.toString()
        if (privacySheetParams.isNullOrBlank()) {
            logMissingParams(task, trigger, "value")
            return
        }
        // A parse that yields null reports the same "value" parameter as a blank string, so both
        // failures log the same message.
        val newParams = app.adapter.Parsers.parsePrivacySheetParams(privacySheetParams) ?: run {
            logMissingParams(task, trigger, "value")
            return
        }
        logEvent(task, trigger, "%s", privacySheetParams)
        // When controller.i is null, the parsed params are dropped after the event has been
        // logged.
        val executor = m1 as app.adapter.EventTaskExecutor
        (executor.controller as io.bidmachine.rendering.internal.controller.x_2).i?.q(newParams)
    }

    /**
     * The URL comes from urlObj, or from args[0] when urlObj is null or its text is empty. For
     * urlObj "" and args ["x"], the URL is "x".
     */
    fun openUrl(task: io.bidmachine.rendering.model.c0_2, trigger: io.bidmachine.rendering.model.b0_2, urlObj: Any?, vararg args: Any?) {
        val url: String? = urlObj?.asString() ?: run {
            if (args.isEmpty()) null else args[0]?.asString()
        }
        if (url.isNullOrBlank()) {
            logMissingParams(task, trigger, "notify open url")
            return
        }
        logEvent(task, trigger, "%s", url)
        val executor = m1 as app.adapter.EventTaskExecutor
        val controller = executor.controller as io.bidmachine.rendering.internal.controller.x_2
        // Both calls on controller.i run before the URL is opened, and both are skipped when i is
        // null.
        controller.i?.g()
        controller.i?.d()
        // The opener gets the executor's context, the URL and an r2_2 that wraps the controller.
        io.bidmachine.rendering.utils.d_2.b(executor.context as Context, url, r2_2(controller))
    }

    /**
     * Reads the lock flag from valueObj, or from args[0] when valueObj gives null. Only a null
     * from both reports a missing parameter.
     */
    fun setVisibility(task: io.bidmachine.rendering.model.c0_2, trigger: io.bidmachine.rendering.model.b0_2, target: String, valueObj: Any?, vararg args: Any?) {
        // asBoolean keeps Booleans and maps Strings with toBoolean, where only "true" in any case
        // gives true, so "yes" is false rather than missing. Other types become null, which
        // triggers the args fallback.
        val lockVisibility = valueObj?.asBoolean() ?: run {
            if (args.isEmpty()) null else args[0]?.asBoolean()
        }
        if (lockVisibility == null) {
            logMissingParams(task, trigger, "visibility value")
            return
        }
        logEvent(task, trigger, "target - %s, lockVisibility - %s", target, lockVisibility)
        val executor = m1 as app.adapter.EventTaskExecutor
        val controller = executor.controller as io.bidmachine.rendering.internal.controller.x_2
        val state = controller.c
        eg.Coroutines.launch(state.i(), state.n.a(), null,
            com.moloco.sdk.internal.publisher.l0_2(controller, target, null, lockVisibility), 2)
    }

    /**
     * Takes the value from w_2.t(args), converts it with k_2.M when it is non-null, and launches
     * o_2 with last argument 1. A null value still launches, and setTargetCounter does the same
     * with 0.
     */
    fun setTargetIndex(task: io.bidmachine.rendering.model.c0_2, trigger: io.bidmachine.rendering.model.b0_2, target: String, vararg args: Any?) {
        logEvent(task, trigger, "target - %s", target)
        val executor = m1 as app.adapter.EventTaskExecutor
        val last = kotlin.collections.w_2.t(args)
        val value = if (last != null) io.bidmachine.util.k_2.M(last) else null
        val controller = executor.controller as io.bidmachine.rendering.internal.controller.x_2
        val state = controller.c
        eg.Coroutines.launch(state.i(), state.n.a(), null,
            io.bidmachine.rendering.internal.controller.o_2(controller, target, null, value, 1), 2)
    }

    /**
     * Same shape as sendTargetIndex, but launches k_2 with last argument 0 where sendTargetIndex
     * uses 1.
     */
    fun sendTargetCounter(task: io.bidmachine.rendering.model.c0_2, trigger: io.bidmachine.rendering.model.b0_2, target: String, vararg args: Any?) {
        logEvent(task, trigger, "target - %s", target)
        val executor = m1 as app.adapter.EventTaskExecutor
        val last = kotlin.collections.w_2.t(args)
        val value = if (last != null) io.bidmachine.util.k_2.M(last) else null
        val controller = executor.controller as io.bidmachine.rendering.internal.controller.x_2
        val state = controller.c
        eg.Coroutines.launch(state.i(), state.n.a(), null,
            io.bidmachine.rendering.internal.controller.k_2(controller, target, null, controller, value, 0), 2)
    }

    fun sendTargetIndex(task: io.bidmachine.rendering.model.c0_2, trigger: io.bidmachine.rendering.model.b0_2, target: String, vararg args: Any?) {
        logEvent(task, trigger, "target - %s", target)
        val executor = m1 as app.adapter.EventTaskExecutor
        val last = kotlin.collections.w_2.t(args)
        val value = if (last != null) io.bidmachine.util.k_2.M(last) else null
        val controller = executor.controller as io.bidmachine.rendering.internal.controller.x_2
        val state = controller.c
        eg.Coroutines.launch(state.i(), state.n.a(), null,
            io.bidmachine.rendering.internal.controller.k_2(controller, target, null, controller, value, 1), 2)
    }

    /**
     * Needs two arguments: args[0] is the maximum and args[1] the current value. Nothing goes
     * through logEvent for this task.
     */
    fun reportProgress(task: io.bidmachine.rendering.model.c0_2, trigger: io.bidmachine.rendering.model.b0_2, target: String, vararg args: Any?) {
        if (args.size < 2) {
            logMissingParams(task, trigger, "progress parameters")
            return
        }
        val maxProgressVal = args[0]?.asLong() ?: Long.MIN_VALUE
        val currentProgressVal = args[1]?.asLong() ?: Long.MIN_VALUE

        // The maximum must be at least 1, so the percentage below never divides by zero. The
        // current value may exceed the maximum, which gives more than 100.
        if (maxProgressVal < 1 || currentProgressVal < 0) {
            logMissingParams(task, trigger, "maxProgressMs, currentProgressMs")
            return
        }
        val executor = m1 as app.adapter.EventTaskExecutor
        val controller = executor.controller as io.bidmachine.rendering.internal.controller.x_2
        val state = controller.c
        // The percentage is computed in float: a maximum of 30000 and a current value of 7500 give
        // 7500 * 100 / 30000 = 25.0.
        eg.Coroutines.launch(state.i(), state.n.a(), null,
            io.bidmachine.rendering.internal.controller.q_2(controller, target, null, maxProgressVal, currentProgressVal,
                currentProgressVal * 100.0f / maxProgressVal), 2)
    }

    fun setTargetValue(
        task: io.bidmachine.rendering.model.c0_2,
        trigger: io.bidmachine.rendering.model.b0_2,
        target: String,
        value: Any?,
    ) {
        // A null value is ignored with no log line, unlike the other handlers, which report
        // missing parameters.
        value?.toString()?.let {
            logEvent(task, trigger, "target - %s, value - %s", target, it)
            val executor = m1 as app.adapter.EventTaskExecutor
            val controller = executor.controller as io.bidmachine.rendering.internal.controller.x_2
            val state = controller.c
            eg.Coroutines.launch(state.i(), state.n.a(), null,
                com.moloco.sdk.internal.publisher.v_2(controller, target, null, it), 2)
        }
    }

    /**
     * Same as triggerTarget, but with last argument 1 for r_2.
     */
    fun triggerTargetStart(task: io.bidmachine.rendering.model.c0_2, trigger: io.bidmachine.rendering.model.b0_2, target: String) {
        logEvent(task, trigger, "target - %s", target)
        val executor = m1 as app.adapter.EventTaskExecutor
        val controller = executor.controller as io.bidmachine.rendering.internal.controller.x_2
        val state = controller.c
        eg.Coroutines.launch(state.i(), state.n.a(), null,
            io.bidmachine.rendering.internal.controller.r_2(controller, target, null, 1), 2)
    }

    /**
     * Same as triggerTarget, but with last argument 2 for r_2.
     */
    fun triggerTargetStop(task: io.bidmachine.rendering.model.c0_2, trigger: io.bidmachine.rendering.model.b0_2, target: String) {
        logEvent(task, trigger, "target - %s", target)
        val executor = m1 as app.adapter.EventTaskExecutor
        val controller = executor.controller as io.bidmachine.rendering.internal.controller.x_2
        val state = controller.c
        eg.Coroutines.launch(state.i(), state.n.a(), null,
            io.bidmachine.rendering.internal.controller.r_2(controller, target, null, 2), 2)
    }

    fun setTargetCounter(task: io.bidmachine.rendering.model.c0_2, trigger: io.bidmachine.rendering.model.b0_2, target: String, vararg args: Any?) {
        logEvent(task, trigger, "target - %s", target)
        val executor = m1 as app.adapter.EventTaskExecutor
        val last = kotlin.collections.w_2.t(args)
        val value = if (last != null) io.bidmachine.util.k_2.M(last) else null
        val controller = executor.controller as io.bidmachine.rendering.internal.controller.x_2
        val state = controller.c
        eg.Coroutines.launch(state.i(), state.n.a(), null,
            io.bidmachine.rendering.internal.controller.o_2(controller, target, null, value, 0), 2)
    }


    /**
     * Walks the controller's collections p, q and r and then the value of t(). Each t_2 found is
     * sent to c_2.c wrapped in i_2, with codes 6, 7, 8 and 9 in that order.
     */
    fun dispatchRenderableEvents(task: io.bidmachine.rendering.model.c0_2, trigger: io.bidmachine.rendering.model.b0_2) {
        logEvent(task, trigger, null)
        val b = (m1 as app.adapter.EventTaskExecutor).controller as io.bidmachine.rendering.internal.controller.x_2
        b.p.filterIsInstance<io.bidmachine.rendering.internal.t_2>().forEach {
            io.bidmachine.rendering.utils.c_2.c(io.bidmachine.rendering.internal.controller.i_2(it, 6))
        }
        b.q.filterIsInstance<io.bidmachine.rendering.internal.t_2>().forEach {
            io.bidmachine.rendering.utils.c_2.c(io.bidmachine.rendering.internal.controller.i_2(it, 7))
        }
        b.r.filterIsInstance<io.bidmachine.rendering.internal.t_2>().forEach {
            io.bidmachine.rendering.utils.c_2.c(io.bidmachine.rendering.internal.controller.i_2(it, 8))
        }
        // t() gives a single value, which is checked by type rather than filtered.
        val v = b.t()
        if (v is io.bidmachine.rendering.internal.t_2) {
            io.bidmachine.rendering.utils.c_2.c(io.bidmachine.rendering.internal.controller.i_2(v, 9))
        }
    }

    /**
     * Mirrors dispatchRenderableEvents for v_2 items, with codes 0 to 3.
     */
    fun dispatchViewEvents(task: io.bidmachine.rendering.model.c0_2, trigger: io.bidmachine.rendering.model.b0_2) {
        logEvent(task, trigger, null)
        val b = (m1 as app.adapter.EventTaskExecutor).controller as io.bidmachine.rendering.internal.controller.x_2
        b.p.filterIsInstance<io.bidmachine.rendering.internal.v_2>().forEach {
            io.bidmachine.rendering.utils.c_2.c(io.bidmachine.rendering.internal.controller.i_2(it, 0))
        }
        b.q.filterIsInstance<io.bidmachine.rendering.internal.v_2>().forEach {
            io.bidmachine.rendering.utils.c_2.c(io.bidmachine.rendering.internal.controller.i_2(it, 1))
        }
        b.r.filterIsInstance<io.bidmachine.rendering.internal.v_2>().forEach {
            io.bidmachine.rendering.utils.c_2.c(io.bidmachine.rendering.internal.controller.i_2(it, 2))
        }
        val v = b.t()
        if (v is io.bidmachine.rendering.internal.v_2) {
            io.bidmachine.rendering.utils.c_2.c(io.bidmachine.rendering.internal.controller.i_2(v, 3))
        }
    }



    /**
     * Kind 9 prints "[ ", then the nine values, then "] " and the matrix's own toString. A null m1
     * gives "[ ] null".
     */
    override fun toString(): String = when (kind) {
        9-> {
            var result = "[ "
            if (m1 as i2.Matrix3? != null) {
                for (i in 0..8) {
                    result += (m1 as i2.Matrix3).values[i].toString() + " "
                }
            }
            result += "] " + m1 as i2.Matrix3?
            result
        }
        // The first call fixes the text from the name and the identity hash, so later calls return
        // the same string from m2.
        19 -> {
            if (m2 == null) {
                m2 = "${m1 as String?} @" + Integer.toHexString(hashCode())
            }
            m2 as String
        }
        else -> super.toString()
    }


    /**
     * Empty text becomes null, so callers fall back to args.
     */
    private fun Any?.asString(): String? = (this?.toString()?.ifEmpty { null })
    private fun Any?.asBoolean(): Boolean? = this?.let {
        when (it) {
            is Boolean -> it
            is String -> it.toBoolean()
            else -> null
        }
    }



    /**
     * Converts through k_2.b.g0, and callers treat a null result as a missing parameter.
     */
    private fun Any.asLong(): Long? = io.bidmachine.util.k_2.b.g0(this) as Long?

    override fun get(): Any {
        // Each call invokes the provider's get and builds a new fb.Service with fresh
        // fb.Settings(4); this instance caches nothing.
        val context = (m1 as c8.ContextHolder).context
        val component = (m2 as kb.ComponentProvider).get() as kb.Component
        val settings = fb.Settings(4)
        return fb.Service(context, component, settings)
    }

    /**
     * Resets the output matrix before accumulating, so it ends up holding only this view's
     * transform to window coordinates.
     */
    override fun c(view: View, matrix: FloatArray) {
        z0.Matrices.reset(matrix)
        accumulateViewTransform(view, matrix)
    }

    override fun d(
        adjuster: io.bidmachine.media3.common.util.s_2,
        output: io.bidmachine.media3.extractor.o_2,
        generator: io.bidmachine.media3.extractor.ts.f0_2,
    ) {
    }

    fun forwardInternalError(internalError: com.moloco.sdk.internal.v_2) {
        (m1 as com.moloco.sdk.internal.publisher.i1_2).a(internalError)
    }

    /**
     * Walks the entries of n for the extractor in m2. For each four-byte entry it takes
     * programNumber from pes.i(16) and, for non-zero numbers, pid from pes.i(13). A c0_2 reader is
     * registered in table h for any pid not yet present, and n is incremented for it.
     */
    override fun f(n: io.bidmachine.media3.common.util.n_2) {
        val tsPayloadReaders = m2 as io.bidmachine.media3.extractor.ts.d0_2
        val pesPayloadReaders = tsPayloadReaders.h
        val pes = m1 as io.bidmachine.media3.common.util.m_2
        if (n.t() == 0 && (n.t() and 0x80) != 0) {
            n.G(6)
            // The entry count is n.a() / 4, so a remainder under four bytes is not read as an
            // entry.
            val programCount: Int = n.a() / 4
            for (i in 0 until programCount) {
                n.e(pes.b as ByteArray, 0, 4)
                pes.r(0)
                val programNumber: Int = pes.i(16)
                pes.u(3)
                // An entry with program number 0 skips ahead with pes.u(13) and registers nothing.
                if (programNumber == 0) {
                    pes.u(13)
                } else {
                    val pid: Int = pes.i(13)
                    // A pid already in the table keeps its reader, so duplicate entries create one
                    // reader and increment n once.
                    if (pesPayloadReaders.get(pid) == null) {
                        val reader = io.bidmachine.media3.extractor.ts.c0_2(app.coroutines.ProgramSectionReader(tsPayloadReaders, pid))
                        pesPayloadReaders.put(pid, reader)
                        tsPayloadReaders.n++
                    }
                }
            }
            // Unless a_7 is 2, the reader at key 0 is removed after the loop.
            if (tsPayloadReaders.a_7 != 2) {
                pesPayloadReaders.remove(0)
            }
        }
    }

    /**
     * Ignores the error it is given and picks one of three timeout errors from the creative type
     * in m2's f, using a table indexed by the enum ordinal.
     */
    override fun g(timeoutError: com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.a_2) {
        val listener = m1 as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.h_2
        val creativeType = (m2 as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.e0_2).f
        val index = if (creativeType == null) {
            -1
        } else {
            com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.b0_2
                .`$SwitchMap$com$moloco$sdk$xenoss$sdkdevkit$android$adrenderer$m_2`[creativeType.ordinal]
        }
        // A null type only logs, and the listener is never told. An index other than -1 to 3
        // throws NoMatchException.
        when (index) {
            -1 -> MolocoLogger.error("AggregatedFullscreenAd", "creativeType is null")
            1 -> listener.g(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.a_2.VAST_FULLSCREEN_AD_LOAD_INTERNAL_TIMEOUT_ERROR)
            2 -> listener.g(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.a_2.MRAID_FULLSCREEN_AD_LOAD_INTERNAL_TIMEOUT_ERROR)
            3 -> listener.g(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.a_2.STATIC_FULLSCREEN_AD_LOAD_INTERNAL_TIMEOUT_ERROR)
            else -> throw ef.NoMatchException(0)
        }
    }

    /**
     * getParameters and i both build a Bundle from m1's a() and the ShareContent in m2, each
     * through a different helper.
     */
    override fun getParameters(): Bundle =
        n4.EventLog.createShareParameters((m1 as com.facebook.internal.a_2).a(), m2 as ShareContent<*, *>)

    /**
     * The task is removed before checkCompleted runs, so the check sees it gone. Because the list
     * is a CopyOnWriteArrayList, the removal does not disturb an iteration running elsewhere.
     */
    override fun h(task: VideoTask) {
        val callback = m1 as EventCallback
        (callback.pendingTasks as CopyOnWriteArrayList<Any?>).remove(task)
        callback.checkCompleted()
    }

    override fun i(): Bundle = l7.ShareParameters.create((m1 as com.facebook.internal.a_2).a(), m2 as ShareContent<*, *>)

    /**
     * Picks the state source that matches the current playlist item's type. A null item returns
     * m2, the default state made in the kind-6 constructor, and any other type throws
     * NoMatchException.
     */
    override fun l(): hg.StateSource {
        val l = (m1 as hg.MutableStateSource).value
            as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.x_2?
        return when (l) {
            is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.t_2 -> {
                l.a.g.d as hg.ReadOnlyStateSource
            }

            is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.u_2 -> {
                l.a.d.d as hg.ReadOnlyStateSource
            }
            is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.v_2 -> {
                l.a.w.f as hg.MutableStateSource
            }
            is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.w_2 -> {
                l.a.l()
            }

            null -> m2 as hg.MutableStateSource

            else -> throw ef.NoMatchException(0)
        }
    }

    override fun v(
        task: VideoTask,
        videoFileUri: Uri,
    ) {
        // Stores the file URI on the native ad and calls loadVideo with the context in m2 before
        // removing the task. checkCompleted therefore runs only after the load call returns.
        val callback = m1 as EventCallback
        (callback.nativeAd as io.bidmachine.nativead.f_2).n = videoFileUri
        EventCallback.loadVideo(callback, m2 as Context, videoFileUri)
        (callback.pendingTasks as CopyOnWriteArrayList<Any?>).remove(task)
        callback.checkCompleted()
    }

    /**
     * Creates the codec named by codecInfo.a and wraps it using the handler threads from the
     * suppliers in m2 and m1. It then configures the wrapper with the adapter's format, surface,
     * crypto and flags, and returns it.
     */
    @Throws(IOException::class)
    override fun b(codecAdapter: c8.CodecConfiguration): io.bidmachine.media3.exoplayer.mediacodec.b_2 {
        return run {
            val codecName = (codecAdapter.codecInfo as io.bidmachine.media3.exoplayer.mediacodec.m_2).a
            var codec: MediaCodec? = null
            var result: io.bidmachine.media3.exoplayer.mediacodec.b_2? = null
            try {
                // The trace section spans only codec creation and wrapping; configuration happens
                // after endSection.
                Trace.beginSection("createCodec:$codecName")
                codec = MediaCodec.createByCodecName(codecName)
                val s = (m2 as com.google.android.exoplayer2.mediacodec.b_2).get() as HandlerThread
                val n = io.bidmachine.media3.exoplayer.mediacodec.d_2(codec, s)
                val m = (m1 as com.google.android.exoplayer2.mediacodec.b_2).get() as HandlerThread
                result = io.bidmachine.media3.exoplayer.mediacodec.b_2(codec, m, n, codecAdapter.controller as h8.CodecController)
                Trace.endSection()
                val surface = codecAdapter.surface as Surface?
                var flags = 0
                // Flags stay 0 unless there is no surface, codecInfo.h is set and t_2.a is at
                // least 35.
                if (surface == null && (codecAdapter.codecInfo as io.bidmachine.media3.exoplayer.mediacodec.m_2).h &&
                    io.bidmachine.media3.common.util.t_2.a >= 35
                ) {
                    flags = 8
                }
                io.bidmachine.media3.exoplayer.mediacodec.b_2.d(
                    result, codecAdapter.mediaFormat as MediaFormat?, surface, codecAdapter.crypto as MediaCrypto?, flags,
                )
                result
            } catch (e: Exception) {
                // Once the wrapper exists it owns the codec, so it is the one released. Otherwise
                // the raw codec is released if it was created. The exception is rethrown in both
                // cases.
                if (result == null) {
                    codec?.release()
                } else {
                    result.release()
                }
                throw e
            }
        }
    }

    /**
     * m1 may be null here, in which case the call is skipped.
     */
    override fun a() {
        (m1 as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.h_2?)?.a()
    }

    override fun a(internalError: com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.c_2) {
        (m1 as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.h_2).a(internalError)
    }

    /**
     * Sorts a failed trigger registration into one of three results and then updates the zzlj
     * client's back-off counter j, its queue from D0 and its delayed task.
     */
    fun registrationFailed(throwable: Throwable) {
        val source = m1 as zzoh
        val client = m2 as zzlj
        client.f0()
        client.i = false
        val measurement = client.a as zzic
        val config = measurement.d
        val logger = measurement.f
        // Result 2 is the default, and it is kept when the p0 check fails or the message is null.
        var result = 2
        if (config.p0(null, zzfy.U0)) {
            val messageFromException = throwable.message
            client.n = false
            if (messageFromException != null) {
                // An IllegalStateException, a message containing "garbage collected" or a class
                // named ServiceUnavailableException gives result 1. A SecurityException whose
                // message does not end with "READ_DEVICE_CONFIG" gives 3. Anything else stays 2.
                if (throwable !is IllegalStateException && !messageFromException.contains("garbage collected") &&
                    throwable.javaClass.simpleName != "ServiceUnavailableException"
                ) {
                    if (throwable is SecurityException && !messageFromException.endsWith("READ_DEVICE_CONFIG")) {
                        result = 3
                    }
                } else {
                    // n was reset to false above and is set true only for result-1 errors whose
                    // message contains "Background".
                    if (messageFromException.contains("Background")) {
                        client.n = true
                    }
                    result = 1
                }
            }
        }
        // Result 1 maps to branch 0, result 2 to branch 1 and result 3 to the else branch.
        when (result - 1) {
            0 -> {
                zzic.j(logger)
                logger.i.c(zzgu.n0(measurement.p().l0()),
                    "registerTriggerAsync failed with retriable error. Will try later. App ID, throwable",
                    zzgu.n0(throwable.toString()))
                // Resets the back-off counter and queues the source again through D0.
                client.j = 1
                client.D0().add(source)
            }

            1 -> {
                client.D0().add(source)

                // Once j exceeds the limit from zzfy.x0, j resets to 1 and the source stays queued
                // without any scheduling.
                if (client.j > (zzfy.x0.a(null) as Int)) {
                    client.j = 1
                    zzic.j(logger)
                    logger.i.c(zzgu.n0(measurement.p().l0()), "registerTriggerAsync failed. May try later. App ID, throwable",
                        zzgu.n0(throwable.toString()))
                    return
                }

                zzic.j(logger)
                logger.i.d("registerTriggerAsync failed. App ID, delay in seconds, throwable", zzgu.n0(measurement.p().l0()),
                    zzgu.n0(client.j.toString()), zzgu.n0(throwable.toString()))

                // The delay doubles each time. j = 1 schedules 1000 ms and becomes 2, then 2000 ms
                // and 4, then 4000 ms and 8, until the limit check above resets it.
                val firstDelayMs = client.j
                // The DelayedTask is created once and reused by later failures.
                if (client.k == null)
                    client.k = DelayedTask(client, measurement, 1)
                client.k.schedule(firstDelayMs * 1000L)
                client.j += client.j
            }

            else -> {
                // Dropping records the source through persistUriSources, resets j and calls E0.
                zzic.j(logger)
                logger.f.c(zzgu.n0(measurement.p().l0()), "registerTriggerAsync failed. Dropping URI. App ID, Throwable", throwable)
                persistUriSources()
                client.j = 1
                client.E0()
            }
        }
    }

    /**
     * Adds the source's c-to-b mapping to the stored array and writes the array back as two
     * parallel arrays in a Bundle. uriSources comes from keyAt and uriTimestamps from valueAt, at
     * the same index.
     */
    fun persistUriSources() {
        val measurement = (m2 as zzlj).a as zzic
        val store = measurement.e
        zzic.h(store)
        val array = store.loadUriSources()
        val source = m1 as zzoh
        // put replaces any earlier entry with the same key, so each source key keeps one
        // timestamp.
        array.put(source.c, source.b)
        val store2 = measurement.e
        zzic.h(store2)
        val uriSources = IntArray(array.size())
        val uriTimestamps = LongArray(array.size())
        for (i in 0 until array.size()) {
            uriSources[i] = array.keyAt(i)
            // Each value is cast to Long, so the stored array must hold Long values.
            uriTimestamps[i] = array.valueAt(i) as Long
        }
        val bundle = Bundle()
        bundle.putIntArray("uriSources", uriSources)
        bundle.putLongArray("uriTimestamps", uriTimestamps)
        store2.uriSources.set(bundle)
    }

    /**
     * d receives the raw insets. Each side passed to CardView.a is the inset plus the same side of
     * c, so left 4 with c.left 8 gives 12.
     */
    fun setCardInsets(left: Int, top: Int, right: Int, bottom: Int) {
        with(m2 as CardView) {
            d.set(left, top, right, bottom)
            val conf = c
            CardView.a(
                this,
                left + conf.left, top + conf.top,
                right + conf.right, bottom + conf.bottom
            )
        }
    }



    override  fun onAdShowSuccess(molocoAd: MolocoAd) {
        (m1 as com.moloco.sdk.internal.publisher.i1_2).onAdShowSuccess(molocoAd)
    }

    override  fun onAdHidden(molocoAd: MolocoAd) {
        (m1 as com.moloco.sdk.internal.publisher.i1_2).onAdHidden(molocoAd)
    }

    override  fun onAdClicked(molocoAd: MolocoAd) {
        (m1 as com.moloco.sdk.internal.publisher.i1_2).onAdClicked(molocoAd)
    }

    /**
     * Removes the source in m2 from the tracker's pending set under the tracker's lock. This
     * happens whatever the task's outcome, since p0 is never read.
     */
    override  fun onComplete(p0: Task<Any?>) {
        with(m1 as kb.TaskTracker) {
            val source = m2 as TaskCompletionSource<*>
            synchronized(lock) {
                pendingSources.remove(source)
            }
        }
    }

    /**
     * Sets the position on the player held by the kind-2 holder in m2.
     */
    fun setPlaybackPosition(playbackPositionMillis: Long) {
        val innerPlayer = (m2 as b1.PlaybackHolder).player
        innerPlayer.position = playbackPositionMillis

    }

    fun getPlaybackPosition(): Long = (m2 as b1.PlaybackHolder).player.position

    fun getPlaybackState(): z0.PlaybackState = (m2 as b1.PlaybackHolder).player.state

    /**
     * Recurses to the root first, so outer transforms are applied before this view's. A view with
     * a View parent adds its negative scroll and then its left and top. The root adds its negative
     * scroll and then its window position. With no scroll, a view at left 10, top 20 contributes
     * translations of (0, 0) and then (10, 20).
     */
    fun accumulateViewTransform(view: View, matrix: FloatArray) {
        if (view.parent is View) {
            accumulateViewTransform(view.parent as View, matrix)
            translateMatrix(
                matrix, -view.scrollX.toFloat(),
                -view.scrollY.toFloat()
            )
            translateMatrix(matrix, view.left.toFloat(), view.top.toFloat())
        }

        // Accumulate the parent's transformations
        else {
            // m1 is the two-int buffer from the default-kind constructor, and getLocationInWindow
            // writes x and y into it.
            val mLocation = m1 as IntArray
            view.getLocationInWindow(mLocation)
            translateMatrix(
                matrix, -view.scrollX.toFloat(),
                -view.scrollY.toFloat()
            )
            translateMatrix(
                matrix, mLocation[0].toFloat(),
                mLocation[1].toFloat()
            )
        }

        // Accumulate this object's transformations
        val viewMatrix = view.matrix
        // An identity matrix is skipped. Otherwise the view matrix is copied into the m2 scratch
        // array and applied through h1_2.b.
        if (!viewMatrix.isIdentity) {
            // translateMatrix also uses this scratch array, but it finishes before this copy, so
            // the two uses never overlap in one step.
            val transform = m2 as FloatArray
            z0.Matrices.setFrom(transform, viewMatrix)
            androidx.compose.ui.platform.h1_2.b(matrix, transform)
        }
    }

    /**
     * Resets the scratch matrix in m2, sets it to a translation by x and y, and passes it with
     * matrix to h1_2.b.
     */
    fun translateMatrix(matrix: FloatArray, x: Float, y: Float) {
        val translation = m2 as FloatArray
        z0.Matrices.reset(translation)
        z0.Matrices.translate(translation, x, y)
        androidx.compose.ui.platform.h1_2.b(matrix, translation)
    }

    /**
     * Updates the view's padding and margins from the system-bar insets according to the flags on
     * ka.behavior, adding the base padding held in m2. The insets are returned unchanged, so later
     * listeners and children still receive them.
     */
    override  fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        // m1 holds the handler whose behavior flags and fields are read and written below.
        val ka = m1 as ka.InsetsHandler
        val initialPadding = m2 as io.bidmachine.media3.container.h_2
        val topLef = initialPadding.a
        val topRight = initialPadding.b
        val bottomRight = initialPadding.c
        val systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        // The gesture insets are always read, but they are used only when applyGestureInsets is
        // set.
        val systemGestureInsets = windowInsets.getInsets(WindowInsetsCompat.Type.mandatorySystemGestures())

        // Apply top inset always
        ka.behavior.w = systemBarsInsets.top

        // Check if RTL
        val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL

        // Start with current padding
        var updatedLeftPadding: Int = view.paddingLeft
        var updatedRightPadding: Int = view.paddingRight
        var updatedBottomPadding: Int = view.paddingBottom

        if(ka.behavior.o) {
            ka.behavior.v = windowInsets.systemWindowInsetBottom
            // Bottom padding becomes the bottom window inset plus c, so an inset of 48 and c of 16
            // give 64. v keeps the inset alone.
            updatedBottomPadding = ka.behavior.v + bottomRight
        }

        if (ka.behavior.p) {
            // In right-to-left layout the left side is the end, so b is used instead of a. In
            // left-to-right layout, a left inset of 0 and a of 16 give 16.
            val startPaddingValue = if (isRtl) topRight else topLef
            updatedLeftPadding = systemBarsInsets.left + startPaddingValue
        }

        if (ka.behavior.q) {
            // Mirrors the start case: in right-to-left layout, a goes on the right.
            val endPaddingValue = if (isRtl) topLef else topRight
            updatedRightPadding = systemBarsInsets.right + endPaddingValue
        }

        // Get layout params once
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        // Records whether any margin changed, so layoutParams is reassigned only when needed.
        var needsLayoutUpdate = false

        // Handle margins
        if (ka.behavior.s) {
            // Margins take the raw inset without the base padding.
            if (layoutParams.leftMargin != systemBarsInsets.left) {
                layoutParams.leftMargin = systemBarsInsets.left
                needsLayoutUpdate = true
            }
        }

        if (ka.behavior.t) {
            if (layoutParams.rightMargin != systemBarsInsets.right) {
                layoutParams.rightMargin = systemBarsInsets.right
                needsLayoutUpdate = true
            }
        }

        if (ka.behavior.u) {
            if (layoutParams.topMargin != systemBarsInsets.top) {
                layoutParams.topMargin = systemBarsInsets.top
                needsLayoutUpdate = true
            }
        }

        // Apply layout params if changed
        if (needsLayoutUpdate) {
            // Setting layoutParams requests a new layout pass. It is skipped when no margin
            // changed.
            view.layoutParams = layoutParams
        }

        // Apply updated padding
        view.setPadding(
            updatedLeftPadding,
            view.paddingTop,
            updatedRightPadding,
            updatedBottomPadding
        )
        // m holds the bottom mandatory gesture inset.
        if (ka.applyGestureInsets) {
            ka.behavior.m = systemGestureInsets.bottom
        }

        // O runs only when v or m may have been updated in this call.
        if (ka.behavior.o || ka.applyGestureInsets) {
            ka.behavior.O()
        }
        return windowInsets
    }

    /**
     * Writes the box fields in order: a, a zero byte, b, a zero byte, c and d as 8-byte longs,
     * then the bytes of e. writeBytes keeps only the low byte of each character.
     */
    fun serializeEmsgBox(emsg: io.bidmachine.media3.extractor.metadata.emsg.a_2): ByteArray {
        val dataStream = m2 as DataOutputStream
        val stream = m1 as ByteArrayOutputStream
        // The reset makes each call's output start at offset 0 instead of following the previous
        // box.
        stream.reset()
        try {
            dataStream.writeBytes(emsg.a)
            dataStream.writeByte(0)
            dataStream.writeBytes(emsg.b)
            dataStream.writeByte(0)
            dataStream.writeLong(emsg.c)
            dataStream.writeLong(emsg.d)
            dataStream.write(emsg.e)
            // flush moves any buffered bytes into the byte stream before the copy. toByteArray
            // returns a copy, so later resets do not change the returned array.
            dataStream.flush()
            return stream.toByteArray()
        } catch (e: IOException) {
            // The IOException is wrapped in an unchecked exception, so callers need not declare
            // it.
            throw RuntimeException(e)
        }
    }



    /**
     * If m1 is null, nothing is posted.
     */
    fun postToHandler(task: io.bidmachine.media3.exoplayer.e) {
        // Empty block: only acquires and releases the task's monitor.
        synchronized(task) {}
        (m1 as Handler?)?.post(io.bidmachine.ads.networks.gam_dynamic.versions.v21_0_0.h_2(29, this, task))
    }


    /**
     * Reads without locking: one get of the AtomicReference, then a lookup by the current thread's
     * id. A thread with no entry gets null.
     */
    fun getThreadValue(): Any? {
        val keys: q0.ThreadMap = (m1 as AtomicReference<q0.ThreadMap>).get()
        val index: Int = keys.find(Thread.currentThread().getId())
        return if (index >= 0) keys.values[index] else null
    }


    /**
     * Writers hold the lock in m2, so two threads adding entries cannot both build from the same
     * map and lose one entry.
     */
    fun setThreadValue(value: Any?) {
        val id: Long = Thread.currentThread().getId()
        synchronized(m2!!) {
            val keys: q0.ThreadMap = (m1 as AtomicReference<q0.ThreadMap>).get()
            val index: Int = keys.find(id)
            // An existing entry is changed in place in values, so readers holding that map see the
            // new value. A missing id instead publishes the map returned by newWith.
            if (index >= 0) {
                keys.values[index] = value
                return
            }
            (m1 as AtomicReference<q0.ThreadMap>).set(keys.newWith(id, value))
        }
    }

    /**
     * Synchronized on this instance, so two first calls cannot build two snapshots.
     */
    @Synchronized
    fun getCachedMap(): Map<*, *> {
        // The snapshot is taken once, and entries added to m1 later are not seen through it.
        // Callers get an unmodifiable view, so writing through it throws
        // UnsupportedOperationException.
        if (m2 == null) {
            m2 = Collections.unmodifiableMap<Any?, Any?>(
                HashMap(m1 as HashMap<Any?, Any?>)
            )
        }
        return m2 as Map<*, *>
    }
}
