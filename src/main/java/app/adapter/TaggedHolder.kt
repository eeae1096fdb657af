/*
 * Bundles many unrelated roles into one object with two untyped slots, primary and secondary. Each
 * constructor fills the slots for one role and sets kind, and each method casts the slots to the
 * types its role needs. Calling a method on a holder built for another role therefore fails with a
 * ClassCastException. The roles include: a MediaCodec adapter (kind 13), closed-caption track
 * creation and feeding (kind 16), a cross-process file lock (kind 21), a lazily built backend-name
 * registry read from service metadata, a dependency query on a work database (kind 0), gradient
 * color stops (kind 24), an average-color sampler (kind 18), an icon precacher (kind 5), and
 * handler-posted player events (kind 14). Only toString reads kind after construction.
 */
package app.adapter

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.util.Log
import android.view.Surface
import android.widget.EditText

import androidx.compose.ui.platform.z2_2
import androidx.emoji2.text.s_2
import androidx.lifecycle.b0_2
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.v_2
import androidx.work.x_2
import androidx.work.y_2

import com.facebook.share.model.ShareContent
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.google.android.gms.internal.measurement.zzda
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import com.google.android.gms.measurement.internal.zzic
import com.google.android.gms.measurement.internal.zzjp
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.j0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.k0_2

import ef.u_2

import eg.g0_2

import io.bidmachine.media3.common.a1_2
import io.bidmachine.media3.common.d0_2
import io.bidmachine.media3.common.util.t_2
import io.bidmachine.media3.extractor.f0_2
import io.bidmachine.rendering.model.z0_2
import io.bidmachine.util.k_2

import j0.e0_2
import j0.w0_2

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.Collections

import nb.f1_2
import nb.l0_2

// Holder whose two slots are used according to [kind].
class TaggedHolder(@JvmField val kind: Int, @JvmField var secondary: Any?, @JvmField var primary: Any?) :
    zzjp, io.bidmachine.media3.exoplayer.mediacodec.j_2,
    io.bidmachine.rendering.internal.controller.f_2, e8.b_2, com.facebook.internal.m_2, y_2 {

    /**
     * Leaves both slots null and ignores flag, so the caller must assign primary and secondary
     * before any method that casts them.
     */
    constructor(kind: Int, flag: Boolean) : this(kind, null, null)

    /**
     * Argument order differs from the primary constructor: the first value becomes primary and the
     * third becomes secondary. createFileLock relies on this, passing the channel first and the
     * lock third.
     */
    constructor(primaryValue: Any?, flag: Boolean, secondaryValue: Any?, kind: Int) :
        this(kind, secondaryValue, primaryValue)

    constructor(
        timeProviderService: com.moloco.sdk.internal.services.i_2,
        httpClient: com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.c_2
    ) : this(3, httpClient, timeProviderService)

    constructor(
        mediaCacheRepository: com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.l_2,
        errorReportingService: com.moloco.sdk.internal.error.b_2
    ) : this(5, errorReportingService, mediaCacheRepository)

    constructor(
        config: io.bidmachine.rendering.internal.meanbackground.q_2,
        pixelsExtractor: io.bidmachine.rendering.internal.meanbackground.p_2
    ) : this(18, pixelsExtractor, config)

    constructor(url: String, clickTrackerUrls: List<*>) : this(4, clickTrackerUrls, url)

    /**
     * Kind 19: primary holds the name, and secondary is replaced by the ef.l_2.b result, whose
     * value toString casts to String.
     */
    constructor(name: String) : this(19, null, name) {
        secondary = ef.l_2.b(androidx.compose.ui.platform.t_2(this, 23))
    }

    /**
     * Kind 0: primary is the database that getDependentWorkIds queries.
     */
    constructor(database: WorkDatabase_Impl) : this(0, com.moloco.sdk.acm.db.e(database, 2), database)

    /**
     * The assignments in case 25 must come before dispatchAnalyticsEvent, which casts primary to
     * b0_2 and secondary to b5.k_2. Any kind other than 25 or 27 gets a 16-slot Reference array
     * paired with a ReferenceQueue.
     */
    constructor(kind: Int) : this(kind, null, null) {
        when (kind) {
            25 -> {
                primary = b0_2()
                secondary = b5.k_2()
                dispatchAnalyticsEvent(y_2.u8)
            }
            27 -> {
                primary = za.f_2()
                secondary = s_2()
            }
            else -> {
                primary = k0.f_2(arrayOfNulls<Reference<*>>(16))
                secondary = ReferenceQueue<Any>()
            }
        }
    }

    /**
     * Kind 16: secondary starts as an all-null array with one entry per caption format. Only
     * createCaptionTracks fills it, so that method must run before consumeCaptionData hands the
     * array on.
     */
    constructor(closedCaptionFormats: List<*>) :
        this(16, arrayOfNulls<f0_2>(closedCaptionFormats.size), closedCaptionFormats)

    constructor(context: Context, kind: Int) : this(kind, null, context)

    /**
     * Kind 13: when t_2.a is at least 35 and a session is given, the codec is added to the
     * session's LoudnessCodecController. The codec is recorded in the session's set when the
     * controller is absent or accepts it. release undoes this under the same condition.
     */
    constructor(codec: MediaCodec, drmSession: h8.c_2?) : this(13, drmSession, codec) {
        if (t_2.a >= 35 && drmSession != null) {
            val controller = drmSession.d as LoudnessCodecController?
            if (controller == null || controller.addMediaCodec(codec)) {
                io.bidmachine.media3.common.util.a_2.i((drmSession.b as HashSet<Any?>).add(codec))
            }
        }
    }

    /**
     * Kind 26: primary and secondary are built through e0_2.y with the same policy w0_2.e, and
     * secondary starts from false.
     */
    constructor(value: Any?) : this(26, null, null) {
        val policy = w0_2.e
        primary = e0_2.y(value, policy)
        e0_2.y(value, w0_2.e)
        secondary = e0_2.y(false, policy)
    }

    /**
     * A non-null listener requires a non-null handler, or the !! throws. With a null listener,
     * primary is null, so postEvent and postPlaybackEvent post nothing.
     */
    constructor(handler: Handler?, listener: io.bidmachine.media3.exoplayer.r_2?) :
        this(14, listener, if (listener != null) handler!! else null)

    constructor(cryptoInfo: MediaCodec.CryptoInfo) : this(11, t7.a_2.c(), cryptoInfo)

    /**
     * Kind 24: color i pairs with position i. The lists must be the same length, because a shorter
     * positions list throws on indexing, and elements that are not Int and Float fail the casts.
     */
    constructor(colors: ArrayList<*>, positions: ArrayList<*>) : this(24, null, null) {
        val size = colors.size
        primary = IntArray(size)
        secondary = FloatArray(size)
        for (i in 0 until size) {
            (primary as IntArray)[i] = colors[i] as Int
            (secondary as FloatArray)[i] = positions[i] as Float
        }
    }

    /**
     * Two stops spread evenly: startColor at 0.0 and endColor at 1.0.
     */
    constructor(startColor: Int, endColor: Int) :
        this(24, floatArrayOf(0.0f, 1.0f), intArrayOf(startColor, endColor))

    /**
     * Three stops: start at 0.0, center at 0.5 and end at 1.0.
     */
    constructor(startColor: Int, centerColor: Int, endColor: Int) :
        this(24, floatArrayOf(0.0f, 0.5f, 1.0f), intArrayOf(startColor, centerColor, endColor))

    /**
     * Kind 9: the watcher is kept in secondary and registered on the field.
     */
    constructor(editText: EditText) : this(9, null, editText) {
        val watcher = i3.i_2(editText)
        secondary = watcher
        editText.addTextChangedListener(watcher)
        // The shared editable factory is created once with a double-checked lock, so concurrent
        // constructors publish a single instance. The nested class is looked up without
        // initializing it. A failed lookup is swallowed, and the factory is still stored, so every
        // later construction skips this block.
        if (i3.a_2.b == null) {
            synchronized(i3.a_2.a) {
                if (i3.a_2.b == null) {
                    val factory = i3.a_2()
                    try {
                        i3.a_2.c = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher", false,
                            i3.a_2::class.java.classLoader
                        )
                    } catch (ignored: Throwable) {
                    }
                    i3.a_2.b = factory
                }
            }
        }
        editText.setEditableFactory(i3.a_2.b)
    }

    /**
     * Kind 8: only secondary is set, and primary stays null.
     */
    constructor(callback: g3.b_2) : this(8, callback, null)

    constructor(source: f1_2, values: IntArray) : this(10, values, l0_2.t(source))

    /**
     * The compare-and-set lets only one caller move d_2.k from true to false, so the view work
     * runs once per transition. c performs the opposite transition. If the weak reference is
     * cleared, nothing further happens.
     */
    override fun a() {
        val d_2 = secondary as io.bidmachine.rendering.internal.controller.d_2
        if (d_2.k.compareAndSet(true, false)) {
            ((d_2.d.b as WeakReference<*>).get() as io.bidmachine.rendering.ad.view.f_2?)?.let { bannerView ->
                bannerView.b()
                io.bidmachine.util.i_2.a(io.bidmachine.rendering.ad.view.b_2(bannerView, 0))
            }
        }
    }

    /**
     * Delegates to d_2.c on the controller held in secondary. e also falls back to this method.
     */
    override fun b() {
        (secondary as io.bidmachine.rendering.internal.controller.d_2).c()
    }

    override fun c(message: io.bidmachine.displays.mapper.b_2): Boolean {
        return false
    }

    /**
     * Reads the view through primary's weak reference, so a collected view makes this a no-op.
     */
    override fun d() {
        (((primary as io.bidmachine.displays.mapper.b_2).b as WeakReference<*>).get()
            as io.bidmachine.rendering.ad.view.f_2?)?.let { view ->
            val overlay = view.g_2
            io.bidmachine.util.i_2.a(io.bidmachine.util.n_2(overlay, 1))
            k_2.p(overlay.a)
            k_2.p(overlay.b)
        }
    }

    /**
     * A timeout of 0 makes the call return at once rather than wait for a free input buffer.
     */
    override fun dequeueInputBufferIndex(): Int {
        return (primary as MediaCodec).dequeueInputBuffer(0L)
    }

    /**
     * The loop retries at once with a zero timeout, so it returns the first index other than -3: a
     * buffer index or another status code.
     */
    override fun dequeueOutputBufferIndex(bufferInfo: MediaCodec.BufferInfo): Int {
        var index: Int
        // Skips output-buffers-changed notifications.
        do {
            index = (primary as MediaCodec).dequeueOutputBuffer(bufferInfo, 0L)
        } while (index == -3)
        return index
    }

    /**
     * Returns decData unchanged unless the icon file loads. On success it returns a copy whose
     * icon refers to the local cached file's absolute path instead of the remote URI.
     */
    suspend fun precacheDec(decData: j0_2, mediationTransactionId: String?): j0_2 {
        val appIcon = decData.h
        val appIconUri = appIcon?.b
        // A missing icon or icon URI is reported through the error service in secondary. When no
        // mediation id is given, the report uses "UNKNOWN_MTID".
        if (appIcon == null || appIconUri == null) {
            (secondary as com.moloco.sdk.internal.error.b_2).a(
                "DEC_LOADED_WITH_NO_APP_ICON",
                if (mediationTransactionId != null)
                    com.moloco.sdk.internal.error.a_2(mediationTransactionId)
                else
                    com.moloco.sdk.internal.error.a_2("UNKNOWN_MTID")
            )
            MolocoLogger.debug("DECLoaderImpl", "can't precache DEC: appIconUri is null")
            return decData
        }

        val mediaCacheRepository =
            primary as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.l_2
        // The load goes through g0_2.L with the cache repository held in primary, and its outcome
        // is treated as the j_2 result type.
        val loadResult = g0_2.L(lg.d_2.b, z2_2(appIconUri, mediaCacheRepository, null, 2))
            as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.j_2

        var updatedDec: j0_2? = null
        // Only the i_2 result carries a file. Every other result is reported as a load failure,
        // and the original data is returned.
        if (loadResult is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.i_2) {
            // Keeps the icon's a and c fields and swaps only the URI for the cached file path. All
            // other j0_2 fields are copied unchanged.
            val updatedIcon = k0_2(appIcon.a, loadResult.a.absolutePath, appIcon.c)
            updatedDec = j0_2(
                decData.a, decData.b, decData.c, decData.d, decData.e, decData.f, decData.g,
                updatedIcon, decData.i
            )
        } else {
            (secondary as com.moloco.sdk.internal.error.b_2).a(
                "DEC_FAILED_TO_LOAD",
                if (mediationTransactionId != null)
                    com.moloco.sdk.internal.error.a_2(mediationTransactionId)
                else
                    com.moloco.sdk.internal.error.a_2("UNKNOWN_MTID")
            )
            MolocoLogger.debug("DECLoaderImpl", "dec loading error: $loadResult: `Not found` for $appIconUri")
        }
        return updatedDec ?: decData
    }

    override fun flush() {
        (primary as MediaCodec).flush()
    }

    /**
     * The Clicked state is entered only on the first click, guarded by compare-and-set on state.i.
     * The notification and the posted task run on every call while the view is alive.
     */
    override fun g() {
        (((primary as io.bidmachine.displays.mapper.b_2).b as WeakReference<*>).get()
            as io.bidmachine.rendering.ad.view.f_2?)?.let { view ->
            val state = view.e_2
            if (state.i.compareAndSet(false, true)) {
                state.b(io.bidmachine.rendering.internal.state.a_2.Clicked)
            }
            n4.a_2.b(view.a, "notifyAdClicked", false)
            io.bidmachine.util.i_2.a(io.bidmachine.rendering.ad.view.a_2(view, 5))
        }
    }

    /**
     * Builds its result from fresh playlist-parser and extractor factories. It also uses the value
     * currently supplied by the provider in primary and passes the provider in secondary through
     * unresolved.
     */
    override fun get(): Any {
        val playlistParserFactory = io.bidmachine.media3.exoplayer.hls.playlist.a_2()
        val extractorFactory = io.bidmachine.media3.exoplayer.hls.j_2()
        val provided = (primary as df.a_2).get()
        return j8.g(
            playlistParserFactory,
            extractorFactory,
            j8.a_2.f,
            provided as j8.i_2,
            secondary as df.a_2
        )
    }

    override fun getInputBuffer(index: Int): ByteBuffer? {
        return (primary as MediaCodec).getInputBuffer(index)
    }

    override fun getOutputBuffer(index: Int): ByteBuffer? {
        return (primary as MediaCodec).getOutputBuffer(index)
    }

    override fun getOutputFormat(): MediaFormat {
        return (primary as MediaCodec).outputFormat
    }

    /**
     * Uses the same inputs as i, the share content in secondary and primary's a(), but builds the
     * Bundle with n4.a_2.p instead of l7.a_2.p.
     */
    override fun getParameters(): Bundle {
        return n4.a_2.p((primary as com.facebook.internal.a_2).a(), secondary as ShareContent)
    }

    override fun h() {
        (primary as MediaCodec).detachOutputSurface()
    }

    override fun i(): Bundle {
        return l7.a_2.p((primary as com.facebook.internal.a_2).a(), secondary as ShareContent)
    }

    /**
     * The platform listener is a wrapper built around this adapter and the given listener, and
     * callbacks are delivered on handler.
     */
    override fun j(onFrameRenderedListener: io.bidmachine.media3.exoplayer.video.g, handler: Handler) {
        (primary as MediaCodec).setOnFrameRenderedListener(
            io.bidmachine.media3.exoplayer.mediacodec.a_2(this, onFrameRenderedListener, 1),
            handler
        )
    }

    /**
     * Passing false returns the buffer to the codec without rendering it to the surface.
     */
    override fun k(index: Int) {
        (primary as MediaCodec).releaseOutputBuffer(index, false)
    }

    /**
     * Data with fewer than 9 bytes remaining is skipped, and nothing is read. Matching packets are
     * handed on together with the track array from createCaptionTracks, whose entries stay null
     * until that method runs.
     */
    fun consumeCaptionData(timeUs: Long, data: io.bidmachine.media3.common.util.n_2) {
        if (data.a() < 9) return
        val startCode = data.g()
        val identifier = data.g()
        val typeCode = data.t()
        // User data start code, "GA94" identifier and MPEG closed caption type.
        if (startCode == 434 && identifier == 1195456820 && typeCode == 3) {
            io.bidmachine.media3.extractor.b_2.e(timeUs, data, secondary as Array<f0_2?>)
        }
    }

    /**
     * Creates one output track per caption format, in list order, and stores it at the same index
     * in secondary, where consumeCaptionData finds it.
     */
    fun createCaptionTracks(
        extractorOutput: io.bidmachine.media3.extractor.o_2,
        idGenerator: io.bidmachine.media3.extractor.ts.f0_2
    ) {
        val tracks = secondary as Array<f0_2?>
        for (i in tracks.indices) {
            idGenerator.a()
            idGenerator.b()
            // Configure the output track from the format received in the caption descriptor.
            val output = extractorOutput.track(idGenerator.d, 3)
            val format = (primary as List<*>)[i] as io.bidmachine.media3.common.n_2
            val sampleMimeType = format.n
            // Only CEA-608 and CEA-708 MIME types pass the check. Any other type makes the a_2.b
            // check fail with the message shown.
            val isCea608 = "application/cea-608" == sampleMimeType
            val isCea708 = "application/cea-708" == sampleMimeType
            io.bidmachine.media3.common.util.a_2.b(
                "Invalid closed caption MIME type provided: $sampleMimeType",
                isCea608 || isCea708
            )
            // The track's container type is set to MPEG transport stream. Its sample type and the
            // copied fields come from the descriptor format.
            val CEAFormatBuilder = io.bidmachine.media3.common.m_2()
            idGenerator.b()
            CEAFormatBuilder.a = idGenerator.e
            CEAFormatBuilder.l = d0_2.p("video/mp2t")
            CEAFormatBuilder.m = d0_2.p(sampleMimeType)
            CEAFormatBuilder.e = format.e_2
            CEAFormatBuilder.d = format.d
            CEAFormatBuilder.H = format.I
            CEAFormatBuilder.p = format.q
            i0.e.u(CEAFormatBuilder, output)
            tracks[i] = output
        }
    }

    /**
     * The event is posted only when primary holds a handler. Built with a null listener, the
     * holder posts nothing.
     */
    fun postPlaybackEvent(captureVisibilityParams: io.bidmachine.media3.exoplayer.e) {
        synchronized(captureVisibilityParams) {
        }
        (primary as Handler?)?.post(
            io.bidmachine.media3.exoplayer.audio.q_2(
                7,
                this,
                captureVisibilityParams
            )
        )
    }

    /**
     * The view is read through a weak reference, so nothing runs once the view has been collected.
     */
    override fun q(privacySheetParams: z0_2) {
        ((((primary as io.bidmachine.displays.mapper.b_2).b) as WeakReference<*>).get()
            as io.bidmachine.rendering.ad.view.f_2?)?.let { view ->
            n4.a_2.b(view.a, "onOpenPrivacySheet", false)
            io.bidmachine.util.i_2.a(io.bidmachine.media3.exoplayer.audio.q_2(11, view, privacySheetParams))
        }
    }

    /**
     * When t_2.a is from 30 up to 32, the codec is stopped before release. The finally block makes
     * sure the session removal and codec.release still run if stop throws.
     */
    override fun release() {
        val drmSession = this.secondary as h8.c_2?
        val codec = this.primary as MediaCodec

        try {
            if (t_2.a >= 30 && t_2.a < 33) {
                codec.stop()
            }
        } finally {
            // Mirrors the constructor: under the same t_2.a check of at least 35, the session K
            // method is called with this codec before release.
            if (t_2.a >= 35 && drmSession != null) {
                drmSession.K(codec)
            }
            codec.release()
        }
    }

    override fun releaseOutputBuffer(index: Int, renderTimestampNs: Long) {
        (primary as MediaCodec).releaseOutputBuffer(index, renderTimestampNs)
    }

    /**
     * The event always goes to primary first. Only x_2 and v_2 events also reach the manager in
     * secondary, and a v_2 contributes only its b field.
     */
    fun dispatchAnalyticsEvent(event: n4.a_2) {
        val syncOutputManager = secondary as b5.k_2
        (primary as b0_2).j(event)
        if (event is x_2) {
            syncOutputManager.h(event)
        } else if (event is v_2) {
            syncOutputManager.i(event.b)
        }
    }

    override fun setOutputSurface(surface: Surface?) {
        (primary as MediaCodec).setOutputSurface(surface)
    }

    override fun setParameters(params: Bundle?) {
        (primary as MediaCodec).setParameters(params)
    }

    override fun setVideoScalingMode(scalingMode: Int) {
        (primary as MediaCodec).setVideoScalingMode(scalingMode)
    }

    /**
     * Kind 21: the lock in secondary is released before the channel in primary is closed. An
     * IOException is logged and then ignored, so callers never see it.
     */
    fun releaseFileLock() {
        try {
            (secondary as FileLock).release()
            (primary as FileChannel).close()
        } catch (e: IOException) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e)
        }
    }

    /**
     * Only kind 19 gives a custom string, the value of the u_2 in secondary. Every other kind uses
     * the default identity string.
     */
    override fun toString(): String {
        return when (kind) {
            19 -> (secondary as u_2).value as String
            else -> super.toString()
        }
    }

    /**
     * With no handler in primary, the event is dropped without notice.
     */
    fun postEvent(event: a1_2) {
        val handler = primary as Handler?
        if (handler != null) {
            handler.post(
                io.bidmachine.media3.exoplayer.audio.q_2(
                    6,
                    this,
                    event
                )
            )
        }
    }

    /**
     * Counterpart of a: only the caller that flips d_2.k from false to true posts the view task,
     * and only while the view is still referenced.
     */
    override fun c() {
        val d_2 = secondary as io.bidmachine.rendering.internal.controller.d_2
        if (d_2.k.compareAndSet(false, true)) {
            ((d_2.d.b as WeakReference<*>).get() as io.bidmachine.rendering.ad.view.f_2?)?.let { currentView ->
                io.bidmachine.util.i_2.a(
                    io.bidmachine.rendering.ad.view.b_2(currentView, 1)
                )
            }
        }
    }

    /**
     * The name-to-class map is built on the first call and cached in secondary. A missing
     * PackageManager, service info or metadata caches an empty map, which is never rebuilt, so
     * every later lookup returns null.
     */
    fun getBackendFactory(name: String?): CctBackendFactory? {
        if (secondary == null) {
            val context = primary as Context
            var metadata: Bundle?
            try {
                val packageManager = context.packageManager
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.")
                    metadata = null
                } else {
                    // Flag 128 asks for the service's metadata Bundle, which is the only part
                    // read.
                    val serviceInfo = packageManager.getServiceInfo(
                        ComponentName(context, TransportBackendDiscovery::class.java), 128
                    )
                    if (serviceInfo != null) {
                        metadata = serviceInfo.metaData
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.")
                        metadata = null
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.")
                metadata = null
            }
            val backendNames: Map<String, String>
            if (metadata == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.")
                backendNames = Collections.emptyMap()
            } else {
                // Maps each backend name to the class named in a "backend:" metadata key.
                val names = HashMap<String, String>()
                // For example, a key "backend:Foo" with value "a, b" maps both "a" and "b" to
                // "Foo", because substring(8) drops the 8-character prefix. Empty parts and
                // non-String values are skipped. A name listed under several keys keeps whichever
                // key the Bundle yields last.
                for (key in metadata.keySet()) {
                    val value = metadata.get(key)
                    if (value is String && key.startsWith("backend:")) {
                        for (part in value.split(",")) {
                            val backendName = part.trim { it <= ' ' }
                            if (backendName.isNotEmpty()) {
                                names[backendName] = key.substring(8)
                            }
                        }
                    }
                }
                backendNames = names
            }
            secondary = backendNames
        }
        val providerName = (secondary as Map<*, *>)[name] as String?
        // the backend isn't in the map.
        if (providerName == null) {
            return null
        }
        // The class must implement CctBackendFactory and have an accessible no-argument
        // constructor. Any reflection failure is logged and gives null, just like an unknown name.
        try {
            return Class.forName(providerName)
                .asSubclass(CctBackendFactory::class.java).getDeclaredConstructor().newInstance()
        } catch (ex: ClassNotFoundException) {
            Log.w("BackendRegistry", "Class $providerName is not found.", ex)
        } catch (ex: IllegalAccessException) {
            Log.w("BackendRegistry", "Could not instantiate $providerName.", ex)
        } catch (ex: InstantiationException) {
            Log.w("BackendRegistry", "Could not instantiate $providerName.", ex)
        } catch (ex: NoSuchMethodException) {
            Log.w("BackendRegistry", "Could not instantiate $providerName", ex)
        } catch (ex: InvocationTargetException) {
            Log.w("BackendRegistry", "Could not instantiate $providerName", ex)
        }
        return null
    }

    /**
     * Returns the ids of work specs that list the given id as a prerequisite. A null id is bound
     * with y0 rather than e0, and each null column value is kept as a null entry.
     */
    fun getDependentWorkIds(id: String?): ArrayList<String?> {
        val database: c4.n_2 = primary as WorkDatabase_Impl
        val acquire = c4.q_2.c(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?")
        if (id == null) {
            acquire.y0(1)
        } else {
            acquire.e0(1, id)
        }
        // Calls database.b before the query, and the finally block closes the cursor and releases
        // the statement even if reading throws.
        database.b()
        val cursor: Cursor = l7.a_2.I(database, acquire)
        try {
            val ids: ArrayList<String?> = ArrayList<String?>(cursor.count)
            while (cursor.moveToNext()) {
                ids.add(if (cursor.isNull(0)) null else cursor.getString(0))
            }
            return ids
        } finally {
            cursor.close()
            acquire.release()
        }
    }

    override fun b(index: Int, offset: Int, size: Int, renderTimestampNs: Long) {
        (primary as MediaCodec).queueInputBuffer(index, 0, offset, renderTimestampNs, size)
    }

    /**
     * Forwards the event to the interceptor in primary. A RemoteException is logged only when the
     * service in secondary has a measurement instance, and is otherwise dropped.
     */
    override fun d(bundle: Bundle?, str: String?, str2: String?, timestamp: Long) {
        try {
            (primary as zzda).zze(str, str2, bundle, timestamp)
        } catch (e: RemoteException) {
            val measurement: zzic? = (secondary as AppMeasurementDynamiteService).a
            if (measurement != null) {
                val logger = measurement.f
                zzic.j(logger)
                logger.i.b(e, "Event interceptor threw exception")
            }
        }
    }

    /**
     * The secure variant takes the platform crypto info from encrypted.i, and the buffer offset is
     * always 0.
     */
    override fun a(scheme: Int, encrypted: io.bidmachine.media3.decoder.b_2, timestamp: Long, offset: Int) {
        (primary as MediaCodec).queueSecureInputBuffer(
            scheme, 0, encrypted.i, timestamp, offset
        )
    }

    override fun g(event: io.bidmachine.rendering.model.t_2) {
        (secondary as io.bidmachine.rendering.internal.controller.d_2).a(event)
    }

    /**
     * When d_2.g_2 has a waiting entry, this runs d_2.f and schedules the a_2 task on d_2.m
     * instead of calling b.
     */
    override fun e() {
        val d_2 = secondary as io.bidmachine.rendering.internal.controller.d_2
        if (d_2.g_2.peek() != null) {
            d_2.f()
            io.bidmachine.util.j_2.d(d_2.m, io.bidmachine.rendering.internal.controller.a_2(d_2, 4))
            return
        }
        b()
    }

    override fun f() {
        (((primary as io.bidmachine.displays.mapper.b_2).b as WeakReference<*>).get()
            as io.bidmachine.rendering.ad.view.f_2?)?.let { view ->
            view.g_2.a()
        }
    }

    /**
     * Samples every step-th pixel of the clamped area and averages each channel after mapping it
     * through k_2.u. An empty clamped area returns the fallback color source.a.
     */
    fun averageColor(bitmap: Bitmap, rect: Rect): Int {
        val source = primary as io.bidmachine.rendering.internal.meanbackground.q_2
        // Clamp the rect to the bitmap; an empty result means there is nothing to sample.
        val resolvedRect: Rect? = Rect(
            Math.max(0, rect.left),
            Math.max(0, rect.top),
            Math.min(bitmap.width, rect.right),
            Math.min(bitmap.height, rect.bottom)
        ).takeUnless { r -> r.isEmpty }

        if (resolvedRect == null) {
            return source.a
        }

        val buffer = io.bidmachine.rendering.internal.meanbackground.p_2.a(bitmap, resolvedRect)
        // The step grows with how large the area is compared with source.b squared. For example,
        // 100x100 pixels against a b of 50 gives 10000 / 2500, a ratio of 4.
        val area = resolvedRect.width() * resolvedRect.height()
        val threshold = (source.b * source.b).toFloat()
        val ratio = area.toFloat() / threshold
        val step = wf.c_2.b(k_2.s(source.c, source.d, ratio))

        val hasAlpha = bitmap.hasAlpha()
        val channels = if (hasAlpha) 4 else 3
        val accumulators = FloatArray(channels)
        var counted = 0L

        val upperBound = buffer.size - 1
        val range = 0..upperBound

        // For example, with a 10-entry buffer and step 3, indices 0, 3, 6 and 9 are sampled, so
        // counted is 4.
        for (idx in range step step) {
            val color = buffer[idx]

            accumulators[0] += k_2.u(Color.red(color))
            accumulators[1] += k_2.u(Color.green(color))
            accumulators[2] += k_2.u(Color.blue(color))

            if (channels > 3) {
                accumulators[3] += k_2.u(Color.alpha(color))
            }

            counted++
        }

        val avgRed = accumulators[0] / counted
        val avgGreen = accumulators[1] / counted
        val avgBlue = accumulators[2] / counted
        // Alpha is averaged only for bitmaps with an alpha channel. Otherwise null is passed on to
        // k_2.H.
        val avgAlpha = if (channels > 3) accumulators[3] / counted else null
        return k_2.H(avgRed, avgGreen, avgBlue, avgAlpha)
    }

    companion object {
        // Returns null if the lock could not be acquired (or if there was an error acquiring the lock).
        @JvmStatic
        fun createFileLock(context: Context): TaggedHolder? {
            // Both are kept outside the try, so the cleanup below can free whatever was opened
            // before a failure.
            var channel: FileChannel? = null
            var lock: FileLock? = null
            try {
                channel = RandomAccessFile(File(context.filesDir, "generatefid.lock"), "rw").channel
                // This will block until the lock can be acquired.
                lock = channel.lock()
                // Kind 21, with the channel in primary and the lock in secondary, which is the
                // order releaseFileLock expects. The caller owns the lock until it calls
                // releaseFileLock.
                return TaggedHolder(channel, false, lock, 21)
            } catch (e: IOException) {
                Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e)
            } catch (e: Error) {
                Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e)
            } catch (e: OverlappingFileLockException /* file is locked already */) {
                Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e)
            }

            // Best effort to free up the lock.
            if (lock != null) {
                try {
                    lock.release()
                } catch (ex: IOException) {
                    // ignore
                }
            }
            if (channel != null) {
                try {
                    channel.close()
                } catch (ex: IOException) {
                    // ignore
                }
            }
            return null
        }
    }
}
