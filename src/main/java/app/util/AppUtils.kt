/*
 * AppUtils gathers unrelated static helpers. They persist event batches behind a crash guard, read
 * emoji metadata from a font's tables, and clear or scale subtitle text sizes. Others write
 * Compose groups that host a factory-made view or run restartable content, build an ad presenter,
 * and close a fullscreen webview. The rest handle spans, URLs and redirects, lenient UTF-8
 * decoding, layout-node tree searches, PKCE code challenges, bitmap sizes, typed-array resources
 * and small string helpers. The methods do not call into each other except trimSubstring from
 * addSubstringEntry, isValidCodeVerifier from createCodeChallenge, and the recursive tree and
 * redirect helpers. Shared state is limited to measurementService, the static fields of
 * FullscreenWebviewActivity, and NodeLocationHolder.comparisonStrategy, which
 * collectSemanticsNodes overwrites on every call.
 */
package app.util

import android.app.Activity
import android.content.ContentProviderClient
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.drm.DrmManagerClient
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.RelativeSizeSpan
import android.util.Base64
import androidx.compose.ui.platform.c1_2
import androidx.compose.ui.platform.m0_2
import androidx.compose.ui.platform.t_2
import androidx.core.graphics.Insets
import closeables.Closeables
import com.facebook.FacebookException
import com.google.android.gms.measurement.internal.zzae
import com.moloco.sdk.internal.publisher.i1_2
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdShowListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.fullscreen.FullscreenWebviewActivity
import common.Helpers
import concurrent.ExecutorUtils
import content.ColorResources
import crashshield.CrashShieldHandler
import dedup.ClickDeduper
import effects.SaveableRegistration
import enums.EntriesList
import eventstore.EventCollection
import flatbuffer.MetadataList
import foundation.ContentRestarter
import geometry.CornerRadius
import geometry.RoundRect
import lambdas.ModifierFactoryLambda
import layout.InsetsValues
import modifier.Modifier
import modifier.ModifierCompanion
import modifiers.ModifierHelpers
import nestedscroll.NestedScrollDispatcher
import node.LayoutNode
import node.ModifierNode
import node.NodeCoordinator
import node.Ref
import node.UiApplier
import parsing.TextToken
import resources.ResourceHelpers
import runtime.Composer
import runtime.ComposerConstants
import runtime.ComposerImpl
import runtime.RuntimeHelpers
import saveable.SaveableRegistryLocals
import saveable.SaveableStateRegistry
import semantics.ComparisonStrategy
import semantics.NodeLocationHolder
import semantics.SemanticsWrapper
import stdlib.ExceptionUtils
import stdlib.LazyValue
import viewinterop.AndroidViewRestarter
import viewinterop.NoOpScrollConnection
import viewinterop.ViewHolderFactory
import viewinterop.ViewLambdas
import viewinterop.ViewUpdater
import widget.TintedAttributes
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.security.MessageDigest
import java.util.concurrent.ExecutorService
import kotlin.text.Charsets
import kotlin.text.Regex

object AppUtils {
    /**
     * Public, mutable and nullable; nothing in this object assigns or reads it, so it stays null
     * until code outside sets it.
     */
    @JvmField
    var measurementService: zzae? = null


    /**
     * Merges a whole collection into the stored summary: read the store, add each key's events,
     * then save the merged result. Synchronized so concurrent calls do not interleave these three
     * steps. When the crash shield has flagged this class, the call does nothing at all.
     */
    @JvmStatic
    @kotlin.jvm.Synchronized
    fun persistEvents(eventsToPersist: EventCollection) {
        if (CrashShieldHandler.isObjectCrashing(AppUtils::class.java)) {
            return
        }
        try {
            val summary = Helpers.readAndClearStore()
            for (key in eventsToPersist.keySet()) {
                // A key whose value is missing throws here. The catch below passes it to the crash
                // shield, so saveEventsToDisk is skipped for the whole batch, not just that key.
                val events = eventsToPersist.get(key)
                    ?: throw IllegalStateException("Required value was null.")
                summary.a(key, events.c())
            }
            Helpers.saveEventsToDisk(summary)
        } catch (th: Throwable) {
            // Errors are reported, never rethrown, so callers cannot tell whether the save
            // happened.
            CrashShieldHandler.handleThrowable(AppUtils::class.java, th)
        }
    }


    // Reads the emoji metadata from the font's 'meta' table.
    @JvmStatic
    @Throws(IOException::class)
    fun readMetadata(buffer: MappedByteBuffer): MetadataList {
        // The duplicate shares content but has its own position and byte order. The caller's
        // buffer keeps its position and order even though this method switches to little-endian
        // later.
        val dup: ByteBuffer = buffer.duplicate()
        dup.order(ByteOrder.BIG_ENDIAN)
        // Skips the 4-byte sfnt version of the OpenType header so the next read is the table
        // count.
        dup.position(dup.position() + 4)
        val numEntries = dup.getShort().toInt() and 0xffff // unsigned short (2 bytes)
        // A count above 100 is treated as a malformed font, which also bounds the table-record
        // scan below.
        if (numEntries > 100) {
            throw IOException("Cannot read metadata.")
        }
        // Skips searchRange, entrySelector and rangeShift, leaving the position at the first
        // 16-byte table record.
        dup.position(dup.position() + 6)
        // Stays -1 when no record has the meta tag; the loop stops at the first match.
        var tagOffset: Long = -1

        var index = 0
        while (index < numEntries) {
            val tag: Int = dup.getInt()
            // Each record is tag, checksum, offset and length. Only the tag and offset are kept;
            // the checksum and length are skipped.
            dup.position(dup.position() + 4)
            val offset: Long = dup.getInt().toLong() and 0xffffffffL // uint (4 bytes)
            dup.position(dup.position() + 4)
            if (1835365473 == tag) { // 'meta'
                tagOffset = offset
                break
            }
            index++
        }
        if (tagOffset != -1L) {
            // The net effect sets the position to tagOffset. For example, at position 60 with
            // tagOffset 300, 60 + 240 gives 300. The offset is taken from the start of the buffer.
            dup.position(dup.position() + (tagOffset - dup.position()).toInt()) // skip to offset

            dup.position(dup.position() + 12) // skip to the data map count (at byte 12)
            val mapCount: Long = dup.getInt().toLong() and 0xffffffffL // uint (4 bytes)
            // Each data map record is three uint32 values: tag, data offset and data length. The
            // length is read and discarded on the next lines.
            for (i in 0 until mapCount) {
                val tag: Int = dup.getInt()
                val pos: Long = dup.getInt().toLong() and 0xffffffffL // uint (4 bytes)
                dup.getInt()
                if (1164798569 == tag || 1701669481 == tag) { // 'Emji' or 'emji'
                    // Data map offsets are relative to the start of the meta table, so the table's
                    // own offset is added.
                    dup.position((pos + tagOffset).toInt()) // skip to data offset
                    val metadata = MetadataList()
                    // The emoji payload is a FlatBuffer, which is little-endian, unlike the
                    // big-endian font tables read so far.
                    dup.order(ByteOrder.LITTLE_ENDIAN)
                    val dataOffset = dup.getInt(dup.position())
                    // The uint32 at the payload start is the root table's offset from that point.
                    // For example, at 1000 holding 12, the root table sits at 1012.
                    val dataLength = dataOffset + dup.position()
                    metadata.buffer = dup
                    metadata.position = dataLength

                    // The table stores a signed offset back to its vtable. With the table at 1012
                    // holding 8, the vtable starts at 1004, and its first short is the vtable
                    // size.
                    val start = metadata.position - dup.getInt(metadata.position)
                    metadata.vtableStart = start

                    metadata.vtableSize = (metadata.buffer as ByteBuffer).getShort(metadata.vtableStart)
                    return metadata
                }
            }
        }
        // Reached both when the font has no meta table and when the meta table has no Emji or emji
        // map.
        throw IOException("Cannot read metadata.")
    }

    // Clears any text size on the cue builder, including size spans in its text.
    @JvmStatic
    fun removeTextSize(builder: io.bidmachine.media3.common.text.a_2) {
        // Sets both size fields to the sentinel values that mean unset; scaleFontSize returns this
        // float sentinel unchanged.
        builder.k = -3.4028235E38f
        builder.j = Integer.MIN_VALUE
        val text = builder.a
        if (text is Spanned) {
            // A Spanned that cannot be edited is replaced by a SpannableString copy, so the
            // builder's text object changes identity here.
            if (text !is Spannable) {
                builder.a = SpannableString.valueOf(text)
            }
            val spannable: Spannable = builder.a as Spannable
            val length: Int = spannable.length

            // Asking for Any returns every span. Only absolute and relative size spans are
            // removed, and all other styling stays.
            for (next in spannable.getSpans(0, length, Any::class.java)) {
                if (next is AbsoluteSizeSpan || next is RelativeSizeSpan) {
                    spannable.removeSpan(next)
                }
            }
        }
    }

    /**
     * Turns a cue size into pixels by unit. Unit 0 multiplies by paddedHeight, unit 1 by
     * fullHeight, unit 2 returns size as is, and any other unit gives the unset sentinel. For
     * example, unit 0 with paddedHeight 400 and size 0.05 gives 20.0. An unset size stays unset
     * whatever the unit.
     */
    @JvmStatic
    fun scaleFontSize(unitFlags: Int, fullHeight: Int, paddedHeight: Int, size: Float): Float {
        if (size == -3.4028235E38f) {
            return -3.4028235E38f
        }
        if (unitFlags != 0) {
            return if (unitFlags != 1) {
                if (unitFlags != 2) -3.4028235E38f else size
            } else fullHeight.toFloat() * size
        }
        return paddedHeight.toFloat() * size
    }

    @JvmStatic
    fun trimSubstring(start: Int, end: Int, str: String): String {
        // end is exclusive, and bad indices throw. For example, trimSubstring(2, 8, "ab  cd  ef")
        // takes "  cd  " and returns "cd".
        val substring = str.substring(start, end)
        return substring.trim().toString()
    }

    @JvmStatic
    fun Insets.PaddingValues(): InsetsValues {
        // Copies the four edges in left, top, right, bottom order.
        return InsetsValues(left, top, right, bottom)
    }

    /**
     * Emits a layout node hosting a view built by factory, following the composer's group
     * protocol. It opens a restart group, works out which parameters changed, and then either
     * skips or rebuilds the node. At the end it records a restarter carrying the original
     * arguments.
     */
    @JvmStatic
    fun composeFactoryView(
        factory: Function1<*, *>,
        modifier: Modifier?,
        update: Function1<*, *>?,
        composer: Composer?,
        changed: Int,
        defaults: Int,
    ) {
        val composerImpl: ComposerImpl = composer as ComposerImpl
        composerImpl.startRestartGroup(-1783766393)
        // When the caller passed no state for factory, the composer is asked whether it changed: 4
        // means changed and 2 means unchanged.
        var dirty = if (changed and 0xe == 0) {
            changed or (if (composerImpl.changed(factory)) 4 else 2)
        } else {
            changed
        }
        val modifierDefaulted = defaults and 2
        var currentModifier = modifier
        if (modifierDefaulted != 0) {
            // A defaulted modifier is marked in its own bit group without consulting the composer,
            // since the default is always the same companion.
            dirty = dirty or 0x30
        } else if (changed and 0x70 == 0) {
            dirty = dirty or (if (composerImpl.changed(modifier)) 32 else 16)
        }
        val currentUpdate: Function1<*, *>?
        if ((dirty or 0x180) and 0x2db == 146 && composerImpl.isSkipping()) {
            // Nothing changed: skip this group
            composerImpl.skipToGroupEnd()
            // On a skip the previous node stays in place, and the given update is kept only for
            // the restarter.
            currentUpdate = update
        } else {
            val companion = ModifierCompanion.INSTANCE
            if (modifierDefaulted != 0) {
                // A defaulted modifier becomes the empty companion Modifier.
                currentModifier = companion
            }
            val noOpUpdate = ViewLambdas.noOpUpdate
            val context = composerImpl.consume(m0_2.b) as Context
            composerImpl.startReplaceableGroup(-492369756)
            // rememberedValue returns the empty marker on first composition. Storing a new object
            // there keeps the same connection on every recomposition, and each remember sits in
            // its own replaceable group so the slot positions stay stable.
            var connectionSlot = composerImpl.rememberedValue()
            val empty = ComposerConstants.empty
            if (connectionSlot === empty) {
                connectionSlot = NoOpScrollConnection()
                composerImpl.updateRememberedValue(connectionSlot)
            }
            composerImpl.end(false)
            val connection = connectionSlot as NoOpScrollConnection
            composerImpl.startReplaceableGroup(-492369756)
            var dispatcherSlot = composerImpl.rememberedValue()
            if (dispatcherSlot === empty) {
                dispatcherSlot = NestedScrollDispatcher()
                composerImpl.updateRememberedValue(dispatcherSlot)
            }
            composerImpl.end(false)
            val dispatcher = dispatcherSlot as NestedScrollDispatcher
            // The caller's modifier is chained with a composed modifier that captures the
            // remembered dispatcher and connection, then wrapped in semantics. materialize
            // resolves the composed parts against this composer.
            val materializedModifier = ModifierHelpers.materialize(
                composerImpl,
                ResourceHelpers.semantics(
                    currentModifier!!.then(
                        ModifierHelpers.composed(companion, ModifierFactoryLambda(3, dispatcher, connection)),
                    ),
                    true,
                    ViewLambdas.semanticsBlock,
                ),
            )
            val density = composerImpl.consume(c1_2.e)
            val layoutDirection = composerImpl.consume(c1_2.k)
            val compositionContext = RuntimeHelpers.rememberCompositionContext(composerImpl)
            val registry = composerImpl.consume(SaveableRegistryLocals.localRegistry) as SaveableStateRegistry?
            val stateKey = composerImpl.compoundKeyHash.toString()
            composerImpl.startReplaceableGroup(-492369756)
            var refSlot = composerImpl.rememberedValue()
            if (refSlot === empty) {
                // One remembered Ref is shared by the view factory and every updater, so they all
                // address the same holder across recompositions.
                refSlot = Ref()
                composerImpl.updateRememberedValue(refSlot)
            }
            composerImpl.end(false)
            val holderRef = refSlot as Ref
            val lifecycleOwner = composerImpl.consume(m0_2.d)
            val savedStateRegistryOwner = composerImpl.consume(m0_2.e)
            val viewFactory = ViewHolderFactory(context, compositionContext, dispatcher, factory, registry, stateKey, holderRef)
            composerImpl.startReplaceableGroup(1886828752)
            // The node can only be inserted under a UiApplier. Otherwise invalidApplier is called
            // and the throw ends the method before any node is started.
            if (composerImpl.applier !is UiApplier) {
                RuntimeHelpers.invalidApplier()
                throw NullPointerException()
            }
            composerImpl.startNode()
            // The node is created through the factory only while inserting; on later compositions
            // the existing node is reused.
            if (composerImpl.inserting) {
                composerImpl.createNode(t_2(viewFactory, 10))
            } else {
                composerImpl.useNode()
            }
            // Six values are pushed to the node, each paired with a ViewUpdater on holderRef and
            // told apart by indices 0 to 5.
            RuntimeHelpers.set(composerImpl, materializedModifier, ViewUpdater(holderRef, 0))
            RuntimeHelpers.set(composerImpl, density, ViewUpdater(holderRef, 1))
            RuntimeHelpers.set(composerImpl, lifecycleOwner, ViewUpdater(holderRef, 2))
            RuntimeHelpers.set(composerImpl, savedStateRegistryOwner, ViewUpdater(holderRef, 3))
            RuntimeHelpers.set(composerImpl, if (defaults and 4 != 0) noOpUpdate else update, ViewUpdater(holderRef, 4))
            RuntimeHelpers.set(composerImpl, layoutDirection, ViewUpdater(holderRef, 5))
            // end(true) closes the node and end(false) closes the replaceable group opened before
            // it; the order must mirror the opening calls.
            composerImpl.end(true)
            composerImpl.end(false)
            // The disposable registration with the saved-state registry is made only when a
            // registry is present, and it is keyed by registry and stateKey.
            if (registry != null) {
                RuntimeHelpers.disposableEffect(
                    registry,
                    stateKey,
                    SaveableRegistration(registry, stateKey, holderRef, 2),
                    composerImpl,
                )
            }
            currentUpdate = if (defaults and 4 != 0) noOpUpdate else update
        }
        // Without a restart scope there is nothing to record. Otherwise the restarter reruns this
        // method with the original changed and defaults values.
        val scope = composerImpl.endRestartGroup() ?: return
        scope.block = AndroidViewRestarter(factory, currentModifier, currentUpdate, changed, defaults, 0)
    }

    @JvmStatic
    fun packToLong(value: Int): Long {
        // Places value in the upper 32 bits and leaves the lower 32 zero. For example, 3 gives
        // 0x0000000300000000 and -1 gives 0xFFFFFFFF00000000, because the sign bits shift out.
        return 0L or (value.toLong() shl 32)
    }

    @JvmStatic
    fun composeContent(
        content: (Composer, Int) -> Unit,
        composer: Composer?,
        changed: Int,
    ) {
        val composerImpl: ComposerImpl = composer as ComposerImpl
        composerImpl.startRestartGroup(-1322912246)
        var i10: Int
        // Bits 1 to 3 describe content: when the caller left them unset, the composer reports 4 if
        // content changed and 2 if not.
        i10 = if (changed and 14 == 0) {
            (if (composerImpl.changed(content)) 4 else 2) or changed
        } else {
            changed
        }

        // Skips only when content is reported unchanged and the composer allows skipping;
        // otherwise content runs with just its own change bits.
        if (i10 and 11 == 2 && composerImpl.isSkipping()) {
            composerImpl.skipToGroupEnd()
        } else {
            content.invoke(composerImpl, i10 and 14)
        }
        val scope = composerImpl.endRestartGroup() ?: return
        // The restarter keeps the caller's original changed value, not the computed one.
        scope.block = ContentRestarter(content, changed, 1)
    }

    @JvmStatic
    fun createAdPresenter(
        adShowListener: AdShowListener?,
        appLifecycleTrackerService: com.moloco.sdk.internal.services.q_2,
        customUserEventBuilderService: com.moloco.sdk.internal.services.events.c_2,
        provideSdkEvents: Function0<*>,
        provideBUrlData: Function0<*>,
        adType: AdFormatType,
        metricsRecorder: com.moloco.sdk.acm.recorder.b_2,
    ): i1_2 {
        // Both trackers come from lazily held values and are cast. A value of another type throws
        // ClassCastException before the presenter is built.
        val sdkEventUrlTracker = com.moloco.sdk.internal.h0.a.value as com.moloco.sdk.internal.g0_2
        val bUrlTracker = com.moloco.sdk.internal.o_2.a.value as com.moloco.sdk.internal.n_2
        // The click deduper gets the same metricsRecorder as the presenter.
        return i1_2(
            adShowListener,
            appLifecycleTrackerService,
            customUserEventBuilderService,
            provideSdkEvents,
            provideBUrlData,
            sdkEventUrlTracker,
            bUrlTracker,
            adType,
            metricsRecorder,
            ClickDeduper(metricsRecorder)
        )
    }

    @JvmStatic
    fun closeFullscreenWebview() {
        FullscreenWebviewActivity.q.clear()

        FullscreenWebviewActivity.s?.compareAndSet(null, java.lang.Boolean.FALSE)
        FullscreenWebviewActivity.s = null

        // The held activity is finished only when it is neither finishing nor destroyed, which
        // avoids a second finish. r is cleared only after it has been read.
        val activity: Activity? = FullscreenWebviewActivity.r.get() as FullscreenWebviewActivity?
        activity?.also {
            if (!it.isFinishing && !it.isDestroyed) {
                it.finish()
            }
        }
        FullscreenWebviewActivity.r.clear()
    }

    @JvmStatic
    fun replaceSpan(
        sb: SpannableStringBuilder,
        span: Any,
        start: Int,
        end: Int,
    ) {
        // Looks up spans of the new span's class in the range. Only those with exactly the same
        // start, end and flags are removed, so calling twice with a same-class span leaves one
        // span rather than two.
        for (next in sb.getSpans(start, end, span::class.java)) {
            if (sb.getSpanStart(next) == start &&
                sb.getSpanEnd(next) == end &&
                sb.getSpanFlags(next) == 33
            ) {
                sb.removeSpan(next)
            }
        }
        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, the same flag value the removal check compares
        // against.
        sb.setSpan(span, start, end, 33)
    }

    // Appends every entry of the map as a query parameter of the URL.
    @JvmStatic
    fun appendQueryParameters(
        url: String,
        queryParameters: HashMap<String, String>,
    ): String {
        // An empty map returns the string untouched, without parsing or normalizing it.
        if (queryParameters.isEmpty()) {
            return url
        }
        // The existing query is kept and each entry is appended encoded. For example, "a?b=1" with
        // c mapped to "d e" gives "a?b=1&c=d%20e". HashMap iteration order decides the parameter
        // order.
        with(Uri.parse(url).buildUpon()) {
            for ((key, value) in queryParameters) {
                appendQueryParameter(key, value)
            }
            return build().toString()
        }
    }


    /**
     * A null target does nothing.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun closeResource(target: AutoCloseable?, cause: Throwable?) {
        if (target != null) {
            // Without a pending cause, closing happens directly and any close failure propagates
            // to the caller.
            if (cause == null) {
                when (target) {
                    is AutoCloseable -> target.close()
                    is ExecutorService -> ExecutorUtils.shutdownAndAwait(target)
                    is TypedArray -> target.recycle()
                    is MediaMetadataRetriever -> target.release()
                    is MediaDrm -> target.release()
                    is DrmManagerClient -> target.release()
                    is ContentProviderClient -> target.release()
                    else -> throw IllegalArgumentException()
                }
            } else {
                // With a pending cause, a close failure is attached to it as suppressed, so the
                // original throwable stays the primary error.
                try {
                    Closeables.close(target)
                } catch (closeException: Throwable) {
                    ExceptionUtils.addSuppressed(cause, closeException)
                }
            }
        }
    }

    // Decodes UTF-8, writing U+FFFD for malformed sequences.
    @JvmStatic
    fun ByteArray.decodeModifiedUtf8(
        beginIndex: Int,
        endIndex: Int
    ): String {
        // Range is [beginIndex, endIndex); invalid bounds throw before any decoding.
        if (beginIndex < 0 || endIndex > size || beginIndex > endIndex) {
            throw java.lang.IndexOutOfBoundsException(
                "size=$size beginIndex=$beginIndex endIndex=$endIndex"
            )
        }
        var i = beginIndex
        // One char per input byte is enough: every sequence yields at most as many chars as it has
        // bytes, since 4 bytes give a surrogate pair. The result is cut to index at the end.
        val chars = CharArray(endIndex - i)
        var index = 0
        while (i < endIndex) {
            val byteA = this[i].toInt()
            if (byteA >= 0) {
                // 0xxxxxxx, followed by any further ASCII bytes
                chars[index++] = byteA.toChar()
                i++
                while (i < endIndex && this[i] >= 0) {
                    chars[index++] = this[i++].toInt().toChar()
                }
            } else if (byteA shr 5 == -2) {
                // 110xxxxx   10xxxxxx
                if (endIndex <= i + 1) {
                    chars[index++] = '\ufffd'
                    i += 1
                } else {
                    val byteB = this[i + 1].toInt()
                    if (byteB and 0xc0 == 0x80) {
                        // The xor strips the marker bits of both bytes. For C3 A9, (-61 shl 6) xor
                        // -87 gives 0xF69, and xor 0xF80 gives 0xE9, which is é. Results below
                        // 0x80 are overlong forms and become U+FFFD.
                        val codePoint = (byteA shl 6) xor (byteB xor 0xf80)
                        chars[index++] = if (codePoint < 0x80) '\ufffd' else codePoint.toChar()
                        i += 2
                    } else {
                        chars[index++] = '\ufffd'
                        i += 1
                    }
                }
            } else if (byteA shr 4 == -2) {
                // 1110xxxx  10xxxxxx  10xxxxxx
                if (endIndex <= i + 2) {
                    chars[index++] = '\ufffd'
                    // A truncated sequence yields one U+FFFD. It also consumes a valid
                    // continuation byte that is present, so the same sequence does not produce two
                    // replacements.
                    i += if (endIndex <= i + 1 || this[i + 1].toInt() and 0xc0 != 0x80) 1 else 2
                } else {
                    val byteB = this[i + 1].toInt()
                    if (byteB and 0xc0 != 0x80) {
                        chars[index++] = '\ufffd'
                        i += 1
                    } else {
                        val byteC = this[i + 2].toInt()
                        if (byteC and 0xc0 == 0x80) {
                            val codePoint = (byteA shl 12) xor (byteC xor 0xfffe1f80.toInt() xor (byteB shl 6))
                            // Values below 0x800 are overlong, and values in 0xD800 to 0xDFFF are
                            // surrogates; both become U+FFFD.
                            chars[index++] = if (codePoint < 0x800) {
                                '\ufffd'
                            } else if (codePoint in 0xd800 until 0xe000) {
                                '\ufffd'
                            } else {
                                codePoint.toChar()
                            }
                            i += 3
                        } else {
                            chars[index++] = '\ufffd'
                            // When only the third byte is bad, the first two are consumed and the
                            // bad byte is decoded afresh on the next pass.
                            i += 2
                        }
                    }
                }
            } else if (byteA shr 3 == -2) {
                // 11110xxx  10xxxxxx  10xxxxxx  10xxxxxx
                if (endIndex <= i + 3) {
                    chars[index++] = '\ufffd'
                    // Consumes the lead byte plus every valid continuation byte present before the
                    // end, as 1, 2 or 3 bytes.
                    i += if (endIndex <= i + 1 || this[i + 1].toInt() and 0xc0 != 0x80) {
                        1
                    } else if (endIndex <= i + 2 || this[i + 2].toInt() and 0xc0 != 0x80) {
                        2
                    } else {
                        3
                    }
                } else {
                    val byteB = this[i + 1].toInt()
                    if (byteB and 0xc0 != 0x80) {
                        chars[index++] = '\ufffd'
                        i += 1
                    } else {
                        val byteC = this[i + 2].toInt()
                        if (byteC and 0xc0 != 0x80) {
                            chars[index++] = '\ufffd'
                            i += 2
                        } else {
                            val byteD = this[i + 3].toInt()
                            if (byteD and 0xc0 == 0x80) {
                                val codePoint =
                                    (byteA shl 18) xor (byteD xor 0x381f80 xor (byteC shl 6) xor (byteB shl 12))
                                // Values above U+10FFFF, surrogate values and overlong values
                                // below 0x10000 all become a single U+FFFD.
                                if (codePoint > 0x10ffff) {
                                    chars[index++] = '\ufffd'
                                } else if (codePoint in 0xd800 until 0xe000) {
                                    chars[index++] = '\ufffd'
                                } else if (codePoint >= 0x10000) {
                                    if (codePoint != 0xfffd) {
                                        // surrogate pair
                                        chars[index++] = ((codePoint ushr 10) + 0xd7c0).toChar()
                                        // For U+1F600, (cp ushr 10) + 0xD7C0 gives 0xD83D and (cp
                                        // and 0x3FF) + 0xDC00 gives 0xDE00, the UTF-16 pair.
                                        chars[index++] = ((codePoint and 0x3ff) + 0xdc00).toChar()
                                    } else {
                                        chars[index++] = '\ufffd'
                                    }
                                } else {
                                    chars[index++] = '\ufffd'
                                }
                                i += 4
                            } else {
                                chars[index++] = '\ufffd'
                                i += 3
                            }
                        }
                    }
                }
            } else {
                // 10xxxxxx, 11111xxx
                chars[index++] = '\ufffd'
                // A stray continuation byte or a lead byte of 11111xxx becomes one U+FFFD and
                // consumes one byte.
                i++
            }
        }
        return chars.concatToString(0, index)
    }

    @JvmStatic
    fun <T : Enum<T>> enumEntries(entries: Array<T>): EntriesList<T> {
        // Wraps the array as it is in an EntriesList.
        return EntriesList(entries)
    }

    @JvmStatic
    @JvmOverloads
    fun resolveFinalUrl(urlString: String, redirects: Int = 0): String {
        // A redirect cycle is followed no further than 20 hops.
        if (redirects >= 20) return urlString
        var connection: HttpURLConnection? = null
        try {
            val originalUrl = URL(urlString)

            // 根据 URL 协议创建连接
            connection = originalUrl.openConnection() as HttpURLConnection
            // Automatic redirects are off so this method can read each Location header itself. The
            // 500 ms limits bound the time spent on each hop.
            connection.instanceFollowRedirects = false
            connection.connectTimeout = 500
            connection.readTimeout = 500

            val responseCode = connection.responseCode
            when (responseCode) {
                HttpURLConnection.HTTP_MOVED_PERM,
                HttpURLConnection.HTTP_MOVED_TEMP,
                HttpURLConnection.HTTP_SEE_OTHER,
                HttpURLConnection.HTTP_USE_PROXY,
                307, // HTTP_TEMP_REDIRECT
                308 ->
                    { // HTTP_PERM_REDIRECT

                        val redirectLocation = connection.getHeaderField("Location")
                        if (redirectLocation.isNullOrEmpty()) {
                            // 如果没有找到 `Location`，返回当前 URL
                            return originalUrl.toString()
                        }
                        // 如果 Location 已经是完整的 URL，递归处理
                        if (io.bidmachine.util.k_2.r(redirectLocation)) {
                            com.facebook.appevents.k_2.q(connection)
                            return resolveFinalUrl(redirectLocation, redirects + 1)
                        }

                        // 如果 Location 是相对路径，转换为绝对路径，再递归处理
                        if (URI(redirectLocation).scheme == null) {
                            val base = try {
                                URL(originalUrl, redirectLocation).toString()
                            } catch (e: Exception) {
                                return redirectLocation // 返回重定向的 URL，而不是原始 URL
                            }
                            // A resolved URL that is blank after trimming is not followed; the raw
                            // Location value is returned instead.
                            if (base.trim { it <= ' ' }.isEmpty()) {
                                return redirectLocation
                            }
                            com.facebook.appevents.k_2.q(connection)
                            return resolveFinalUrl(base, redirects + 1)
                        }
                        return redirectLocation
                    }
                else -> {
                    return originalUrl.toString()
                }
            }
        } catch (exception: Throwable) {
            // 如果发生异常，返回原始 URL
            return urlString
        } finally {
            // Runs on every exit path, including when the connection was never opened and is still
            // null.
            com.facebook.appevents.k_2.q(connection)
        }
    }

    @JvmStatic
    fun LayoutNode.findNode(predicate: (LayoutNode) -> Boolean): LayoutNode? {
        // Depth-first pre-order search: the node is tested before its children, and the first
        // match wins. Returns null when nothing matches.
        if (predicate(this)) return this
        val children = children()
        val count = children.vector.size
        for (i in 0 until count) {
            val found = (children.get(i) as LayoutNode).findNode(predicate)
            if (found != null) return found
        }
        return null
    }

    // Collects the semantics of the attached descendants, ordered by their location;
    // descendants without their own semantics are searched recursively.
    @JvmStatic
    fun LayoutNode.collectSemanticsNodes(list: ArrayList<SemanticsWrapper>) {
        // Detached nodes contribute nothing, and detached children are skipped.
        if (isAttached()) {
            val holders = ArrayList<NodeLocationHolder>()
            val children = children()
            val count = children.vector.size
            for (i in 0 until count) {
                val child = children.get(i) as LayoutNode
                if (child.isAttached()) {
                    holders.add(NodeLocationHolder(this, child))
                }
            }
            // Sorts with the stripe strategy first. If that comparison makes the sort throw
            // IllegalArgumentException, it falls back to plain location order. The static strategy
            // stays set to whichever was used last.
            val sorted: MutableList<NodeLocationHolder> = try {
                NodeLocationHolder.comparisonStrategy = ComparisonStrategy.Stripe
                val stripeSorted = holders.toMutableList()
                stripeSorted.sort()
                stripeSorted
            } catch (e: IllegalArgumentException) {
                NodeLocationHolder.comparisonStrategy = ComparisonStrategy.Location
                val locationSorted = holders.toMutableList()
                locationSorted.sort()
                locationSorted
            }
            val evaluated = ArrayList<LayoutNode>(sorted.size)
            for (i in 0 until sorted.size) {
                evaluated.add(sorted[i].node)
            }

            for (i in 0 until evaluated.size) {
                val child = evaluated[i]
                // A child with its own semantics is added and its subtree is not searched; only
                // children without semantics are recursed into.
                val semantics = Helpers.findSemanticsWrapper(child)
                if (semantics != null) {
                    list.add(semantics)
                } else {
                    child.collectSemanticsNodes(list)
                }
            }
        }
    }

    @JvmStatic
    fun LayoutNode.resolveNodeLayout(): NodeCoordinator? {
        // The outer node is preferred, then the semantics wrapper. When neither exists or has no
        // coordinator, the inner coordinator is returned.
        var coords: ModifierNode? = Helpers.findOuterNode(this)
        if (coords == null) {
            coords = Helpers.findSemanticsWrapper(this)
        }
        return coords?.coordinator ?: innerCoordinator
    }

    @JvmStatic
    fun createCodeChallenge(codeVerifier: String): String {
        if (!isValidCodeVerifier(codeVerifier)) {
            throw FacebookException("Invalid Code Verifier.")
        }

        // SHA-256 of the UTF-8 verifier in URL-safe Base64 without padding or line breaks. The
        // 32-byte digest always encodes to 43 characters. Digest or encoding errors are rethrown
        // wrapped in the same exception type as an invalid verifier.
        return try {
            val bytes = codeVerifier.toByteArray(Charsets.UTF_8)
            val messageDigest = MessageDigest.getInstance("SHA-256")
            messageDigest.update(bytes, 0, bytes.size)
            val digestBytes = messageDigest.digest()
            Base64.encodeToString(digestBytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        } catch (ex: Exception) {
            throw FacebookException(ex)
        }
    }

    @JvmStatic
    fun getBitmapByteSize(bitmap: Bitmap): Int =
        if (bitmap.isRecycled) {
            // A recycled bitmap has no meaningful size, so this fails with its dimensions and
            // config in the message.
            throw IllegalStateException(
                "Cannot obtain size for recycled bitmap: " +
                    bitmap +
                    " [" +
                    bitmap.width +
                    " x " +
                    bitmap.height +
                    "] + " +
                    bitmap.config,
            )
        } else {
            try {
                bitmap.allocationByteCount
            } catch (e: Exception) {
                // Estimate from the dimensions and the bytes per pixel of the config.
                val config = bitmap.config
                // Falls back to width times height times bytes per pixel. For example, a 100 by 50
                // RGB_565 bitmap gives 10000. RGBA_F16 is checked only on API 26 and above, where
                // that config exists; other configs count 4 bytes.
                bitmap.width *
                    bitmap.height *
                    when {
                        config == Bitmap.Config.ALPHA_8 -> 1
                        config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444 -> 2
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config == Bitmap.Config.RGBA_F16 -> 8
                        else -> 4
                    }
            }
        }

    @JvmStatic
    fun getColorStateList(
        context: Context,
        ta: TypedArray,
        index: Int,
    ): ColorStateList? {
        if (ta.hasValue(index)) {
            // A resource id of 0 means the attribute holds a direct value rather than a reference.
            val resourceId = ta.getResourceId(index, 0)
            if (resourceId != 0) {
                // A referenced color list is loaded through ColorResources with the given context.
                // When that returns null, the plain TypedArray lookup below is used.
                ColorResources.getColorStateList(context, resourceId)?.let {
                    return it
                }
            }
        }

        return ta.getColorStateList(index)
    }

    @JvmStatic
    fun getColorStateListFromWrapper(
        context: Context,
        tintTypedArray: TintedAttributes,
        index: Int,
    ): ColorStateList? {
        // Only the resource check reads the raw TypedArray; the fallback goes through the
        // wrapper's own getColorStateList.
        val ta: TypedArray = tintTypedArray.typedArray as TypedArray

        if (ta.hasValue(index)) {
            val resourceId = ta.getResourceId(index, 0)
            if (resourceId != 0) {
                ColorResources.getColorStateList(context, resourceId)?.let {
                    return it
                }
            }
        }

        return tintTypedArray.getColorStateList(index)
    }

    @JvmStatic
    fun getDrawableOrResource(
        context: Context,
        ta: TypedArray,
        index: Int,
    ): Drawable? {
        if (ta.hasValue(index)) {
            val resourceId = ta.getResourceId(index, 0)
            if (resourceId != 0) {
                // Same order as the color helpers: a referenced drawable is loaded with the
                // context first, and the TypedArray value is the fallback.
                ResourceHelpers.getDrawable(context, resourceId)?.let {
                    return it
                }
            }
        }

        return ta.getDrawable(index)
    }

    @JvmStatic
    fun createTriggerName(
        tableName: String,
        triggerType: String,
    ): String {
        // Backticks quote the whole name as one SQLite identifier. For example, table users with
        // type INSERT gives `room_table_modification_trigger_users_INSERT`.
        return "`room_table_modification_trigger_$tableName" + "_$triggerType`"
    }

    @JvmStatic
    fun Context.isLargeFontScale(): Boolean {
        val configuration = this.resources.configuration
        // The bound is inclusive, so a font scale of exactly 1.3 counts as large.
        return configuration.fontScale >= 1.3f
    }

    @JvmStatic
    fun RoundRect.isUniformCornerRadius(): Boolean {
        val topStart = topLeftCornerRadius
        val bottomStart = bottomLeftCornerRadius
        val bottomEnd = bottomRightCornerRadius
        val topEnd = topRightCornerRadius

        // Every x and y radius must equal the top-left x exactly, using float equality. It is true
        // only when all corners share one circular radius.
        return CornerRadius.getX(topStart) == CornerRadius.getY(topStart) &&
            CornerRadius.getX(topStart) == CornerRadius.getX(topEnd) &&
            CornerRadius.getX(topStart) == CornerRadius.getY(topEnd) &&
            CornerRadius.getX(topStart) == CornerRadius.getX(bottomEnd) &&
            CornerRadius.getX(topStart) == CornerRadius.getY(bottomEnd) &&
            CornerRadius.getX(topStart) == CornerRadius.getX(bottomStart) &&
            CornerRadius.getX(topStart) == CornerRadius.getY(bottomStart)
    }

    // Checks that the code verifier has 43 to 128 characters from the unreserved set.
    @JvmStatic
    fun isValidCodeVerifier(codeVerifier: String?): Boolean {
        if (codeVerifier.isNullOrEmpty()) {
            return false
        }
        return if (codeVerifier.length < 43 || codeVerifier.length > 128) {
            false
        } else {
            // The regex must match the whole string, so a 43-character verifier containing a
            // single plus sign is rejected.
            codeVerifier.matches(Regex("^[-._~A-Za-z0-9]+$"))
        }
    }

    @JvmStatic
    fun interleaveStrings(
        first: String,
        second: String,
    ): String {
        // first must be as long as second or one character longer; otherwise
        // IllegalArgumentException is thrown.
        require(first.length - second.length in 0..1) {
            "Invalid input received"
        }
        // Alternates characters starting with first. For example, "ace" and "bd" give "abcde".
        return buildString(first.length + second.length) {
            first.forEachIndexed { index, charA ->
                append(charA)
                if (second.length > index) {
                    append(second[index])
                }
            }
        }
    }

    @JvmStatic
    fun LazyValue.addSubstringEntry(
        source: String,
        beginIndex: Int,
        endIndex: Int,
        type: String,
    ) {
        val clean = AppUtils.trimSubstring(beginIndex, endIndex, source)
        // Substrings that are empty after trimming add no token.
        if (clean.isEmpty()) return
        @Suppress("UNCHECKED_CAST")
        val list = getValue() as ArrayList<TextToken>
        list.add(TextToken(clean, type))
    }

    /**
     * Same crash-guarded read, merge and save as persistEvents, but for a single key and its
     * events. It is synchronized so that concurrent saves do not overwrite each other's merge.
     */
    @JvmStatic
    @kotlin.jvm.Synchronized
    fun saveAppEvent(
        accessTokenAppIdPair: com.facebook.appevents.b_2,
        appEvents: com.facebook.appevents.r_2,
    ) {
        if (CrashShieldHandler.isObjectCrashing(AppUtils::class.java)) {
            return
        }
        try {
            val appEventMap = Helpers.readAndClearStore()
            appEventMap.a(accessTokenAppIdPair, appEvents.c())
            Helpers.saveEventsToDisk(appEventMap)
        } catch (th: Throwable) {
            CrashShieldHandler.handleThrowable(AppUtils::class.java, th)
        }
    }
}
