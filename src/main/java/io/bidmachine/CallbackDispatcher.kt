/*
 * Adapts one stored delegate to many listener, provider and index interfaces, so one class can act
 * as the callback for fullscreen ad controllers, MRAID interstitials, native media views, HTML
 * views, an audio renderer, latches and a Matroska extractor. Each constructor only chooses what
 * goes into delegate. Each method casts delegate to the one type it needs before forwarding, so an
 * instance serves only the methods that match how it was built, and any other call throws
 * ClassCastException. Ad lifecycle callbacks first update the controller's shared state, and most
 * post a main-thread task only when that update succeeds. The two Matroska methods write
 * everything they read into the extractor's fields, and parseBlockData uses reader.J to carry a
 * block across calls.
 */
package io.bidmachine

import android.content.res.Resources
import android.graphics.Shader
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import dispatch.MediaTask
import app.media.TaskDispatcher
import io.bidmachine.core.ErrorLogger
import io.bidmachine.iab.IabError
import io.bidmachine.iab.mraid.MraidDefaults
import io.bidmachine.iab.mraid.MraidInterstitial
import io.bidmachine.iab.mraid.MraidLog
import io.bidmachine.iab.mraid.MraidView
import io.bidmachine.iab.mraid.MraidViewListener
import io.bidmachine.iab.utils.MraidOpenParams
import io.bidmachine.internal.utils.visibility.VisibilityListener
import io.bidmachine.media3.common.Format
import io.bidmachine.media3.common.MimeTypes
import io.bidmachine.media3.common.ParserException
import io.bidmachine.media3.common.util.Util
import io.bidmachine.media3.exoplayer.audio.MediaCodecAudioRenderer
import io.bidmachine.media3.exoplayer.dash.DashSegmentIndex
import io.bidmachine.media3.extractor.ExtractorInput
import io.bidmachine.media3.extractor.mkv.MatroskaExtractor
import io.bidmachine.media3.extractor.text.Subtitle
import io.bidmachine.nativead.NativeVideoData
import io.bidmachine.nativead.tasks.MediaTaskListener
import io.bidmachine.nativead.view.NativeMediaView
import io.bidmachine.rendering.RenderingListener
import io.bidmachine.rendering.ad.fullscreen.FullscreenAdCallbackTask
import io.bidmachine.rendering.ad.fullscreen.FullscreenAdController
import io.bidmachine.rendering.ad.fullscreen.FullscreenAdPayloadTask
import io.bidmachine.rendering.ad.fullscreen.FullscreenErrorTask
import io.bidmachine.rendering.ad.view.AdView
import io.bidmachine.rendering.ad.view.AdViewListener
import io.bidmachine.rendering.internal.adform.html.AdformHtmlView
import io.bidmachine.rendering.internal.adform.video.player.media.MediaPlayerListener
import io.bidmachine.rendering.internal.animation.AdAnimationValues
import io.bidmachine.rendering.internal.animation.AnimationProvider
import io.bidmachine.rendering.internal.controller.AdController
import io.bidmachine.rendering.internal.gradient.GradientShaderProvider
import io.bidmachine.rendering.internal.state.AdState
import io.bidmachine.rendering.internal.view.ViewTransformer
import io.bidmachine.rendering.model.AdParams
import io.bidmachine.rendering.model.AnimationMode
import io.bidmachine.rendering.model.AnimationSide
import io.bidmachine.rendering.model.AnimationType
import io.bidmachine.rendering.model.BrokenCreativeEvent
import io.bidmachine.rendering.model.PrivacySheetParams
import io.bidmachine.rendering.model.RenderError
import io.bidmachine.util.MainThreadUtils
import io.bidmachine.util.ResultCallback
import locale.LocaleUtils
import reporting.ErrorReporter
import scheduling.TaskScheduler
import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/**
 * delegate is a val and never reassigned, so the set of interfaces an instance can actually serve
 * is fixed at construction.
 */
class CallbackDispatcher(val delegate: Any) : VisibilityListener,
    MraidViewListener, DashSegmentIndex, Subtitle, io.bidmachine.media3.ui.e0_2,
    MediaTaskListener, AdViewListener<AdView>, RenderingListener, MediaPlayerListener, AnimationProvider,
    ViewTransformer, ResultCallback, GradientShaderProvider {

    /**
     * Codes 6, 11, 12, 13 and 29 each build a fresh object, and any other code, negative ones
     * included, builds MraidDefaults, so two instances made from the same code never share a list,
     * array or executor.
     */
    constructor(type: Int) : this(
        when (type) {
            6 -> com.moloco.sdk.internal.f_2()
            11 -> io.bidmachine.media3.exoplayer.hls.d_2(5, 1.0f, false)
            12 -> SparseArray<Any>()
            13 -> CopyOnWriteArrayList<Any>()
            29 -> Executors.newSingleThreadExecutor()
            else -> MraidDefaults()
        }
    )

    /**
     * Stores the shader as is; createShader hands back this same object on every call.
     */
    constructor(shader: Shader) : this(shader as Any)

    /**
     * The view is wrapped in a WeakReference, so delegate holds the reference rather than the
     * view, and the view can be collected while this object is still alive.
     */
    constructor(adView: AdView) : this(WeakReference(adView))

    /**
     * Stores the params whose animations map is read by both animation-value methods.
     */
    constructor(params: AdParams) : this(params as Any)

    /**
     * Stores the resources used for every string in the label methods, including the separator
     * pattern in joinNonEmpty.
     */
    constructor(resources: Resources) : this(resources as Any)

    /**
     * These overrides ignore their arguments and return fixed values; the only exception is f,
     * which returns its second argument unchanged.
     */
    override fun A(value: Long): Long = 1L

    /**
     * Only existing controls are refreshed; with no playerControls the change is dropped, and
     * value is never read.
     */
    override fun onVisibilityChanged(value: Boolean) {
        val playerControls = (delegate as AdController).playerControls
        if (playerControls != null) {
            playerControls.refresh()
        }
    }

    /**
     * Forwards to the owner's processCallback; isVisibleOnScreen reads the same callback object.
     */
    override fun onImpression() {
        val call = (delegate as ViewAdObject).processCallback
        call.processVisibilityTrackerImpression()
    }

    /**
     * Logs first, then forwards url and params; when listener is null the event is only logged.
     */
    override fun onOpenBrowser(view: MraidView?, url: String?, params: MraidOpenParams?) {
        MraidLog.log("MraidInterstitial", "ViewListener - onOpenBrowser (%s)", url)
        val listener = (delegate as MraidInterstitial).listener
        listener?.openBrowser(url, params)
    }

    /**
     * The error task is posted only if markReady(false) returns true; onAdReady calls the same
     * method with true. The trailing 1 differs from the 0 posted by onAdError, so the two error
     * paths reach FullscreenErrorTask with different codes.
     */
    override fun onAdViewError(adView: AdView, renderError: RenderError) {
        val ctr = delegate as FullscreenAdController
        if (!ctr.state.markReady(false)) return
        MainThreadUtils.post(
            FullscreenErrorTask(
                ctr,
                renderError,
                1
            )
        )
    }

    override fun onCalendarEvent(view: MraidView?, url: String?, params: MraidOpenParams?) {
        MraidLog.log("MraidInterstitial", "ViewListener - onCalendarEvent (%s)", url)
        val listener = (delegate as MraidInterstitial).listener
        listener?.calendarEvent(url, params)
    }

    /**
     * Once state.destroyed is set nothing is posted; otherwise a payload task with code 0 carries
     * the event, while onPrivacySheet uses code 1 for its payload.
     */
    override fun onBrokenCreative(adView: AdView, event: BrokenCreativeEvent) {
        val ctr = delegate as FullscreenAdController
        if (ctr.state.destroyed.get()) return
        MainThreadUtils.post(
            FullscreenAdPayloadTask(
                0,
                ctr,
                event
            )
        )
    }

    override fun H(): Boolean = true

    override fun onOpenPrivacySheet(view: MraidView?, params: PrivacySheetParams) {
        MraidLog.log("MraidInterstitial", "ViewListener - onOpenPrivacySheet (%s)", params.toString())
        val mraidInterstitial = delegate as MraidInterstitial
        val listener = mraidInterstitial.listener
        listener?.openPrivacySheet(mraidInterstitial, params)
    }

    override fun J(): Long = 0L

    override fun K(first: Long, second: Long): Long = 1L

    fun onDrmSessionEvent(dispatcher: io.bidmachine.media3.exoplayer.drm.e?) {
    }

    /**
     * Only selections reach tracker.e; a call with selected false is ignored.
     */
    fun onSelectionChanged(index: Int, selected: Boolean) {
        val tracker = delegate as com.moloco.sdk.internal.f_2
        if (selected) {
            tracker.e(index)
        }
    }

    /**
     * Consumes the body of one element, identified by eventId and contentSize bytes long, and
     * stores what it reads in the MatroskaExtractor held as delegate. For ids 161 and 163 the work
     * runs in steps chosen by reader.J: at 0 it reads the track number, at 1 the block header and
     * lacing, and at 2 it emits samples. J stays on the reader between calls and goes back to 0
     * when a block is finished or skipped. Any id without a branch throws ParserException.
     */
    @Throws(ParserException::class)
    fun parseBlockData(eventId: Int, contentSize: Int, input: ExtractorInput) {
        val reader = delegate as MatroskaExtractor

        val ebmlReader = reader.b
        val tracks = reader.c
        val sampleStrippedBytes = reader.k
        val blockHeader = reader.i

        // Ids 161 and 163 share the header parsing below; they differ only in the key-flag test
        // and in how samples are emitted.
        if (eventId == 161 || eventId == 163) {
            // A new block: ebmlReader.b reads the track number into P and ebmlReader.c is copied
            // into Q. Q is subtracted from contentSize in every size calculation below, together
            // with the header bytes. L is reset to Long.MIN_VALUE + 1 and blockHeader.C(0) runs
            // before any header byte is gathered.
            if (reader.J == 0) {
                reader.P = ebmlReader.b(input, false, true, 8).toInt()
                reader.Q = ebmlReader.c
                reader.L = -9223372036854775807L
                reader.J = 1
                blockHeader.C(0)
            }
            // When tracks has no entry for P, the rest of the element (contentSize minus Q) is
            // skipped and J goes back to 0, so the next element starts a fresh block.
            val track = tracks.get(reader.P) as io.bidmachine.media3.extractor.mkv.c_2?
            if (track == null) {
                // Track header not parsed yet.
                input.skipFully(contentSize - reader.Q)
                reader.J = 0
                return
            }
            // The track output must be initialized.
            track.Z!!
            // The header step reads through byte 2 (two timecode bytes and a flags byte) before
            // anything else. Bits 1 and 2 of the flags byte select lacing mode 0 to 3.
            if (reader.J == 1) {
                reader.j(input, 3)
                // Example: a flags byte of 0x86 gives (0x86 and 0x06) shr 1 = 3.
                val additonalHeaderLength: Int = (blockHeader.a[2].toInt() and 0x06) shr 1
                // With no lacing, one sample fills the rest of the element: contentSize minus Q
                // minus the 3 header bytes. For example, contentSize 100 and Q 1 give 96.
                if (additonalHeaderLength == 0) {
                    reader.N = 1
                    var sampleSizes = reader.O
                    if (sampleSizes == null) {
                        sampleSizes = IntArray(1)
                    } else if (sampleSizes.size < 1) {
                        sampleSizes = IntArray(Math.max(sampleSizes.size * 2, 1))
                    }
                    reader.O = sampleSizes
                    sampleSizes[0] = contentSize - reader.Q - 3
                } else {
                    // Laced blocks carry a fourth header byte that holds the sample count minus
                    // one, so 0 means 1 sample and 255 means 256.
                    reader.j(input, 4)
                    val sampleCount = (blockHeader.a[3].toInt() and 0xFF) + 1
                    reader.N = sampleCount
                    // Grow the size array when it is too small for this block.
                    var sampleSizes = reader.O
                    if (sampleSizes == null) {
                        sampleSizes = IntArray(sampleCount)
                    } else if (sampleSizes.size < sampleCount) {
                        // The array is reused across blocks and never shrinks. For example, size 8
                        // with 20 samples gives max(16, 20) = 20. Entries past N keep values from
                        // earlier blocks.
                        sampleSizes = IntArray(Math.max(sampleSizes.size * 2, sampleCount))
                    }
                    reader.O = sampleSizes

                    if (additonalHeaderLength == 2) {
                        // The remaining space is split evenly between all samples.
                        val samplesSize: Int =
                            contentSize - reader.Q - 4
                        // Example: contentSize 105, Q 1 and N 4 leave 100 bytes, so each sample
                        // gets 25. Integer division drops any remainder.
                        Arrays.fill(
                            sampleSizes,
                            0,
                            reader.N,
                            samplesSize / reader.N
                        )
                    } else if (additonalHeaderLength == 1) {
                        // Each size is the sum of its header bytes; a byte of 255 means more bytes follow.
                        var totalSamplesSize = 0
                        // headerPosition counts the header bytes consumed. It starts at 4, after
                        // the count byte, and grows by one per size byte.
                        var headerPosition = 4
                        // Example with N 3 and size bytes 255, 10, 20: sample 0 is 255 + 10 = 265
                        // and sample 1 is 20. headerPosition ends at 7, and the last sample takes
                        // contentSize - Q - 7 - 285.
                        for (sampleIndex in 0 until reader.N - 1) {
                            reader.O[sampleIndex] = 0
                            var byteValue: Int
                            do {
                                reader.j(input, ++headerPosition)
                                byteValue = blockHeader.a[headerPosition - 1].toInt() and 0x0FF
                                reader.O[sampleIndex] = reader.O[sampleIndex] + byteValue
                            } while (byteValue == 255)
                            totalSamplesSize += reader.O[sampleIndex]
                        }
                        // The last sample's size is never written in the header. It is whatever
                        // the element has left after the header and the other samples.
                        reader.O[reader.N - 1] =
                            contentSize - reader.Q - headerPosition - totalSamplesSize
                    } else if (additonalHeaderLength == 3) {
                        // EBML lacing: each size after the first is stored as a signed varint
                        // difference from the previous size.
                        var totalSamplesSize = 0
                        var headerPosition = 4
                        for (sampleIndex in 0 until reader.N - 1) {
                            reader.O[sampleIndex] = 0
                            reader.j(input, ++headerPosition)
                            // A zero byte has no set bit for the mask loop to find, so it is
                            // rejected before decoding.
                            if (blockHeader.a[headerPosition - 1].toInt() == 0) {
                                throw ParserException.a(null, "No valid varint length mask found")
                            }
                            var readValue: Long = 0
                            // i is the position of the highest set bit counted from the top, and
                            // it equals the number of extra bytes. For example, a first byte in
                            // 0x40 to 0x7F gives i 1 and a two-byte value.
                            for (i in 0..7) {
                                val lengthMask: Int = 1 shl 7 - i
                                if (blockHeader.a[headerPosition - 1].toInt() and lengthMask != 0) {
                                    val readPosition = headerPosition - 1
                                    headerPosition += i
                                    reader.j(input, headerPosition)
                                    // The marker bit is cleared from the first byte, then each
                                    // following byte is appended big-endian. For example, 0x40
                                    // 0x05 decodes to 5.
                                    readValue =
                                        (blockHeader.a[readPosition].toInt() and 0xFF
                                                and lengthMask.inv()).toLong()
                                    for (readPositionOffset in readPosition + 1 until headerPosition) {
                                        readValue = readValue shl 8
                                        readValue = readValue or
                                                (blockHeader.a[readPositionOffset].toInt() and 0xFF).toLong()
                                    }
                                    // Sizes after the first are signed differences, stored with a
                                    // bias of 2^(6 + 7i) - 1. For a one-byte varint the bias is
                                    // 63, so 0xBF decodes to 63 - 63 = 0 (same size as the
                                    // previous sample) and 0x80 decodes to -63.
                                    if (sampleIndex > 0) {
                                        readValue -= (1L shl 6 + i * 7) - 1
                                    }
                                    break
                                }
                            }
                            // The range check happens before narrowing to Int, so an out-of-range
                            // size throws instead of wrapping.
                            if (readValue < Int.MIN_VALUE || readValue > Int.MAX_VALUE) {
                                throw ParserException.a(null, "EBML lacing sample size out of range.")
                            }
                            val intReadValue: Int = readValue.toInt()
                            // Sample 0 takes the value as is, and each later sample adds its
                            // difference to the previous size. For example, 500 followed by -20
                            // gives 480.
                            reader.O[sampleIndex] =
                                if (sampleIndex == 0
                                ) intReadValue else reader.O[sampleIndex - 1] + intReadValue
                            totalSamplesSize += reader.O[sampleIndex]
                        }
                        reader.O[reader.N - 1] =
                            contentSize - reader.Q - headerPosition - totalSamplesSize
                    } else {
                        throw ParserException.a(null, "Unexpected lacing value: $additonalHeaderLength")
                    }
                }

                // toInt sign-extends a[0], so the two bytes form a signed 16-bit value: 0xFF 0xFE
                // gives -2 and 0x00 0x10 gives 16.
                val timecode =
                    (blockHeader.a[0].toInt() shl 8) or (blockHeader.a[1].toInt() and 0xFF)
                // K is l(timecode) plus reader.E. E is written by parseIntegerElement for id 231,
                // so it has to arrive before the block for K to include it.
                reader.K = reader.l(timecode.toLong()) + reader.E
                // R is 1 when track.e is 2, or for id 163 when the top bit of the flags byte is
                // set; otherwise it is 0. The same R is passed to reader.h for every sample of the
                // block.
                reader.R =
                    if (track.e == 2 || (eventId == 163 && (blockHeader.a[2].toInt() and 0x80) == 0x80)) 1 else 0

                // Once J is 2, a later call skips the header work and continues emitting from
                // sample M.
                reader.J = 2
                reader.M = 0
            }

            // Id 163 passes every sample through reader.m and then reader.h, and J returns to 0
            // after all N are done. Times step by track.f / 1000 from K; for example, track.f
            // 20000000 puts sample M 2 at K + 40000.
            if (eventId == 163) {
                while (reader.M < reader.N) {
                    val size = reader.m(input, track, reader.O[reader.M], false)
                    val timeUs = reader.M * track.f / 1000 + reader.K
                    reader.h(track, timeUs, reader.R, size, 0)
                    reader.M += 1
                }
                reader.J = 0
            } else {
                // Id 161 only overwrites each entry of O with the value returned by reader.m.
                // reader.h is not called and J stays 2.
                while (reader.M < reader.N) {
                    reader.O[reader.M] =
                        reader.m(input, track, reader.O[reader.M], true)
                    reader.M += 1
                }
            }
        } else if (eventId == 165) {
            // Id 165 is read only while J is 2; at any other step the method returns without
            // reading, leaving the body in input.
            if (reader.J != 2) {
                return
            }
            val track = tracks.get(reader.P) as io.bidmachine.media3.extractor.mkv.c_2?
            val additionalData = reader.p
            // Short-circuiting means track!! is evaluated only when S is 4 (set from id 238). The
            // bytes are kept only for a V_VP9 codec string, and every other case skips the body.
            if (reader.S == 4 && "V_VP9" == track!!.c) {
                additionalData.C(contentSize)
                input.readFully(additionalData.a, 0, contentSize)
            } else {
                input.skipFully(contentSize)
            }
        } else if (eventId == 16877) {
            // Every branch that writes reader.x calls reader.g(eventId) first. Only the two listed
            // h values keep their bytes; any other value skips the body.
            reader.g(eventId)
            val currentTrack = reader.x
            val addIdType = currentTrack.h
            if (addIdType != 1685485123 && addIdType != 1685480259) {
                input.skipFully(contentSize)
                return
            }
            currentTrack.P = ByteArray(contentSize)
            input.readFully(currentTrack.P, 0, contentSize)
        } else if (eventId == 16981) {
            reader.g(eventId)
            reader.x.j = ByteArray(contentSize)
            input.readFully(reader.x.j, 0, contentSize)
        } else if (eventId == 18402) {
            // Unlike the neighbouring branches, this one reads the bytes before calling reader.g.
            val encryptionSettings =
                ByteArray(contentSize)
            input.readFully(encryptionSettings, 0, contentSize)
            reader.g(eventId)
            reader.x.k =
                io.bidmachine.media3.extractor.e0_2(1, encryptionSettings, 0, 0)
        } else if (eventId == 21419) {
            // The 4-byte buffer is zeroed and the body is read right-aligned. For example,
            // contentSize 2 fills bytes 2 and 3 and leaves 0 and 1 at zero. F(0) and v() then read
            // it back into z.
            Arrays.fill(sampleStrippedBytes.a, 0.toByte())
            input.readFully(
                sampleStrippedBytes.a,
                4 - contentSize,
                contentSize
            )
            sampleStrippedBytes.F(0)
            reader.z = sampleStrippedBytes.v().toInt()
        } else if (eventId == 25506) {
            reader.g(eventId)
            reader.x.l = ByteArray(contentSize)
            input.readFully(reader.x.l, 0, contentSize)
        } else if (eventId == 30322) {
            reader.g(eventId)
            reader.x.x = ByteArray(contentSize)
            input.readFully(reader.x.x, 0, contentSize)
        } else {
            throw ParserException.a(null, "Unexpected id: $eventId")
        }
    }

    /**
     * Parses format.d as a language tag, joins its display name with the role labels, and falls
     * back to format.b only when both parts are empty.
     */
    fun getLanguageLabel(format: Format): String {
        val language = format.d
        val label = format.b
        var languageLabel: String
        // Empty and "und" tags add no language part. For example, "es" shown in an English display
        // locale becomes "Spanish".
        if (!TextUtils.isEmpty(language) && "und" != language) {
            val languageLocale = Locale.forLanguageTag(language)
            val displayLocale =
                if (Util.a >= 24) LocaleUtils.getDisplayLocale() else Locale.getDefault()
            languageLabel = languageLocale.getDisplayName(displayLocale)
            if (!TextUtils.isEmpty(languageLabel)) {
                try {
                    // Only the first code point is upper-cased, in the display locale, so a
                    // surrogate pair stays whole; for example, "español" becomes "Español". An
                    // IndexOutOfBoundsException leaves the name unchanged.
                    val first =
                        languageLabel.offsetByCodePoints(0, 1)
                    languageLabel = languageLabel.substring(0, first)
                        .uppercase(displayLocale) + languageLabel.substring(
                        first
                    )
                } catch (ignored: IndexOutOfBoundsException) {
                }
            } else {
                languageLabel = ""
            }
        } else {
            languageLabel = ""
        }
        // When neither a language nor any role is found, format.b is returned, or "" when format.b
        // is null or empty.
        val languageAndRole: String = joinNonEmpty(languageLabel, getRoleFlagsLabel(format))
        return if (TextUtils.isEmpty(languageAndRole)) {
            if (TextUtils.isEmpty(label)) "" else label
        } else {
            languageAndRole
        }
    }

    /**
     * Tests format.f against 2, 4, 8 and then either bit of 0x440 (0x40 or 0x400), and joins one
     * string per match in that order. For example, format.f 6 yields the strings for bits 2 and 4
     * joined, and no matches yield "".
     */
    fun getRoleFlagsLabel(format: Format): String {
        val resources = delegate as Resources
        val roleFlags = format.f
        var roles = if ((roleFlags and 2) != 0) {
            resources.getString(2131951968)
        } else {
            ""
        }
        if ((roleFlags and 4) != 0) {
            roles = joinNonEmpty(roles, resources.getString(2131951971))
        }
        if ((roleFlags and 8) != 0) {
            roles = joinNonEmpty(roles, resources.getString(2131951970))
        }
        if ((roleFlags and 0x440) != 0) {
            return joinNonEmpty(roles, resources.getString(2131951969))
        }
        return roles
    }

    fun getDecoder(): io.bidmachine.media3.decoder.a_2? {
        return null
    }

    fun getDrmHandler(): io.bidmachine.media3.exoplayer.drm.c_2 {
        return delegate as io.bidmachine.media3.exoplayer.drm.c_2
    }

    fun getUuid(): UUID {
        return io.bidmachine.media3.common.e.a
    }

    fun getVersion(): Int {
        return 1
    }

    fun getTrackDescription(format: Format): String {
        val resources = delegate as Resources
        val sampleMimeType = format.n
        val bitrate = format.j
        val channelCount = format.D
        val height = format.v
        val width = format.u
        val codecs = format.k
        // When MimeTypes.i gives -1, the type is inferred in order: codecs known to MimeTypes.j
        // give 2, codecs known to MimeTypes.b give 1, any known width or height gives 2, and a
        // known channel count or format.E gives 1. Only when all of these are unknown does it stay
        // -1.
        var trackType = MimeTypes.i(sampleMimeType)
        if (trackType == -1) {
            trackType = if (MimeTypes.j(codecs) != null) {
                2
            } else if (MimeTypes.b(codecs) != null) {
                1
            } else if (width != -1 || height != -1) {
                2
            } else if (channelCount == -1 && format.E == -1) {
                -1
            } else {
                1
            }
        }
        // Type 2 joins role labels, a width and height string and a bitrate string. The bitrate is
        // divided by 1E06F, so 2500000 is passed as 2.5.
        val trackName: String = if (trackType == 2) {
            joinNonEmpty(
                getRoleFlagsLabel(format),
                if (width != -1 && height != -1) resources.getString(2131951967, width, height) else "",
                if (bitrate != -1) resources.getString(2131951965, bitrate / 1E06F) else ""
            )
        } else if (trackType == 1) {
            joinNonEmpty(
                getLanguageLabel(format),
                if (channelCount != -1 && channelCount >= 1) when (channelCount) {
                    1 -> resources.getString(2131951966)
                    2 -> resources.getString(2131951977)
                    6, 7 -> resources.getString(2131951979)
                    8 -> resources.getString(2131951980)
                    else -> resources.getString(2131951978)
                } else "",
                if (bitrate != -1) resources.getString(2131951965, bitrate / 1E06F) else ""
            )
        } else {
            getLanguageLabel(format)
        }
        // When every part is empty, a string is built from the raw format.d if it has non-blank
        // text; otherwise a fixed string is returned.
        if (trackName.length != 0) {
            return trackName
        }
        val language = format.d
        if (language != null && !language.trim { it <= ' ' }.isEmpty()) {
            return resources.getString(2131951982, language)
        }
        return resources.getString(2131951981)
    }

    @Throws(ParserException::class)
    fun parseIntegerElement(id: Int, value: Long) {
        val reader = delegate as MatroskaExtractor
        when (id) {
            20529 -> if (value != 0L) {
                throw ParserException.a(null, "ContentEncodingOrder $value not supported")
            }
            20530 -> if (value != 1L) {
                throw ParserException.a(null, "ContentEncodingScope $value not supported")
            }
            131 -> {
                reader.g(id)
                reader.x.e = value.toInt()
            }
            136 -> {
                reader.g(id)
                reader.x.X = value == 1L
            }
            // Ids 155 and 231 both pass through reader.l. E, set by 231, is added to every block
            // time in parseBlockData.
            155 -> reader.L = reader.l(value)
            159 -> {
                reader.g(id)
                reader.x.Q = value.toInt()
            }
            176 -> {
                reader.g(id)
                reader.x.n = value.toInt()
            }
            179 -> {
                reader.f(id)
                reader.F.h(reader.l(value))
            }
            186 -> {
                reader.g(id)
                reader.x.o = value.toInt()
            }
            215 -> {
                reader.g(id)
                reader.x.d = value.toInt()
            }
            231 -> reader.E = reader.l(value)
            238 -> reader.S = value.toInt()
            // Only the first 241 value is taken; while H is true, further 241 values are ignored.
            241 -> if (!reader.H) {
                reader.f(id)
                reader.G.h(value)
                reader.H = true
            }
            251 -> reader.T = true
            16871 -> {
                reader.g(id)
                reader.x.h = value.toInt()
            }
            16980 -> if (value != 3L) {
                throw ParserException.a(null, "ContentCompAlgo $value not supported")
            }
            17029 -> if (value < 1L || value > 2L) {
                throw ParserException.a(null, "DocTypeReadVersion $value not supported")
            }
            17143 -> if (value != 1L) {
                throw ParserException.a(null, "EBMLReadVersion $value not supported")
            }
            18401 -> if (value != 5L) {
                throw ParserException.a(null, "ContentEncAlgo $value not supported")
            }
            18408 -> if (value != 1L) {
                throw ParserException.a(null, "AESSettingsCipherMode $value not supported")
            }
            // A is stored offset by reader.s; for example, value 1000 with s 40 gives 1040.
            21420 -> reader.A = value + reader.s
            21432 -> {
                val mode = value.toInt()
                reader.g(id)
                // Maps 0 to 0, 1 to 2, 3 to 1 and 15 to 3; any other mode leaves y unchanged.
                when (mode) {
                    0 -> reader.x.y = 0
                    1 -> reader.x.y = 2
                    3 -> reader.x.y = 1
                    15 -> reader.x.y = 3
                }
            }
            21680 -> {
                reader.g(id)
                reader.x.q = value.toInt()
            }
            21682 -> {
                reader.g(id)
                reader.x.s = value.toInt()
            }
            21690 -> {
                reader.g(id)
                reader.x.r = value.toInt()
            }
            21930 -> {
                reader.g(id)
                reader.x.W = value == 1L
            }
            21938 -> {
                reader.g(id)
                val currentTrack = reader.x
                // Also sets z to true, as 21947 does.
                currentTrack.z = true
                currentTrack.p = value.toInt()
            }
            21945 -> {
                reader.g(id)
                // Swaps 1 and 2; any other value leaves C unchanged.
                when (value.toInt()) {
                    1 -> reader.x.C = 2
                    2 -> reader.x.C = 1
                }
            }
            21946 -> {
                reader.g(id)
                // A result of -1 from f_2.g here, or from f_2.f below, is discarded and the
                // earlier value is kept.
                val converted = io.bidmachine.media3.common.f_2.g(value.toInt())
                if (converted != -1) {
                    reader.x.B = converted
                }
            }
            21947 -> {
                reader.g(id)
                reader.x.z = true
                val converted = io.bidmachine.media3.common.f_2.f(value.toInt())
                if (converted != -1) {
                    reader.x.A = converted
                }
            }
            21948 -> {
                reader.g(id)
                reader.x.D = value.toInt()
            }
            21949 -> {
                reader.g(id)
                reader.x.E = value.toInt()
            }
            21998 -> {
                reader.g(id)
                reader.x.g = value.toInt()
            }
            22186 -> {
                reader.g(id)
                reader.x.T = value
            }
            22203 -> {
                reader.g(id)
                reader.x.U = value
            }
            25188 -> {
                reader.g(id)
                reader.x.R = value.toInt()
            }
            30114 -> reader.U = value
            30321 -> {
                reader.g(id)
                // Only 0 to 3 are stored; any other value leaves t unchanged.
                when (value.toInt()) {
                    0 -> reader.x.t = 0
                    1 -> reader.x.t = 1
                    2 -> reader.x.t = 2
                    3 -> reader.x.t = 3
                }
            }
            2352003 -> {
                reader.g(id)
                reader.x.f = value.toInt()
            }
            2807729 -> reader.t = value
        }
    }

    /**
     * Skips empty items and folds the rest pairwise through a resource pattern that receives the
     * text so far and the next item. For example, ("A", "", "B", "C") gives pattern(pattern(A, B),
     * C), and all-empty input gives "". delegate must be Resources only once two items are
     * non-empty.
     */
    fun joinNonEmpty(vararg items: String): String {
        var joined = ""
        for (item in items) {
            if (item.length > 0) {
                joined = if (TextUtils.isEmpty(joined)) {
                    item
                } else {
                    (delegate as Resources).getString(2131951964, joined, item)
                }
            }
        }
        return joined
    }

    /**
     * countDown and signal make the same single countDown call on the latch.
     */
    fun countDown() {
        (delegate as CountDownLatch).countDown()
    }

    fun signal() {
        (delegate as CountDownLatch).countDown()
    }

    /**
     * flag is not read; the stored shader is returned every time.
     */
    override fun createShader(flag: Boolean): Shader = this.delegate as Shader

    /**
     * The error is passed to a_2.o, then an h_2 built from the dispatcher, the error and 8 is
     * posted on dispatcher.primary. When primary is null, only the logging happens.
     */
    fun onAudioSinkError(audioSinkError: Exception?) {
        io.bidmachine.media3.common.util.a_2.o("MediaCodecAudioRenderer", "Audio sink error", audioSinkError)
        val audioRendererEventListener: TaskDispatcher = (delegate as MediaCodecAudioRenderer).D0
        val handler = audioRendererEventListener.primary as Handler?
        handler?.post(
            io.bidmachine.media3.exoplayer.audio.h_2(audioRendererEventListener, audioSinkError, 8)
        )
    }

    override fun onFailure(error: Throwable?) {
        ErrorReporter.logError(error)
    }

    fun onDrmKeysRemoved(dispatcher: io.bidmachine.media3.exoplayer.drm.e?) {
    }

    override fun onExpired(error: IabError?) {
        MraidLog.log("MraidInterstitial", "ViewListener - onExpired (%s)", error)
        val listener = (delegate as MraidInterstitial).listener
        listener?.expired(error)
    }

    fun canHandleScheme(scheme: String?): Boolean {
        return false
    }

    override fun onError(error: RenderError) {
        (delegate as AdformHtmlView).showError(error)
    }

    /**
     * Releases first, then sets loaded false and failed true before the listener is called, so the
     * listener sees the final flags.
     */
    override fun onLoadFailed(error: IabError?) {
        MraidLog.log("MraidInterstitial", "ViewListener - onLoadFailed (%s)", error)
        val mraidInterstitial = delegate as MraidInterstitial
        MraidInterstitial.release(mraidInterstitial)
        mraidInterstitial.loaded = false
        mraidInterstitial.failed = true
        val listener = mraidInterstitial.listener
        listener?.loadFailed(error)
    }

    /**
     * Passes the task to TaskScheduler with this as the first argument.
     */
    override fun execute(task: Any?) {
        TaskScheduler.schedule(this, task)
    }

    override fun f(first: Long, second: Long): Long = second

    /**
     * Show reads the Show entry of animations. With an entry, the side defaults to Left when
     * unset; with no entry, type and side are both null and buildTranslateAnimation falls through
     * to AdAnimationValues(view). Hide always starts from AdAnimationValues(view).
     */
    override fun getStartAnimationValues(
        view: View,
        eventType: AnimationType
    ): AdAnimationValues {
        return when (eventType) {
            AnimationType.Show -> {
                val animationConfig = (delegate as AdParams).animations[eventType]
                val type = animationConfig?.type
                val side = if (animationConfig != null) animationConfig.side ?: AnimationSide.Left else null

                buildTranslateAnimation(view, type, side)
            }

            AnimationType.Hide -> AdAnimationValues(view)
        }
    }

    /**
     * Any non-negative time returns the whole delegate list; negative times return an empty list.
     */
    override fun getCues(timeUs: Long): List<*> {
        return if (timeUs >= 0L) (delegate as List<*>) else Collections.EMPTY_LIST
    }

    /**
     * Only index 0 exists, matching the count of 1 below; index == 0 is passed to a_2.c.
     */
    override fun getEventTime(index: Int): Long {
        io.bidmachine.media3.common.util.a_2.c(index == 0)
        return 0L
    }

    override fun getEventTimeCount(): Int {
        return 1
    }

    /**
     * The single event sits at time 0: a negative time gives index 0, and 0 or later gives -1. For
     * example, -5 gives 0 and 0 gives -1.
     */
    override fun getNextEventTimeIndex(timeUs: Long): Int {
        return if (timeUs < 0L) 0 else -1
    }

    override fun getTimeUs(positionUs: Long): Long {
        return 0L
    }

    /**
     * Sets load state 1 and clears isVideoReady. Unlike onVideoLoaded, prepare is not called here.
     */
    override fun onVideoNotLoaded(task: MediaTask) {
        ErrorLogger.log("MediaView video is not loaded")

        val mediaView: NativeMediaView = this.delegate as NativeMediaView
        mediaView.setLoadState(1)
        mediaView.isVideoReady = false
    }

    /**
     * Show ends at alpha 1 with no translation. Hide reads the Hide entry, defaults its side to
     * Left and then passes it through resolve(); with no entry, type and side are null.
     */
    override fun getEndAnimationValues(
        view: View,
        eventType: AnimationType
    ): AdAnimationValues {
        return when (eventType) {
            AnimationType.Show -> AdAnimationValues(1.0f, 0.0f, 0.0f)

            AnimationType.Hide -> {
                val animationConfig = (delegate as AdParams).animations[eventType]
                val type = animationConfig?.type
                val side = if (animationConfig != null) {
                    (animationConfig.side ?: AnimationSide.Left).resolve()
                } else {
                    null
                }

                buildTranslateAnimation(view, type, side)
            }
        }
    }

    /**
     * Code 1 is posted only when markShown() returns true.
     */
    override fun onAdPresented(adView: AdView) {
        val ctr = delegate as FullscreenAdController
        if (!ctr.state.markShown()) return
        MainThreadUtils.post(FullscreenAdCallbackTask(ctr, 1))
    }

    /**
     * loaded is set before the listener runs, so a listener that checks loaded sees true.
     */
    override fun onLoaded(view: MraidView?) {
        MraidLog.log("MraidInterstitial", "ViewListener - onLoaded")
        val mraidInterstitial = delegate as MraidInterstitial
        mraidInterstitial.loaded = true
        val listener = mraidInterstitial.listener
        listener?.loaded(mraidInterstitial)
    }

    override fun l(first: Long, second: Long): Long = 0L

    /**
     * Posts code 0 without checking or changing any state, unlike onAdViewError.
     */
    override fun onAdError(adView: AdView, renderError: RenderError) {
        val ctr = delegate as FullscreenAdController
        MainThreadUtils.post(
            FullscreenErrorTask(
                ctr,
                renderError,
                0
            )
        )
    }

    override fun onPlayVideo(url: String?) {
        MraidLog.log("MraidInterstitial", "ViewListener - onPlayVideo (%s)", url)
    }

    override fun o(first: Long, second: Long): Long = -9223372036854775807L

    /**
     * expired flips once through compareAndSet, so only the first call notifies AdState.Expired
     * and posts code 6; later calls return early.
     */
    override fun onAdExpired(adView: AdView) {
        val ctr = delegate as FullscreenAdController
        val state = ctr.state
        val expired: Boolean = state.expired.compareAndSet(false, true)
        if (expired) {
            state.notifyState(AdState.Expired)
        }
        if (!expired) return
        MainThreadUtils.post(FullscreenAdCallbackTask(ctr, 6))
    }

    /**
     * release runs on every call, but the closed flag lets the listener call and the optional
     * destroy run only once.
     */
    override fun onClose() {
        MraidLog.log("MraidInterstitial", "ViewListener - onClose")
        val mraidInterstitial = delegate as MraidInterstitial
        MraidInterstitial.release(mraidInterstitial)
        if (!mraidInterstitial.closed) {
            mraidInterstitial.closed = true
            val listener = mraidInterstitial.listener
            listener?.onClosed(mraidInterstitial)
            if (mraidInterstitial.destroyOnClose) {
                mraidInterstitial.destroy()
            }
        }
    }

    /**
     * shown is set before the listener is told.
     */
    override fun onShown() {
        MraidLog.log("MraidInterstitial", "ViewListener - onShown")
        val mraidInterstitial = delegate as MraidInterstitial
        mraidInterstitial.shown.set(true)
        val listener = mraidInterstitial.listener
        listener?.onShown()
    }

    /**
     * result is cast to String, so any other result type throws ClassCastException before
     * loadHtml.
     */
    override fun onSuccess(result: Any?) {
        val html = result as String
        val adformHtmlView = delegate as AdformHtmlView
        adformHtmlView.loadHtml(html)
    }

    override fun p(value: Long): io.bidmachine.media3.exoplayer.dash.manifest.j_2 {
        return delegate as io.bidmachine.media3.exoplayer.dash.manifest.j_2
    }

    /**
     * Code 2 is posted only when markCompleted(false) returns true. onAdFinished posts the same
     * code through the same check, so at most one of the two does.
     */
    override fun onAdViewed(adView: AdView) {
        val ctr = delegate as FullscreenAdController
        if (!ctr.state.markCompleted(false)) return
        MainThreadUtils.post(FullscreenAdCallbackTask(ctr, 2))
    }

    /**
     * Only the first click sets clicked and notifies AdState.Clicked, but code 3 is posted on
     * every click.
     */
    override fun onAdClicked(adView: AdView) {
        val ctr = delegate as FullscreenAdController
        val state = ctr.state
        if (state.clicked.compareAndSet(false, true)) {
            state.notifyState(AdState.Clicked)
        }
        MainThreadUtils.post(FullscreenAdCallbackTask(ctr, 3))
    }

    /**
     * Uses markCompleted(true) and posts code 5, where onAdViewed uses false and code 2.
     */
    override fun onAdStarted(adView: AdView) {
        val ctr = delegate as FullscreenAdController
        if (!ctr.state.markCompleted(true)) return
        MainThreadUtils.post(FullscreenAdCallbackTask(ctr, 5))
    }

    override fun onPrivacySheet(adView: AdView, params: PrivacySheetParams) {
        val ctr = delegate as FullscreenAdController
        MainThreadUtils.post(
            FullscreenAdPayloadTask(
                1,
                ctr,
                params
            )
        )
    }

    override fun u(first: Long, second: Long): Long = 0L

    /**
     * The URI is stored only when nativeMediaData is non-null, and the cast throws if it is not
     * NativeVideoData. prepare() runs in either case.
     */
    override fun onVideoLoaded(task: MediaTask, videoFileUri: Uri) {
        ErrorLogger.log("MediaView video is loaded")
        val nativeMediaView = delegate as NativeMediaView
        val nativeMediaData = nativeMediaView.nativeMediaData

        if (nativeMediaData != null) {
            (nativeMediaData as NativeVideoData).videoUri = videoFileUri
        }
        nativeMediaView.prepare()
    }

    /**
     * Code 4 is posted only when markReady(true) returns true; onAdViewError calls the same method
     * with false.
     */
    override fun onAdReady(adView: AdView) {
        val ctr = delegate as FullscreenAdController
        if (!ctr.state.markReady(true)) return
        MainThreadUtils.post(FullscreenAdCallbackTask(ctr, 4))
    }

    override fun isVisibleOnScreen(): Boolean {
        val call = (delegate as ViewAdObject).processCallback
        return call.processVisibilityTrackerShown()
    }

    /**
     * The timer stops first. If markCompleted(false) succeeds, code 2 is posted before code 0.
     * finished flips only once through compareAndSet, so code 0 is posted at most once.
     */
    override fun onAdFinished(adView: AdView) {
        val ctr = delegate as FullscreenAdController
        ctr.timer.stop()
        val state = ctr.state
        if (state.markCompleted(false)) {
            MainThreadUtils.post(FullscreenAdCallbackTask(ctr, 2))
        }
        val finished = state.finished.compareAndSet(false, true)
        if (finished) {
            state.notifyState(AdState.Finished)
        }
        if (!finished) return
        MainThreadUtils.post(FullscreenAdCallbackTask(ctr, 0))
    }

    override fun onCalendarEventEnded(view: MraidView?, url: String?, params: MraidOpenParams?) {
        MraidLog.log("MraidInterstitial", "ViewListener - onCalendarEvent (%s)", url)
        val listener = (delegate as MraidInterstitial).listener
        listener?.calendarEventEnded(url, params)
    }

    /**
     * Unlike onLoadFailed, the error goes to mraidInterstitial.onError rather than straight to the
     * listener.
     */
    override fun onShowFailed(error: IabError?) {
        MraidLog.log("MraidInterstitial", "ViewListener - onShowFailed (%s)", error)
        val mraidInterstitial = delegate as MraidInterstitial
        MraidInterstitial.release(mraidInterstitial)
        mraidInterstitial.loaded = false
        mraidInterstitial.failed = true
        mraidInterstitial.onError(error)
    }

    companion object {
        /**
         * Builds animation values for [view]: [AnimationMode.Fade] starts fully transparent,
         * [AnimationMode.Translate] shifts the view by its measured size depending on
         * [animationSide]; anything else keeps the view's current values.
         */
        @JvmStatic
        fun buildTranslateAnimation(
            view: View,
            animationMode: AnimationMode?,
            animationSide: AnimationSide?
        ): AdAnimationValues {
            // With Translate and a null side, the view's own values are used unchanged.
            return when (animationMode) {
                AnimationMode.Translate -> {
                    val translateValues =
                        if (animationSide != null) {
                            // Left starts one measured width to the right and Right one width to
                            // the left; for example, a 300 px view on Left gives translateX 300.
                            // An unmeasured view reports 0 and does not shift, and Top or Bottom
                            // keep the current translationX.
                            val translateX = when (animationSide) {
                                AnimationSide.Left -> view.measuredWidth.toFloat()
                                AnimationSide.Right -> -view.measuredWidth.toFloat()
                                else -> view.translationX
                            }

                            // Top starts one measured height below and Bottom one height above;
                            // Left and Right keep the current translationY.
                            val translateY = when (animationSide) {
                                AnimationSide.Top -> view.measuredHeight.toFloat()
                                AnimationSide.Bottom -> -view.measuredHeight.toFloat()
                                else -> view.translationY
                            }

                            AdAnimationValues(view.alpha, translateX, translateY)
                        } else {
                            AdAnimationValues(view)
                        }

                    translateValues
                }
                // Fade starts at alpha 0 and keeps the current translation, so only opacity
                // changes.
                AnimationMode.Fade -> {
                    AdAnimationValues(0F, view.translationX, view.translationY)
                }
                else -> AdAnimationValues(view)
            }
        }
    }
}
