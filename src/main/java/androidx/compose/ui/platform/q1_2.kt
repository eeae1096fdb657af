/*
 * An abstract base that implements several unrelated interfaces around one untyped target field,
 * which each group of methods casts to the type it needs. The constructor chosen sets the target:
 * a plain value, a checked zzic, a function, a ripple StateLayer, a DefaultValueHolder, or by kind
 * a Bundle, a NameMap or an o0_2. The name/values methods treat target as a mutable map of string
 * lists, drawRipple treats it as a StateLayer, and the onAdForm callbacks treat it as an x_2
 * controller. The player methods cast this to u_2 and use target as the window object that the
 * timeline fills in. A method whose cast does not match the constructor used fails with a cast
 * exception.
 */
package androidx.compose.ui.platform

import android.content.Context
import android.os.Bundle
import com.facebook.FacebookException
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.common.util.Clock
import com.google.android.gms.measurement.internal.zzae
import com.google.android.gms.measurement.internal.zzgu
import com.google.android.gms.measurement.internal.zzhz
import com.google.android.gms.measurement.internal.zzic
import java.util.ArrayList
import java.util.Collections

abstract class q1_2() :
    render.ScopeProvider,
    hosts.ListenerHost,
    io.bidmachine.media3.common.l0_2,
    stringvalues.ValuesBuilder {

    abstract fun createAdapter(params: Any?, context: runtime.ComposeContext): runtime.StateHolder

    /**
     * The default binding is built from this object, the given adapter and the flag true.
     */
    open fun createBinding(adapter: Any?): runtime.Binding = runtime.Binding(this, adapter, true)

    /**
     * Set by the constructor that was used and read by almost every method through an unchecked
     * cast; it stays null with the primary constructor or a null argument.
     */
    var target: Any? = null

    constructor(target: Any?) : this() {
        this.target = target
    }

    constructor(target: zzic) : this() {
        // A null zzic fails here with NullPointerException rather than later inside flushTarget.
        Preconditions.checkNotNull(target)
        this.target = target
    }

    constructor(info: Function1<*, *>) : this() {
        this.target = info
    }

    constructor(rippleAlpha: runtime.ValueState, bounded: Boolean) : this() {
        // Wraps the alpha state and the bounded flag in a StateLayer, which drawRipple later reads
        // back from target.
        this.target = ripple.StateLayer(rippleAlpha, bounded)
    }

    constructor(defaultFactory: Function0<*>) : this() {
        this.target = runtime.DefaultValueHolder(defaultFactory)
    }

    /**
     * Example: kind 10 gives a Bundle, 12 gives a NameMap, and any other value such as 0 gives an
     * o0_2, which the player methods below need as target.
     */
    constructor(kind: Int) : this() {
        when (kind) {
            10 -> target = Bundle()
            12 -> target = stringvalues.NameMap()
            else -> target = io.bidmachine.media3.common.o0_2()
        }
    }

    open fun onAdFormShown(adForm: io.bidmachine.rendering.internal.adform.a_2) {
        // Logged under the controller's tag b with the error flag false.
        logging.AdLogger.log(
            (target as io.bidmachine.rendering.internal.controller.x_2).b,
            "AdsElement ($adForm) - onAdFormShown",
            false
        )
    }

    open fun onAdFormFailedToShow(
        adForm: io.bidmachine.rendering.internal.adform.a_2,
        error: io.bidmachine.rendering.model.z_2
    ) {
        // Logged with the error flag true; the form stays in controller.o.
        logging.AdLogger.log(
            (target as io.bidmachine.rendering.internal.controller.x_2).b,
            "AdsElement ($adForm) - onAdFormFailToShow - $error",
            true
        )
    }

    abstract fun onTokenReceived(token: String)

    abstract fun onRequestReceived(adapter: requests.Request)

    open fun flushTarget() {
        // Needs target to be a zzic. Its g field is passed to zzic.j, and f0 is called on it
        // afterwards, in that order.
        val service = target as zzic
        val worker = service.g
        zzic.j(worker)
        worker.f0()
    }

    open fun appendValue(name: String, value: String) {
        // The hook runs before the value is stored, and getOrCreateValues fires onNameAdded only
        // the first time a name appears. Example: appending x under a twice calls onNameAdded once
        // and onValueAdded twice, and leaves [x, x] under a.
        onValueAdded(value)
        getOrCreateValues(name).add(value)
    }

    /**
     * These hooks do nothing here; the append paths call them so subclasses can observe each new
     * value and name.
     */
    open fun onValueAdded(value: String) {}

    open fun onNameAdded(name: String) {}

    abstract fun seekTo(positionMs: Long, windowIndex: Int, isCurrentWindow: Boolean)

    abstract fun setEnabled(enabled: Boolean)

    abstract fun completeCall(call: com.facebook.internal.a_2, extras: Bundle)

    abstract fun cancelPending()

    abstract fun setListener(listener: listeners.Listener)

    abstract fun attach(listener: listeners.Listener, scope: coroutines.TaskScope)

    /**
     * A null target skips the callback; a non-null target of another type fails the cast.
     */
    open fun notifyError(appCall: com.facebook.internal.a_2, error: FacebookException) {
        (target as com.facebook.l_2?)?.onError(error)
    }

    open fun notifyCancelled(appCall: com.facebook.internal.a_2) {
        (target as com.facebook.l_2?)?.onCancel()
    }

    open fun onAdFormLoaded(adForm: io.bidmachine.rendering.internal.adform.a_2) {
        val controller = target as io.bidmachine.rendering.internal.controller.x_2
        val tag = controller.b
        logging.AdLogger.log(
            tag,
            "AdsElement ($adForm) - onAdFormLoaded",
            false
        )
        // Forms that loaded or failed to load are removed from controller.o after logging; forms
        // that were shown or expired stay.
        controller.o.remove(adForm)
    }

    open fun onAdFormExpired(
        adForm: io.bidmachine.rendering.internal.adform.a_2,
        error: io.bidmachine.rendering.model.z_2
    ) {
        val controller = target as io.bidmachine.rendering.internal.controller.x_2
        val tag = controller.b
        // Logged with the error flag true, and unlike a failed load, the expired form is not
        // removed from controller.o.
        logging.AdLogger.log(
            tag,
            "AdsElement ($adForm) - onAdFormExpired - $error",
            true
        )
    }

    open fun onAdFormFailedToLoad(
        adForm: io.bidmachine.rendering.internal.adform.a_2,
        error: io.bidmachine.rendering.model.z_2
    ) {
        val controller = target as io.bidmachine.rendering.internal.controller.x_2
        val tag = controller.b
        logging.AdLogger.log(
            tag,
            "AdsElement ($adForm) - onAdFormFailToLoad - $error",
            true
        )
        controller.o.remove(adForm)
    }

    /**
     * These five overrides always throw NullPointerException, so a subclass must override any of
     * them that it expects to be called.
     */
    override fun n(): Clock = throw NullPointerException()

    override fun zzaY(): Context = throw NullPointerException()

    override fun f(): zzhz = throw NullPointerException()

    override fun d(): zzgu = throw NullPointerException()

    override fun g(): zzae = throw NullPointerException()

    override fun names(): Set<*>? {
        // Returns the map's live key set, not a copy.
        return (target as Map<*, *>).keys
    }

    override fun getValues(name: String): List<String?>? {
        // Null when the map holds no entry for name.
        return (target as Map<String, List<String>>)[name]
    }

    override fun appendValues(name: String, values: List<String>) {
        // The list is fetched or created first, so the name is registered and onNameAdded fires
        // even when values is empty. Every value then passes through onValueAdded before e0_2.q
        // receives values and the current list.
        val currentValues: MutableList<String> = this.getOrCreateValues(name)
        for (value in values) {
            onValueAdded(value)
        }
        kotlin.collections.e0_2.q(values, currentValues)
    }

    override fun isEmpty(): Boolean {
        return (target as Map<*, *>).isEmpty()
    }

    override fun contains(name: String): Boolean {
        return (target as Map<*, *>).containsKey(name)
    }

    override fun entries(): Set<*> {
        // The unmodifiable view stops callers from removing entries through it, but later changes
        // to the map still show through.
        val unmodifiableSet = (target as Map<*, *>).entries
        return Collections.unmodifiableSet(unmodifiableSet)
    }

    override fun isCaseInsensitive(): Boolean = true

    override fun clear() {
        (target as MutableMap<*, *>).clear()
    }

    open fun getOrCreateValues(name: String): MutableList<String> {
        // Unchecked cast: target must be a mutable map from names to mutable string lists.
        val map = target as MutableMap<String, MutableList<String>>
        var result = map[name]
        // Only a missing name creates a list, and onNameAdded runs before the empty list is
        // stored. Later calls return the same list instance, so appending to the result changes
        // the map.
        if (result == null) {
            result = ArrayList<String>()
            onNameAdded(name)
            map[name] = result
        }
        return result
    }

    open fun applyStringValues(stringValues: stringvalues.Values) {
        stringValues.forEach(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.b_2(this, 9))
    }

    open fun drawRipple(drawStateLayer: drawing.NodeDrawScope, radius: Float, color: Long) {
        val target = target as ripple.StateLayer
        val bounded = target.bounded
        // A NaN radius selects a radius computed from the layer size and the bounded flag; any
        // other radius is converted with toPx.
        val calculateRadius = if (radius.isNaN()) {
            ripple.RippleRadius.calculate(drawStateLayer, bounded, drawStateLayer.getSize())
        } else {
            drawStateLayer.toPx_0680j_4(radius)
        }
        // Reads the current animated alpha; at 0 or below, nothing is drawn at all.
        val value = (target.animatedAlpha as animation.AnimatableValue).getValue() as Number
        val alpha = value.toFloat()
        if (alpha > 0.0f) {
            val alphaColor: Long = graphics.ColorUtils.withAlpha(color, alpha)
            if (bounded) {
                // A bounded ripple is clipped to the layer: the canvas is saved, clipped to width
                // by height, drawn on and restored. The draw size captured beforehand is then set
                // back, so the clip does not carry into later drawing.
                val width = geometry.SizeUtils.getWidth(drawStateLayer.getSize())
                val height = geometry.SizeUtils.getHeight(drawStateLayer.getSize())
                val drawContext = drawStateLayer.canvasScope.drawContext
                val canvasParams = drawContext.getSize()
                drawContext.getCanvas().save()
                // Clip to the layer bounds while the circle is drawn.
                ((drawContext.transform as transforms.DrawTransform).drawContext as render.DrawContextImpl)
                    .getCanvas().clipRect(0f, 0f, width, height, 1)
                drawutil.DrawDefaults.drawCircle(drawStateLayer, alphaColor, calculateRadius, 0L, 124)
                drawContext.getCanvas().restore()
                drawContext.setSize(canvasParams)
            } else {
                // An unbounded ripple draws the same circle without a clip, so it may extend past
                // the layer.
                drawutil.DrawDefaults.drawCircle(drawStateLayer, alphaColor, calculateRadius, 0L, 124)
            }
        }
    }

    open fun getFirstValue(name: String): String? =
        getValues(name)?.let { items ->
            items.firstOrNull()
        }

    open fun getDefaultValue(): String? = null

    open fun getDurationUs(): Long {
        // The player helpers below cast this to u_2, so they work only when the concrete subclass
        // is that type. They use target as the o0_2 window that timeline.m fills in for the
        // current index m0.
        val player = this as io.bidmachine.media3.exoplayer.u_2
        val timeline = player.p0()
        // An empty timeline returns the sentinel -9223372036854775807 instead of a value derived
        // from a window.
        if (timeline.p()) return -9223372036854775807L
        val target = target
        val duration = timeline.m(player.m0(), target as io.bidmachine.media3.common.o0_2, 0L).m
        return io.bidmachine.media3.common.util.t_2.X(duration)
    }

    // Only verifies the calling thread; no seek is performed.
    open fun seekToDefaultPosition() {
        val player = this as io.bidmachine.media3.exoplayer.u_2
        player.P0()
    }

    open fun isCommandAvailable(command: Int): Boolean {
        val player = this as io.bidmachine.media3.exoplayer.u_2
        player.P0()
        // Looks up the command index in player.O.a.a after P0 has run.
        return player.O.a.a.get(command)
    }

    open fun isCurrentWindowLive(): Boolean {
        val player = this as io.bidmachine.media3.exoplayer.u_2
        val timeline = player.p0()
        // The live, seekable and dynamic checks share one pattern: false for an empty timeline,
        // otherwise a flag of the window filled into target for the current index (i, a() and h
        // respectively).
        if (timeline.p()) return false
        val target = target
        return timeline.m(player.m0(), target as io.bidmachine.media3.common.o0_2, 0L).i
    }

    open fun isCurrentWindowSeekable(): Boolean {
        val player = this as io.bidmachine.media3.exoplayer.u_2
        val timeline = player.p0()
        if (timeline.p()) return false
        val target = target
        return timeline.m(player.m0(), target as io.bidmachine.media3.common.o0_2, 0L).a()
    }

    open fun isCurrentWindowDynamic(): Boolean {
        val player = this as io.bidmachine.media3.exoplayer.u_2
        val timeline = player.p0()
        if (timeline.p()) return false
        val target = target
        return timeline.m(player.m0(), target as io.bidmachine.media3.common.o0_2, 0L).h
    }

    open fun seekToPrevious() {
        val player = this as io.bidmachine.media3.exoplayer.u_2
        // When the timeline is empty or x0 reports true, the method skips to seekToDefaultPosition
        // at the end.
        if (!player.p0().p() && !player.x0()) {
            val timeline = player.p0()
            val index =
                if (timeline.p()) {
                    -1
                } else {
                    val currentIndex = player.m0()
                    player.P0()
                    val repeatMode = player.G
                    player.P0()
                    // Repeat mode 1 is passed to timeline.e as 0 and every other mode unchanged,
                    // along with player.H; for example, mode 2 stays 2. A result of -1 takes the
                    // fallback branch below.
                    timeline.e(currentIndex, if (repeatMode == 1) 0 else repeatMode, player.H)
                }
            if (index == -1) {
                // With no index, a current window that is both seekable and live is sought to the
                // sentinel position in the current window; otherwise only seekToDefaultPosition
                // runs.
                if (isCurrentWindowSeekable() && isCurrentWindowLive()) {
                    val currentIndex2 = player.m0()
                    seekTo(-9223372036854775807L, currentIndex2, false)
                    return
                }
                seekToDefaultPosition()
                return
            }
            // The index is computed a second time from the same inputs. If it equals the current
            // index, the seek passes isCurrentWindow as true; any other index passes false.
            val timeline2 = player.p0()
            val index2 =
                if (timeline2.p()) {
                    -1
                } else {
                    val currentIndex3 = player.m0()
                    player.P0()
                    val repeatMode2 = player.G
                    player.P0()
                    timeline2.e(currentIndex3, if (repeatMode2 == 1) 0 else repeatMode2, player.H)
                }
            if (index2 == -1) {
                seekToDefaultPosition()
                return
            }
            if (index2 == player.m0()) {
                seekTo(-9223372036854775807L, player.m0(), true)
                return
            } else {
                seekTo(-9223372036854775807L, index2, false)
                return
            }
        }
        seekToDefaultPosition()
    }

    open fun seekRelative(startPositionMs: Int, durationUs: Long) {
        val player = this as io.bidmachine.media3.exoplayer.u_2
        // Example: n0 = 5000 and durationUs = 3000 give 8000, which is capped to s0 = 6000;
        // durationUs = -9000 gives -4000, which is raised to 0. The cap is skipped when s0 returns
        // the sentinel.
        var position = player.n0() + durationUs
        val startPositionMsLong = player.s0()
        if (startPositionMsLong != -9223372036854775807L) position = Math.min(position, startPositionMsLong)
        seekTo(Math.max(position, 0L), player.m0(), false)
    }

    open fun seekToNext() {
        val player = this as io.bidmachine.media3.exoplayer.u_2
        // An empty timeline, or x0 reporting true, falls back to seekToDefaultPosition.
        if (player.p0().p() || player.x0()) {
            seekToDefaultPosition()
            return
        }
        val timeline = player.p0()
        val index =
            if (timeline.p()) {
                -1
            } else {
                val currentIndex = player.m0()
                player.P0()
                val repeatMode = player.G
                player.P0()
                // Uses the same repeat-mode adjustment as seekToPrevious, but the index comes from
                // timeline.k.
                timeline.k(currentIndex, if (repeatMode == 1) 0 else repeatMode, player.H)
            }
        val nextIndex = index != -1
        // A seekable, non-dynamic window goes to the computed index if there is one, and otherwise
        // to the default position, without checking the playback position.
        if (isCurrentWindowSeekable() && !isCurrentWindowDynamic()) {
            if (nextIndex) {
                val timeline2 = player.p0()
                val index2 =
                    if (timeline2.p()) {
                        -1
                    } else {
                        val currentIndex2 = player.m0()
                        player.P0()
                        val repeatMode2 = player.G
                        player.P0()
                        timeline2.k(currentIndex2, if (repeatMode2 == 1) 0 else repeatMode2, player.H)
                    }
                if (index2 == -1) {
                    seekToDefaultPosition()
                    return
                }
                if (index2 == player.m0()) {
                    seekTo(-9223372036854775807L, player.m0(), true)
                    return
                }
                seekTo(-9223372036854775807L, index2, false)
                return
            }
            seekToDefaultPosition()
            return
        }
        // Otherwise the index is used only while n0 is at most player.x. Example: with x = 3000, a
        // position of 2000 moves to the computed index, while a position of 4000, or having no
        // index, seeks to 0 in the current window.
        if (nextIndex) {
            val currentPosition = player.n0()
            player.P0()
            if (currentPosition <= player.x) {
                val timeline3 = player.p0()
                val index3 =
                    if (timeline3.p()) {
                        -1
                    } else {
                        val currentIndex3 = player.m0()
                        player.P0()
                        val repeatMode3 = player.G
                        player.P0()
                        timeline3.k(currentIndex3, if (repeatMode3 == 1) 0 else repeatMode3, player.H)
                    }
                if (index3 == -1) {
                    seekToDefaultPosition()
                    return
                }
                if (index3 == player.m0()) {
                    seekTo(-9223372036854775807L, player.m0(), true)
                    return
                }
                seekTo(-9223372036854775807L, index3, false)
                return
            }
        }
        seekTo(0L, player.m0(), false)
    }
}
