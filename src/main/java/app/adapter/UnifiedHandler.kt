/*
 * Gathers many unrelated callbacks and helpers into one class, where the integer kind picks the
 * behaviour and the untyped slots primary and secondary hold whatever objects that kind needs.
 * Each constructor sets a kind and fills the slots, and each method casts them back on the
 * assumption that it runs on an instance of the matching kind. For example, the job-token methods
 * need a lock in primary and a LinkedHashMap in secondary, the hit-path methods need a HitParent
 * in secondary, and the installation-file methods need an AppInstance in secondary. Calling a
 * method on an instance of another kind fails at its first cast with ClassCastException. The
 * largest path, d(), parses a WebVTT-style subtitle payload: it reads the header, then STYLE
 * blocks of ::cue rules, then cue blocks, and emits every cue once the input runs out.
 */
package app.adapter

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Choreographer
import android.view.WindowInsetsAnimation
import androidx.compose.ui.platform.u2_2
import androidx.core.graphics.Insets
import androidx.work.impl.WorkDatabase
import collect.ElementSource
import collect.ImmutableCopies
import com.facebook.share.model.ShareContent
import com.google.android.gms.games.internal.v2.appshortcuts.zzg
import com.google.android.gms.internal.games_v2.zzhd
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.moloco.sdk.acm.eventprocessing.DBRequestWorker
import com.moloco.sdk.internal.publisher.c0_2
import com.moloco.sdk.internal.publisher.x0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.h_2
import convert.ListCopies
import core.AppInstance
import coroutines.CoroutineBuildersKt
import deps.ServiceDependency
import group.ItemGroup
import inject.InstanceFactory
import inject.InstanceProvider
import install.InstallationEntry
import io.bidmachine.media3.common.e0_2
import io.bidmachine.media3.exoplayer.audio.w_2
import io.bidmachine.media3.exoplayer.audio.x_2
import io.bidmachine.media3.exoplayer.audio.y_2
import io.bidmachine.media3.exoplayer.source.i0_2
import io.bidmachine.rendering.model.b1_2
import jobs.JobManager
import jobs.RunToken
import layout.Coordinates
import lazyinit.LazyFactory
import lazyinit.LazyMode
import node.Initializers
import node.LayoutNode
import node.NodeComparator
import node.NodeCoordinates
import node.NodeSet
import parsing.SubtitleParserDefaults
import pending.TaskRegistry
import pointer.HitNode
import pointer.HitParent
import pointer.InputFilter
import pointer.PointerKey
import service.ContextService
import sharing.ShareParams
import status.StatusCodes
import storage.Database
import storage.SqlQuery
import support.CommonUtils
import widget.EventCallback
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

// Multi-purpose callback; [kind] selects which behaviour the shared members use.
class UnifiedHandler(
    @JvmField val kind: Int,
    @JvmField var primary: Any?,
    @JvmField var secondary: Any?,
) : com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.j_2,
    h_2,
    InstanceProvider,
    OnCompleteListener<Any?>,
    io.bidmachine.media3.exoplayer.upstream.p_2,
    io.bidmachine.media3.extractor.text.l_2,
    com.facebook.internal.m_2,
    Continuation<Any?, Any?> {

    /**
     * Kind 2 keeps the config in primary and the Context in secondary. a() reads both when it
     * enqueues the worker request.
     */
    constructor(config: com.moloco.sdk.acm.j_2, context: Context) : this(2, config, context)

    /**
     * Kind 17 keeps the controller in secondary. Primary is filled in the body because it needs
     * the context argument.
     */
    constructor(controller: io.bidmachine.rendering.internal.controller.x_2, context: Context) : this(
        17,
        null,
        controller,
    ) {
        // The application context is stored instead of the caller's context, so the handler does
        // not keep a shorter-lived context such as an Activity alive.
        primary = context.applicationContext
    }

    /**
     * Kind 18 holds the scale type in primary and the resource in secondary.
     */
    constructor(scaleType: b1_2, resource: io.bidmachine.rendering.internal.meanbackground.g) : this(18, scaleType, resource)

    /**
     * Kind 3 keeps the exception filters in primary and the metrics recorder in secondary.
     */
    constructor(
        exceptionFilters: List<*>,
        errorReporter: ErrorReporter,
        metricsRecorder: com.moloco.sdk.acm.recorder.c_2,
    ) : this(3, exceptionFilters, metricsRecorder)

    /**
     * Kind 7 stores the value in primary and a new list built by toList in secondary, so later
     * changes to the caller's list are not seen here.
     */
    constructor(value: Any?, encodedResult: String, serviceNames: List<*>) : this(7, value, serviceNames.toList())

    /**
     * Kind 0 keeps the database in primary and a helper built from that same database in
     * secondary. getLongValue reads through primary, and insertPreference writes through secondary
     * inside a transaction on primary.
     */
    constructor(database: WorkDatabase) : this(0, database, com.moloco.sdk.acm.db.e(database))

    /**
     * Kind 20 starts with an empty HitParent root in secondary. addHitPath grows this tree and
     * dispatchChanges walks it, using the coordinates in primary.
     */
    constructor(rootCoordinates: NodeCoordinates) : this(20, rootCoordinates, HitParent(0))

    /**
     * Kind 26 only holds the pair of conversion functions, to-vector in primary and from-vector in
     * secondary.
     */
    constructor(convertToVector: Function1<*, *>, convertFromVector: Function1<*, *>) : this(
        26,
        convertToVector,
        convertFromVector,
    )

    /**
     * Kind 21 leaves primary null so that getDataFile can resolve and cache the file on first use.
     */
    constructor(app: AppInstance) : this(21, null, app)

    constructor(function: Function1<*, *>, callback: EventCallback) : this(16, function, callback)

    /**
     * Kind 11 keeps the Context in primary and an object built from it in secondary.
     * createRenderers reads both.
     */
    constructor(context: Context) : this(11, context, androidx.emoji2.text.n_2(context, 4))

    /**
     * Sets up the kinds that need no outside inputs. Every kind not listed here falls through to
     * the Choreographer branch.
     */
    constructor(kind: Int) : this(kind, null, null) {
        when (kind) {
            // For kind 15, primary is the reader that d() loads the subtitle bytes into. Secondary
            // is the style parser, whose own reader and StringBuilder d() reuses for STYLE blocks.
            15 -> {
                primary = io.bidmachine.media3.common.util.n_2()
                secondary = io.bidmachine.media3.extractor.text.webvtt.a_2()
            }
            // Kind 19 leaves both slots null.
            19 -> {
            }
            // For kind 22, secondary is a NodeSet ordered by NodeComparator(1). addNode,
            // removeNode and toString work on it.
            22 -> {
                primary = LazyFactory.create(LazyMode.NONE, Initializers.MAP_INITIALIZER)
                val comparator = NodeComparator(1)
                secondary = NodeSet(comparator)
            }
            // For kind 25, primary is a plain object used only as the monitor for every
            // synchronized block. Those blocks guard the JobId-to-RunToken map in secondary, which
            // keeps insertion order.
            25 -> {
                primary = Any()
                secondary = LinkedHashMap<Any?, Any?>()
            }
            else -> {
                // Captures the Choreographer and Looper of the thread that runs the constructor.
                // Choreographer.getInstance throws on a thread without a Looper, so other kinds
                // must be built on a Looper thread.
                primary = Choreographer.getInstance()
                secondary = Looper.myLooper()
            }
        }
    }

    /**
     * Kind 1 turns the platform bounds into compat Insets, lower in primary and upper in
     * secondary, which toString prints.
     */
    constructor(bounds: WindowInsetsAnimation.Bounds) : this(
        1,
        Insets.toCompatInsets(bounds.lowerBound),
        Insets.toCompatInsets(bounds.upperBound),
    )

    constructor(source: ElementSource, values: IntArray) : this(10, ImmutableCopies.copyOf(source), values)

    /**
     * Kind 14 starts with the flag false. createExtractor sets it once the extension class turns
     * out to be missing, so later calls skip the lookup.
     */
    constructor(factory: i0_2) : this(14, factory, AtomicBoolean(false))

    /**
     * Dispatches on kind. Kind 2 schedules a worker, kind 4 forwards to its listener, and every
     * other kind starts a coroutine on the template and then notifies secondary.
     */
    override fun a() {
        when (kind) {
            // Builds and enqueues a DBRequestWorker job. The job requires a connected network and
            // carries the URL plus selected header values as its input data.
            2 -> {
                val config = primary as com.moloco.sdk.acm.j_2
                val headers = config.d as Map<*, *>
                val contentUriTriggers = LinkedHashSet<Nothing>()
                val networkType = androidx.work.s_2.CONNECTED
                // Content-URI triggers are passed only on API 24 and above. The set is created
                // empty here, so the constraint never gets any triggers.
                val triggers = if (Build.VERSION.SDK_INT >= 24) contentUriTriggers.toSet() else emptySet()
                val constraints = androidx.work.e(networkType, false, false, false, false, -1L, -1L, triggers)
                val url = config.b
                // Header keys missing from the headers map become null values in this map. They
                // are still handed to the data builder below.
                val map = mapOf(
                    Pair("url", url),
                    Pair("AppKey", headers["AppKey"]),
                    Pair("AppBundle", headers["AppBundle"]),
                    Pair("AppVersion", headers["AppVersion"]),
                    Pair("OS", headers["OS"]),
                    Pair("osv", headers["osv"]),
                    Pair("SdkVersion", headers["SdkVersion"]),
                    Pair("Mediator", headers["Mediator"]),
                )
                var inputData: androidx.work.h_2? = null
                // If building the input data throws, the error and the map are logged and
                // inputData stays null, so no job is enqueued.
                try {
                    val list = ArrayList<Pair<String, Any?>>(map.size)
                    for ((key, value) in map) {
                        list.add(Pair(key, value))
                    }
                    val pairs = list.toTypedArray()
                    val copy = pairs.copyOf()
                    val dataBuilder = androidx.work.g()
                    for (pair in copy) {
                        // The builder takes the value first and the key second.
                        dataBuilder.b(pair.second, pair.first)
                    }
                    inputData = dataBuilder.a()
                } catch (e: Exception) {
                    Log.e("DBPeriodicRequest", e.message + ". Data: " + map)
                }
                if (inputData != null) {
                    val requestBuilder = androidx.work.t_2(DBRequestWorker::class.java)
                    (requestBuilder.c as JobSpec).constraints = constraints
                    (requestBuilder.c as JobSpec).input = inputData
                    val unit = TimeUnit.MILLISECONDS
                    // Retries of the job use the exponential backoff policy.
                    requestBuilder.l(androidx.work.a_2.EXPONENTIAL)
                    val request = requestBuilder.b()
                    // Enqueues through the Context that the kind 2 constructor put in secondary.
                    JobManager.getInstance(secondary as Context).enqueue(request)
                }
            }
            4 -> {
                (primary as x0_2).a()
            }
            else -> {
                // For kinds other than 2 and 4, primary is a template and secondary the downstream
                // listener. launch returns at once, so the listener is notified before the
                // coroutine has necessarily run.
                val template = primary as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.ad.a_2
                val renderer = template.c
                val hub = template.b
                CoroutineBuildersKt.launch(renderer.d, null, null, u2_2(renderer, hub, null, 21), 3)
                (secondary as h_2).a()
            }
        }
    }

    /**
     * Kind 4 reports the error to primary and then destroys secondary. Every other kind passes the
     * error unchanged to the listener in secondary.
     */
    override fun a(error: com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.c_2) {
        when (kind) {
            4 -> {
                (primary as x0_2).a(error)
                (secondary as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.f_2).destroy()
            }
            else -> {
                (secondary as h_2).a(error)
            }
        }
    }

    /**
     * Delegates the whole parse to SubtitleParserDefaults and passes this parser as the one that
     * handles the bytes.
     */
    override fun b(index: Int, data: ByteArray, length: Int): io.bidmachine.media3.extractor.text.d_2 {
        return SubtitleParserDefaults.parse(this, data, length)
    }

    /**
     * Parses the manifest through the parser in primary. When secondary holds a non-empty key
     * list, it returns a copy narrowed to those stream keys. A null or empty list returns the full
     * manifest.
     */
    override fun c(uri: Uri, input: io.bidmachine.media3.datasource.j_2): Any {
        val manifest = (primary as io.bidmachine.media3.exoplayer.upstream.p_2).c(uri, input) as io.bidmachine.media3.exoplayer.offline.a_2
        @Suppress("UNCHECKED_CAST")
        val streamKeys = secondary as List<Nothing>?
        return if (streamKeys != null && !streamKeys.isEmpty()) {
            manifest.copy(streamKeys) as io.bidmachine.media3.exoplayer.offline.a_2
        } else {
            manifest
        }
    }

    /**
     * Parses the bytes data[offset, offset+length) as a WebVTT-style document in blocks. STYLE
     * rules go into definedStyles and must all come before the first cue, NOTE blocks are skipped,
     * and every other block is parsed as a cue that gets the styles collected so far. All cues are
     * handed to TextSupport.emitCues when the input ends.
     */
    override fun d(
        data: ByteArray,
        offset: Int,
        length: Int,
        outputOptions: io.bidmachine.media3.extractor.text.k_2,
        output: io.bidmachine.media3.common.util.d_2,
    ) {
        val parsable = primary as io.bidmachine.media3.common.util.n_2
        // Sets the limit to offset+length and the position to offset, so reads stay inside this
        // slice. For example, offset 10 with length 100 reads bytes 10 to 109.
        parsable.D(data, offset + length)
        parsable.F(offset)
        val definedStyles = ArrayList<io.bidmachine.media3.extractor.text.webvtt.b_2>()
        try {
            // A header check failure is rethrown as IllegalArgumentException, so callers only see
            // that exception type for malformed input.
            io.bidmachine.media3.extractor.text.webvtt.i_2.d(parsable)
        } catch (e: e0_2) {
            throw IllegalArgumentException(e)
        }
        // Skip the rest of the header block.
        while (!TextUtils.isEmpty(parsable.h(StandardCharsets.UTF_8))) {
        }
        val cues = ArrayList<io.bidmachine.media3.extractor.text.webvtt.c_2>()
        while (true) {
            // Classifies the next block by its first line without consuming it. End of input gives
            // 0, exactly "STYLE" gives 2, a line starting with "NOTE" gives 1, and anything else
            // gives 3, a cue.
            var position = 0
            var event = -1
            while (event == -1) {
                position = parsable.b
                val line: String? = parsable.h(StandardCharsets.UTF_8)
                event = if (line == null) {
                    0
                } else if ("STYLE" == line) {
                    2
                } else if (line.startsWith("NOTE")) {
                    1
                } else {
                    3
                }
            }
            // Rewinds to the start of the classified line, so each block handler reads that line
            // itself. The cue handler needs it as either an id or a timing line.
            parsable.F(position)
            // End of input is the only way out of the loop. Cues are emitted once, in the order
            // they were parsed.
            if (event == 0) {
                TextSupport.emitCues(ItemGroup(cues), outputOptions, output)
                return
            }
            if (event == 1) {
                // A NOTE block is skipped up to and including its first empty line.
                while (!TextUtils.isEmpty(parsable.h(StandardCharsets.UTF_8))) {
                }
                continue
            }
            if (event == 2) {
                // Styles must come before cues, so a STYLE block after any cue fails the whole
                // parse.
                if (!cues.isEmpty()) {
                    throw IllegalArgumentException("A style block was found after the first cue.")
                }
                // Consumes the "STYLE" line itself.
                parsable.h(StandardCharsets.UTF_8)
                val cssParser = secondary as io.bidmachine.media3.extractor.text.webvtt.a_2
                val styleInput = cssParser.a
                val stringBuilder = cssParser.b
                stringBuilder.setLength(0)
                // Records where the style body starts and skips to its blank line. It then points
                // the style reader at the same bytes, limited to the current position, so CSS
                // parsing cannot read past this block.
                val startOfStyleBlock = parsable.b
                while (!TextUtils.isEmpty(parsable.h(StandardCharsets.UTF_8))) {
                }
                styleInput.D(parsable.a, parsable.b)
                styleInput.F(startOfStyleBlock)
                val pseudoCues = ArrayList<io.bidmachine.media3.extractor.text.webvtt.b_2>()
                // Each iteration reads one "::cue" rule of the style block.
                while (true) {
                    io.bidmachine.media3.extractor.text.webvtt.a_2.c(styleInput)
                    var selector: String?
                    if (styleInput.a() >= 5 && "::cue" == styleInput.r(5, StandardCharsets.UTF_8)) {
                        val selectorPosition = styleInput.b
                        val peek = io.bidmachine.media3.extractor.text.webvtt.a_2.b(styleInput, stringBuilder)
                        if (peek != null) {
                            // "::cue {" has an empty selector, which applies to every cue. The
                            // position is rewound so the "{" is read again by the check after the
                            // selector.
                            if ("{" == peek) {
                                styleInput.F(selectorPosition)
                                selector = ""
                            } else {
                                // For "::cue(", scans to the first ")" byte and steps back onto
                                // it, so the selector text leaves it out. For example,
                                // "::cue(v#a.b)" gives "v#a.b".
                                if ("(" == peek) {
                                    var index = styleInput.b
                                    val limit = styleInput.c
                                    var isTarget = false
                                    while (index < limit && !isTarget) {
                                        val bytes = styleInput.a
                                        isTarget = bytes[index].toInt().toChar() == ')'
                                        index++
                                    }
                                    index--
                                    selector = styleInput.r(index - styleInput.b, StandardCharsets.UTF_8).trim { it <= ' ' }
                                } else {
                                    selector = null
                                }
                                // The selector is accepted only if the next token is ")".
                                if (")" != io.bidmachine.media3.extractor.text.webvtt.a_2.b(styleInput, stringBuilder)) {
                                    selector = null
                                }
                            }
                        } else {
                            selector = null
                        }
                    } else {
                        selector = null
                    }
                    // A missing selector or a missing "{" ends the whole style block, but rules
                    // collected before it are still kept.
                    if (selector == null || "{" != io.bidmachine.media3.extractor.text.webvtt.a_2.b(styleInput, stringBuilder)) {
                        break
                    }
                    // Starts a fresh style with default fields. Only properties found in this
                    // rule's declarations change them.
                    val style = io.bidmachine.media3.extractor.text.webvtt.b_2()
                    style.a = ""
                    style.b = ""
                    style.c = Collections.emptySet()
                    style.d = ""
                    style.e = null
                    style.g = false
                    style.i = false
                    style.j = -1
                    style.k = -1
                    style.l = -1
                    style.m = -1
                    style.n = -1
                    style.p = -1
                    style.q = false
                    // An empty selector leaves the tag, id and classes empty. Otherwise a "[...]"
                    // suffix is split off first, and regex group 1 becomes the voice.
                    if ("" != selector) {
                        val voiceStart = selector.indexOf('[')
                        if (voiceStart != -1) {
                            val matcher = io.bidmachine.media3.extractor.text.webvtt.a_2.c.matcher(selector.substring(voiceStart))
                            if (matcher.matches()) {
                                val voice = matcher.group(1)
                                style.d = voice
                            }
                            selector = selector.substring(0, voiceStart)
                        }
                        val sdkInt = io.bidmachine.media3.common.util.t_2.a
                        // Splits on ".": the first piece is tag#id and the rest are classes. For
                        // example, "v#speaker.loud.red" gives tag "v", id "speaker" and classes
                        // {loud, red}.
                        val classes = selector.split(".").toTypedArray()
                        val tagAndId = classes[0]
                        val hashIndex = tagAndId.indexOf('#')
                        if (hashIndex != -1) {
                            style.b = tagAndId.substring(0, hashIndex)
                            style.a = tagAndId.substring(hashIndex + 1)
                        } else {
                            style.b = tagAndId
                        }
                        if (classes.size > 1) {
                            val classCount = classes.size
                            io.bidmachine.media3.common.util.a_2.c(classCount <= classes.size)
                            // Classes from index 1 onward go into a HashSet, so a repeated class
                            // counts once.
                            style.c = HashSet(Arrays.asList(*Arrays.copyOfRange(classes, 1, classCount)))
                        }
                    }
                    // Reads "property: value" declarations until a "}" token or the end of input.
                    // The token it ends on decides below whether the style is kept.
                    var blockEnded = false
                    var token: String? = null
                    while (!blockEnded) {
                        val tokenPosition = styleInput.b
                        token = io.bidmachine.media3.extractor.text.webvtt.a_2.b(styleInput, stringBuilder)
                        blockEnded = token == null || "}" == token
                        if (!blockEnded) {
                            // Rewinds so the property name is read from the start of the token
                            // just peeked.
                            styleInput.F(tokenPosition)
                            io.bidmachine.media3.extractor.text.webvtt.a_2.c(styleInput)
                            val property = io.bidmachine.media3.extractor.text.webvtt.a_2.a(styleInput, stringBuilder)
                            // A declaration without a name or a ":" is dropped, and the loop goes
                            // on with the next token.
                            if ("" != property && ":" == io.bidmachine.media3.extractor.text.webvtt.a_2.b(styleInput, stringBuilder)) {
                                io.bidmachine.media3.extractor.text.webvtt.a_2.c(styleInput)
                                // The value runs up to ";" or "}"; reaching the end of input gives no value.
                                val value = StringBuilder()
                                var valueEnded = false
                                var propertyValue: String?
                                while (true) {
                                    if (valueEnded) {
                                        propertyValue = value.toString()
                                        break
                                    }
                                    val valuePosition = styleInput.b
                                    val valueToken = io.bidmachine.media3.extractor.text.webvtt.a_2.b(styleInput, stringBuilder)
                                    if (valueToken == null) {
                                        propertyValue = null
                                        break
                                    }
                                    // Joins value tokens until ";" or "}". The terminator is
                                    // pushed back so the end check below sees it. For example,
                                    // "font-size: 1.5em;" gives "1.5em".
                                    if ("}" != valueToken && ";" != valueToken) {
                                        value.append(valueToken)
                                    } else {
                                        styleInput.F(valuePosition)
                                        valueEnded = true
                                    }
                                }
                                // An empty value, or a value cut off by the end of input, is
                                // ignored.
                                if (propertyValue != null && "" != propertyValue) {
                                    val endPosition = styleInput.b
                                    val endToken = io.bidmachine.media3.extractor.text.webvtt.a_2.b(styleInput, stringBuilder)
                                    var accepted = true
                                    // A ";" is consumed. A "}" is pushed back so the declaration
                                    // loop sees the block end. Any other token rejects this
                                    // declaration.
                                    if (";" != endToken) {
                                        if ("}" != endToken) {
                                            accepted = false
                                        } else {
                                            styleInput.F(endPosition)
                                        }
                                    }
                                    if (accepted) {
                                        // Known properties set their field, and colours also set a
                                        // flag marking them present. Unknown properties are
                                        // ignored, as are values these branches do not list, such
                                        // as ruby-position "left", which leaves p at -1.
                                        if ("color" == property) {
                                            style.f = io.bidmachine.media3.common.util.c_2.a(propertyValue, true)
                                            style.g = true
                                        } else if ("background-color" == property) {
                                            style.h = io.bidmachine.media3.common.util.c_2.a(propertyValue, true)
                                            style.i = true
                                        } else if ("ruby-position" == property) {
                                            if ("over" == propertyValue) {
                                                style.p = 1
                                            } else if ("under" == propertyValue) {
                                                style.p = 2
                                            }
                                        } else if ("text-combine-upright" == property) {
                                            // True for "all" or any value starting with "digits",
                                            // such as "digits 2".
                                            style.q = "all" == propertyValue || propertyValue.startsWith("digits")
                                        } else if ("text-decoration" == property) {
                                            if ("underline" == propertyValue) {
                                                style.k = 1
                                            }
                                        } else if ("font-family" == property) {
                                            style.e = TextSupport.normalize(propertyValue)
                                        } else if ("font-weight" == property) {
                                            if ("bold" == propertyValue) {
                                                style.l = 1
                                            }
                                        } else if ("font-style" == property) {
                                            if ("italic" == propertyValue) {
                                                style.m = 1
                                            }
                                        } else if ("font-size" == property) {
                                            // A font-size must match the regex, or it is logged
                                            // and ignored. Group 2 picks the unit: "%" gives 3,
                                            // "em" gives 2 and "px" gives 1. Group 1 is the
                                            // number, so group 1 "80" with "%" sets n=3 and
                                            // o=80.0.
                                            val fontSizeMatcher = io.bidmachine.media3.extractor.text.webvtt.a_2.d.matcher(TextSupport.normalize(propertyValue))
                                            if (!fontSizeMatcher.matches()) {
                                                io.bidmachine.media3.common.util.a_2.A(
                                                    "WebvttCssParser",
                                                    "Invalid font-size: '" + propertyValue + "'.",
                                                )
                                            } else {
                                                when (fontSizeMatcher.group(2)) {
                                                    "%" -> style.n = 3
                                                    "em" -> style.n = 2
                                                    "px" -> style.n = 1
                                                    else -> throw IllegalStateException()
                                                }
                                                style.o = fontSizeMatcher.group(1).toFloat()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Keeps the style only if its block closed with "}". A rule cut off by the end
                    // of input is dropped.
                    if ("}" == token) {
                        pseudoCues.add(style)
                    }
                }
                // Styles from every STYLE block add up and are shared by all cues parsed after
                // them.
                definedStyles.addAll(pseudoCues)
                continue
            }
            if (event == 3) {
                // The first line of a cue block either matches the regex itself, giving a cue with
                // no id, or is an id whose next line must match. If neither holds, the block
                // yields no cue.
                val regex = io.bidmachine.media3.extractor.text.webvtt.h_2.a
                val charset = StandardCharsets.UTF_8
                val firstLine: String? = parsable.h(charset)
                val cue: io.bidmachine.media3.extractor.text.webvtt.c_2?
                if (firstLine == null) {
                    cue = null
                } else {
                    val matcher = regex.matcher(firstLine)
                    if (matcher.matches()) {
                        cue = io.bidmachine.media3.extractor.text.webvtt.h_2.d(null, matcher, parsable, definedStyles)
                    } else {
                        var parsed: io.bidmachine.media3.extractor.text.webvtt.c_2? = null
                        val secondLine: String? = parsable.h(charset)
                        if (secondLine != null) {
                            val idMatcher = regex.matcher(secondLine)
                            if (idMatcher.matches()) {
                                parsed = io.bidmachine.media3.extractor.text.webvtt.h_2.d(
                                    firstLine.trim { it <= ' ' },
                                    idMatcher,
                                    parsable,
                                    definedStyles,
                                )
                            }
                        }
                        cue = parsed
                    }
                }
                // A block that did not parse as a cue is skipped silently.
                if (cue != null) {
                    cues.add(cue)
                }
            }
        }
    }

    override fun e(): Int {
        return 1
    }

    /**
     * check() throws IllegalStateException for a detached node, so only attached nodes enter the
     * kind 22 set.
     */
    fun addNode(node: LayoutNode) {
        check(node.isAttached())
        (secondary as NodeSet).add(node)
    }

    override fun g(timeoutError: com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.a_2) {
        (secondary as h_2).g(timeoutError)
    }

    /**
     * Builds a new ContextService on every call, from the factory's Context and the dependency
     * that secondary supplies.
     */
    override fun get(): Any {
        val context = (primary as InstanceFactory).instance as Context
        val dependency = (secondary as ValueProvider).get()
        return ContextService(context, dependency as ServiceDependency)
    }

    /**
     * Builds the share parameters from the result of primary.a() and the share content in
     * secondary. i() builds the legacy form of the same pair.
     */
    override fun getParameters(): Bundle {
        return ShareParams.create((primary as com.facebook.internal.a_2).a(), secondary as ShareContent<*, *>)
    }

    /**
     * Walks the filter list from the root and reuses existing children while they match, marking
     * each one matched and recording the pointer id. At the first miss it creates new nodes for
     * the rest of the list. For example, with root→A→B and the path [A, C, D] for pointer 5, A is
     * reused, then new node C goes under A and D under C.
     */
    fun addHitPath(pointerId: Long, pointerInputFilters: List<*>) {
        var parent = secondary as HitParent
        val size = pointerInputFilters.size
        var merging = true
        for (i in 0 until size) {
            val filter = pointerInputFilters[i] as InputFilter
            if (merging) {
                val children = parent.children
                val count = children.size
                var found: Any? = null
                if (count > 0) {
                    val content = children.content
                    var index = 0
                    do {
                        val candidate = content[index]
                        // Filters are compared with ==, and the first matching child wins.
                        if ((candidate as HitNode).filter == filter) {
                            found = candidate
                            break
                        }
                        index++
                    } while (index < count)
                }
                val existing = found as HitNode?
                if (existing != null) {
                    val pointerIds = existing.pointerIds
                    existing.matched = true
                    // Each node records a pointer id at most once.
                    if (!pointerIds.contains(PointerKey(pointerId))) {
                        pointerIds.add(PointerKey(pointerId))
                    }
                    parent = existing
                    continue
                }
                // Once one level is new, nothing below it can already exist, so matching stops for
                // the rest of the path.
                merging = false
            }
            val node = HitNode(filter)
            val key = PointerKey(pointerId)
            node.pointerIds.add(key)
            parent.children.add(node)
            parent = node
        }
    }

    override fun i(): Bundle {
        return CommonUtils.createLegacyShareParameters((primary as com.facebook.internal.a_2).a(), secondary as ShareContent<*, *>)
    }

    /**
     * Every read or change of the kind 25 map holds primary's monitor, so these methods can be
     * called from several threads.
     */
    fun contains(id: JobId): Boolean {
        return synchronized(primary!!) {
            (secondary as LinkedHashMap<*, *>).containsKey(id)
        }
    }

    /**
     * Builds renderers in a fixed order: video, audio, text, two metadata, spherical and image.
     * The array keeps that order.
     */
    fun createRenderers(
        eventHandler: Handler,
        videoListener: io.bidmachine.media3.exoplayer.r_2,
        audioListener: io.bidmachine.media3.exoplayer.r_2,
        textOutput: io.bidmachine.media3.exoplayer.r_2,
        metadataOutput: io.bidmachine.media3.exoplayer.r_2,
    ): Array<io.bidmachine.media3.exoplayer.d_2> {
        val list = ArrayList<io.bidmachine.media3.exoplayer.d_2>()
        val context = primary as Context
        val videoBuilder = io.bidmachine.media3.exoplayer.video.f_2(context)
        val selector = secondary as androidx.emoji2.text.n_2
        videoBuilder.c = selector
        videoBuilder.d = 5000L
        videoBuilder.e = eventHandler
        videoBuilder.f = videoListener
        videoBuilder.g = 50
        // Each builder can be built only once: the built flag is checked and then set. The event
        // handler and the listener must be both set or both null.
        io.bidmachine.media3.common.util.a_2.i(!videoBuilder.b)
        val handler = videoBuilder.e
        io.bidmachine.media3.common.util.a_2.i(handler == null && videoBuilder.f == null || handler != null && videoBuilder.f != null)
        videoBuilder.b = true
        list.add(io.bidmachine.media3.exoplayer.video.h_2(videoBuilder))
        val audioBuilder = c0_2()
        audioBuilder.b = context
        audioBuilder.c = io.bidmachine.media3.exoplayer.audio.b_2.c
        audioBuilder.e = x_2.a
        audioBuilder.f = x_2.b
        io.bidmachine.media3.common.util.a_2.i(!audioBuilder.a)
        audioBuilder.a = true
        // The audio defaults are filled in only where the builder has nothing set.
        if (audioBuilder.d == null) {
            audioBuilder.d = ItemGroup(emptyArray<io.bidmachine.media3.common.audio.f_2>())
        }
        if (audioBuilder.g == null) {
            audioBuilder.g = ErrorReporter(context, 12)
        }
        val audioSink = w_2(audioBuilder)
        val rendererContext = primary as Context
        list.add(y_2(rendererContext, selector, eventHandler, audioListener, audioSink))
        // Text and metadata output is delivered on the event handler's looper.
        val looper = eventHandler.looper
        list.add(io.bidmachine.media3.exoplayer.text.d_2(textOutput, looper))
        val metadataLooper = eventHandler.looper
        list.add(io.bidmachine.media3.exoplayer.metadata.b_2(metadataOutput, metadataLooper))
        list.add(io.bidmachine.media3.exoplayer.metadata.b_2(metadataOutput, metadataLooper))
        list.add(io.bidmachine.media3.exoplayer.video.spherical.b_2())
        list.add(io.bidmachine.media3.exoplayer.image.g(io.bidmachine.media3.exoplayer.image.c_2.z8))
        return list.toTypedArray()
    }

    /**
     * Refreshes the hit cache with the new changes. If the cache reports no change, it returns
     * false and dispatches nothing. Otherwise every child gets the main pass, then every child
     * gets the final pass, then the hits are cleaned up, and it returns true if any pass reported
     * true.
     */
    fun dispatchChanges(internalPointerEvent: com.google.android.exoplayer2.b_2, isInBounds: Boolean): Boolean {
        val root = secondary as HitParent
        val changes = internalPointerEvent.b as LinkedHashMap<*, *>
        val coordinates = primary as Coordinates
        val changed = root.buildCache(changes, coordinates, internalPointerEvent, isInBounds)
        val children = root.children
        if (changed) {
            val mainCount = children.size
            var mainDispatched: Boolean
            if (mainCount > 0) {
                val content = children.content
                var index = 0
                mainDispatched = false
                do {
                    // The dispatch call comes before ||, so short-circuiting never skips a later
                    // child once one has returned true.
                    mainDispatched = (content[index] as HitNode).dispatchMainEventPass(
                        changes,
                        coordinates,
                        internalPointerEvent,
                        isInBounds,
                    ) || mainDispatched
                    index++
                } while (index < mainCount)
            } else {
                mainDispatched = false
            }
            val finalCount = children.size
            var finalDispatched: Boolean
            if (finalCount > 0) {
                val content = children.content
                var index = 0
                finalDispatched = false
                do {
                    finalDispatched = (content[index] as HitNode).dispatchFinalEventPass(internalPointerEvent) || finalDispatched
                    index++
                } while (index < finalCount)
            } else {
                finalDispatched = false
            }
            // Cleanup runs only on the changed path, after both passes.
            root.cleanUpHits(internalPointerEvent)
            if (finalDispatched || mainDispatched) {
                return true
            }
        }
        return false
    }

    /**
     * Resolves the file lazily with a check-lock-check, so concurrent first calls build it once.
     * The name has the form "PersistedInstallation.<persistenceKey>.json" inside the app's files
     * directory.
     */
    fun getDataFile(): File {
        if (primary == null) {
            synchronized(this) {
                if (primary == null) {
                    val app = secondary as AppInstance
                    // Checks that the app instance is not deleted before touching its files
                    // directory.
                    app.ensureNotDeleted()
                    val filesDir = app.applicationContext.filesDir
                    val name = "PersistedInstallation." + (secondary as AppInstance).persistenceKey() + ".json"
                    primary = File(filesDir, name)
                }
            }
        }
        return primary as File
    }

    /**
     * The first call loads the extractor constructor from primary while holding the flag's lock. A
     * ClassNotFoundException sets the flag, so every later call returns null without trying again.
     * Any other failure, either loading or instantiating, is rethrown wrapped.
     */
    fun createExtractor(vararg args: Any?): io.bidmachine.media3.extractor.m_2? {
        val lock = secondary as AtomicBoolean
        val constructor = synchronized(lock) {
            if (!(secondary as AtomicBoolean).get()) {
                try {
                    (primary as i0_2).c()
                } catch (e: ClassNotFoundException) {
                    (secondary as AtomicBoolean).set(true)
                    null
                } catch (e: Exception) {
                    throw RuntimeException("Error instantiating extension", e)
                }
            } else {
                null
            }
        }
        if (constructor == null) {
            return null
        }
        try {
            return constructor.newInstance(*args) as io.bidmachine.media3.extractor.m_2
        } catch (e: Exception) {
            throw IllegalStateException("Unexpected error creating extractor", e)
        }
    }

    /**
     * Returns null when no row matches or the stored column is NULL. The cursor and the pooled
     * query are always released in finally.
     */
    fun getLongValue(key: String?): Long? {
        val db = primary as Database
        val query = SqlQuery.acquire(1, "SELECT long_value FROM Preference where `key`=?")
        query.bindString(1, key)
        db.assertNotSuspending()
        val cursor = CommonUtils.query(db, query)
        try {
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Removes the completion source from the registry's pending set under the registry's lock,
     * whatever the task's outcome.
     */
    override fun onComplete(task: Task<Any?>) {
        val registry = primary as TaskRegistry
        val source = secondary as TaskCompletionSource<*>
        synchronized(registry.lock) {
            registry.pendingSources.remove(source)
        }
    }

    /**
     * Serialises the entry to JSON, with the status stored as its ordinal. It writes a temp file
     * in the same directory, then renames it over the data file, so the data file is replaced in
     * one step rather than written in place. JSON and IO failures are caught and dropped, so
     * callers get no signal.
     */
    fun writeEntry(entry: InstallationEntry) {
        try {
            val json = JSONObject()
            json.put("Fid", entry.fid)
            json.put("Status", StatusCodes.ordinal(entry.registrationStatus))
            json.put("AuthToken", entry.authToken)
            json.put("RefreshToken", entry.refreshToken)
            json.put("TokenCreationEpochInSecs", entry.tokenCreationEpochInSecs)
            json.put("ExpiresInSecs", entry.expiresInSecs)
            json.put("FisError", entry.fisError)
            val app = secondary as AppInstance
            app.ensureNotDeleted()
            val file = File.createTempFile("PersistedInstallation", "tmp", app.applicationContext.filesDir)
            val stream = FileOutputStream(file)
            try {
                stream.use { it.write(json.toString().toByteArray(charset("UTF-8"))) }
            } catch (e: IOException) {
                file.delete()
                throw e
            }
            if (!file.renameTo(getDataFile())) {
                throw IOException("unable to rename the tmpfile to PersistedInstallation")
            }
        } catch (e: JSONException) {
        } catch (e: IOException) {
        }
    }

    /**
     * Runs the insert inside a transaction on primary. The transaction is marked successful only
     * if the insert returns, and endTransaction always runs in finally.
     */
    fun insertPreference(preference: PreferenceRecord) {
        val db = primary as Database
        db.assertNotSuspending()
        db.beginTransaction()
        try {
            (secondary as com.moloco.sdk.acm.db.e).e(preference)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Reads the data file in 16384-byte chunks. A missing or unreadable file, or invalid JSON,
     * gives an empty object, so every field falls back to its default: null strings, 0 for the
     * longs and status index 0.
     */
    fun readEntry(): InstallationEntry {
        val stream = ByteArrayOutputStream()
        val buffer = ByteArray(16384)
        val json: JSONObject = try {
            FileInputStream(getDataFile()).use { input ->
                while (true) {
                    val read = input.read(buffer, 0, 16384)
                    if (read < 0) {
                        break
                    }
                    stream.write(buffer, 0, read)
                }
                JSONObject(stream.toString())
            }
        } catch (e: IOException) {
            JSONObject()
        } catch (e: JSONException) {
            JSONObject()
        }
        val fid = json.optString("Fid", null)
        val statusIndex = json.optInt("Status", 0)
        val authToken = json.optString("AuthToken", null)
        val refreshToken = json.optString("RefreshToken", null)
        val tokenCreationEpochInSecs = json.optLong("TokenCreationEpochInSecs", 0L)
        val expiresInSecs = json.optLong("ExpiresInSecs", 0L)
        val fisError = json.optString("FisError", null)
        // The stored ordinal indexes the status array, so an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        val status = StatusCodes.values(5)[statusIndex]
        if (status == 0) {
            throw NullPointerException("Null registrationStatus")
        }
        val missing = if (status == 0) " registrationStatus" else ""
        if (!missing.isEmpty()) {
            throw IllegalStateException("Missing required properties:" + missing)
        }
        // The constructor takes expiresInSecs before tokenCreationEpochInSecs, which is the
        // reverse of the JSON order.
        return InstallationEntry(fid, status, authToken, refreshToken, expiresInSecs, tokenCreationEpochInSecs, fisError)
    }

    /**
     * Nothing to reset.
     */
    override fun reset() {
    }

    /**
     * Collects the matching entries first and removes them afterwards, so the map is not changed
     * while it is being iterated. Tokens come back in insertion order, and an unknown id gives an
     * empty list.
     */
    @Suppress("UNCHECKED_CAST")
    fun removeByWorkSpecId(workSpecId: String): List<RunToken> {
        return synchronized(primary!!) {
            val tokens = secondary as LinkedHashMap<JobId, RunToken>
            val map = LinkedHashMap<JobId, RunToken>()
            for ((key, value) in tokens) {
                if (key.workSpecId == workSpecId) {
                    map[key] = value
                }
            }
            for (id in map.keys) {
                (secondary as LinkedHashMap<JobId, RunToken>).remove(id)
            }
            map.values.toList()
        }
    }

    /**
     * Returns null if the id has no token.
     */
    @Suppress("UNCHECKED_CAST")
    fun remove(id: JobId): RunToken? {
        return synchronized(primary!!) {
            (secondary as LinkedHashMap<JobId, RunToken>).remove(id)
        }
    }

    /**
     * On success it returns the task's own result. On failure it returns a fallback built from
     * ListCopies of both zzhd values together with zzhd.zzi().
     */
    override fun then(task: Task<Any?>): Any? {
        val first = primary as zzhd
        val second = secondary as zzhd
        if (task.isSuccessful) {
            return task.result as zzg
        }
        return zzg(ListCopies.copyOf(first), zzhd.zzi(), ListCopies.copyOf(second), zzhd.zzi())
    }

    /**
     * Kinds 1, 12 and 22 print their slots. Every other kind uses Object's toString.
     */
    override fun toString(): String {
        return when (kind) {
            1 -> "Bounds{lower=" + (primary as Insets?) + " upper=" + (secondary as Insets?) + "}"
            12 -> (primary as String?) + ", " + (secondary as String?)
            22 -> (secondary as NodeSet).toString()
            else -> super.toString()
        }
    }

    /**
     * Has the same attached-node precondition as addNode. Returns whether the node was in the set.
     */
    fun removeNode(node: LayoutNode): Boolean {
        check(node.isAttached())
        return (secondary as NodeSet).remove(node)
    }

    /**
     * Gets the token for the id or creates it, under the lock, so repeated calls return the same
     * token until remove drops it.
     */
    @Suppress("UNCHECKED_CAST")
    fun tokenFor(id: JobId): RunToken {
        return synchronized(primary!!) {
            val tokens = secondary as LinkedHashMap<JobId, RunToken>
            var token = tokens[id]
            if (token == null) {
                token = RunToken(id)
                tokens[id] = token
            }
            token
        }
    }
}
