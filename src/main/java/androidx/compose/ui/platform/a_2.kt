/*
 * Implements a two-argument callback whose body is chosen by the case number fixed at
 * construction, so one class serves several roles: composable restart bodies, snapshot apply
 * observers, modifier filter and fold steps, alignment offsets and a task-completion tracker. Each
 * case casts the captured value to the type it expects, so pairing a case with the wrong captured
 * type fails with a ClassCastException only when the callback is invoked. Apart from the two
 * immutable fields, the cases share no state; the snapshot cases lock the holder's own lock
 * objects before they touch shared records.
 */
package androidx.compose.ui.platform

import animation.ViewHolderRef
import channels.ChangeSink
import coroutines.ResumableContinuation
import events.FacebookTask
import geometry.IntOffsets
import kotlin.jvm.internal.Lambda
import layout.ModifierLayout
import math.MathUtils
import modifiers.ModifierMaterializer
import node.ModifierMarker
import observer.ObserverHolder
import runtime.ComposerApi
import runtime.ComposerImplementation
import runtime.FlowMapper
import runtime.RecomposerState
import runtime.RunContext
import snapshots.ScopeRecord
import snapshots.StateSnapshot
import ui.Alignment
import ui.ComposeModifier
import ui.ComposedModifier
import ui.ModifierElement
import ui.Offsetter
import ui.Scale
import ui.UiModifier
import unit.Direction
import unit.PixelOffset
import unit.PixelSize
import collection.ObjectVector

/**
 * Two-argument lambda shared by several call sites: [case] selects the body that runs and
 * [capturedTarget] holds the captured value.
 */
class a_2 : Lambda<Any?>, Function2<Any?, Any?, Any?> {
    /**
     * Set once and never changed; values 0 to 12 select a named branch in invoke, and any other
     * value falls through to the final horizontal-offset branch.
     */
    @JvmField val case: Int
    /**
     * Left untyped so each case can cast it to its own type; it may be null only where that cast
     * is nullable, as in cases 5, 8 and 10.
     */
    @JvmField val capturedTarget: Any?

    constructor(arity: Int, case: Int, capturedTarget: Any?) : super(2) {
        this.case = case
        this.capturedTarget = capturedTarget
    }

    constructor(capturedTarget: Any?, case: Int) : super(2) {
        this.case = case
        this.capturedTarget = capturedTarget
    }

    // Adds every scope that read one of the applied states to its record's invalidated set.
    private fun collectAppliedStates(applied: Any?, snapshot: Any?): Any {
        val appliedSet = applied as Set<*>
        snapshot as StateSnapshot
        val holder = capturedTarget as ObserverHolder
        var hasScopesToInvalidate = false
        // Holding the scopeRecords monitor keeps the record list and each scope map from changing
        // while they are read; the do-while only starts when size is above zero, so an empty list
        // is skipped.
        synchronized(holder.scopeRecords) {
            val records = holder.scopeRecords
            val size = records.size
            if (size > 0) {
                val content = records.content
                var index = 0
                do {
                    val record = content[index] as ScopeRecord
                    val invalidated = record.invalidated
                    val scopeMap = record.scopeMap
                    for (element in appliedSet) {
                        // A negative index means no scope read this state, so nothing is added for
                        // it; a state read by three scopes puts all three into invalidated.
                        val scopeIndex = scopeMap.find(element)
                        if (scopeIndex >= 0) {
                            val scopes = scopeMap.scopeSetAt(scopeIndex)
                            var i = 0
                            while (i < scopes.size) {
                                invalidated.add(scopes.values[i] as Any)
                                i++
                                hasScopesToInvalidate = true
                            }
                        }
                    }
                } while (++index < size)
            }
        }
        // The executor runs once per apply, after the lock is released, and only if at least one
        // scope was added.
        if (hasScopesToInvalidate) {
            val target = capturedTarget as ObserverHolder
            @Suppress("UNCHECKED_CAST")
            (target.onChangedExecutor as Function1<Any?, Any?>).invoke(FlowMapper(target, 10))
        }
        return Unit
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (case) {
            0 -> {
                val composer = p1 as ComposerApi?
                // Skip when the changed flags report no change and the composer allows skipping.
                if (((p2 as Number).toInt() and 0xb) == 2 && (composer as ComposerImplementation).isSkipping()) {
                    (composer as ComposerImplementation).skipGroup()
                } else {
                    (capturedTarget as b_2).a(composer, 8)
                }
                Unit
            }
            1 -> {
                val composer = p1 as ComposerApi?
                (p2 as Number).toInt()
                (capturedTarget as ComposeView).a(composer, 9)
                Unit
            }
            // Completion of one task: a non-null result is kept, the task is removed from h, and e
            // receives every collected result once h is empty and a is false. A null result still
            // counts the task as finished, so with two pending tasks only the second completion
            // fires e.
            2 -> {
                val algorithmTask = p1 as io.bidmachine.rendering.internal.detector.brokencreative.a_2
                val result = p2 as io.bidmachine.rendering.model.q_2?
                val tracker = capturedTarget as io.bidmachine.rendering.internal.detector.brokencreative.b_2
                val results = tracker.i
                if (result != null) {
                    results.add(result)
                }
                val tasks = tracker.h
                tasks.remove(algorithmTask)
                if (tasks.isEmpty() && !tracker.a.get()) {
                    tracker.e.invoke(results)
                }
                Unit
            }
            // Changes are queued only while the recomposer state is Idle or a state ordered after
            // it; sets arriving in earlier states are dropped.
            3 -> {
                val changed = p1 as Set<*>
                p2 as StateSnapshot
                val context = capturedTarget as RunContext
                var continuation: Any? = null
                synchronized(context.stateLock) {
                    if ((context.state.value as RecomposerState).compareTo(RecomposerState.Idle) >= 0) {
                        context.snapshotInvalidations.add(changed)
                        continuation = context.deriveStateLocked()
                    }
                }
                // The continuation is taken under the lock but resumed after the lock is released,
                // so resumeWith is never called while stateLock is held.
                if (continuation != null) {
                    (continuation as ResumableContinuation).resumeWith(Result.success(Unit))
                }
                Unit
            }
            4 -> {
                val changed = p1 as Set<*>
                p2 as StateSnapshot
                (capturedTarget as ChangeSink).offer(changed)
                Unit
            }
            // Returns true to keep the element. When before is true every element is kept.
            // Otherwise a ModifierMarker is dropped only if some pair's second value equals it,
            // and any element that is not a marker is dropped.
            5 -> {
                val element = p1 as ModifierElement
                val before = p2 as Boolean
                var keep = true
                if (!before) {
                    if (element is ModifierMarker) {
                        var found: Any? = null
                        // A null or empty vector leaves found null, so the marker is kept.
                        val pairs = capturedTarget as ObjectVector?
                        if (pairs != null) {
                            val size = pairs.size
                            if (size > 0) {
                                val content = pairs.content
                                var index = 0
                                do {
                                    val item = content[index]
                                    if (element == (item as Pair<*, *>).second) {
                                        found = item
                                        break
                                    }
                                } while (++index < size)
                            }
                        }
                        if (found != null) {
                            keep = false
                        }
                    } else {
                        keep = false
                    }
                }
                keep
            }
            // Builds a task from the captured list and the Int argument and passes it to execute
            // on the result of d(). The string argument is only cast, and any exception from
            // execute is swallowed, so the call returns Unit either way.
            6 -> {
                p1 as String?
                val size = p2 as Int?
                val values = capturedTarget as List<*>?
                val task = FacebookTask(0, size, values)
                try {
                    com.facebook.s_2.d().execute(task)
                } catch (e: Exception) {
                    // ignored
                }
                Unit
            }
            7 -> collectAppliedStates(p1, p2)
            // Fold step. A ComposedModifier is first turned into a plain modifier: its factory is
            // called with ComposeModifier.INSTANCE, the composer and 0, and the result is
            // materialized. Any other element is appended unchanged. Folding a and then a composed
            // c from acc gives acc.then(a).then(m), where m is the materialized c.
            8 -> {
                val acc = p1 as UiModifier
                var element: UiModifier = p2 as ModifierElement
                val composer = capturedTarget as ComposerApi?
                if (element is ComposedModifier) {
                    val factory = element.factory
                    @Suppress("UNCHECKED_CAST")
                    element = ModifierMaterializer.materialize(
                        composer,
                        (factory as Function3<Any?, Any?, Any?, Any?>).invoke(ComposeModifier.INSTANCE, composer, 0) as UiModifier
                    )
                }
                acc.then(element)
            }
            9 -> {
                val composer = p1 as ComposerApi?
                (p2 as Number).toInt()
                (capturedTarget as ViewHolderRef).Content(composer, 9)
                Unit
            }
            10 -> {
                val composer = p1 as ComposerApi?
                (p2 as Number).toInt()
                ModifierLayout.Layout(capturedTarget as UiModifier?, composer, 1)
                Unit
            }
            11 -> {
                // Gives a vertical offset of (1 + factor) times half the height, rounded, and the
                // direction is not used; a height of 100 with a factor of 0.5 gives 1.5 × 50 = 75,
                // so the offset is (0, 75).
                val packedSize = (p1 as PixelSize).packedValue
                p2 as Direction
                // Vertical offset from the lower 32 bits (height) of the packed size.
                val offset = IntOffsets.pack(
                    0,
                    MathUtils.roundToInt((1 + (capturedTarget as Scale).factor) * ((packedSize and 0xffffffffL).toInt() / 2.0f))
                )
                PixelOffset(offset)
            }
            12 -> {
                val packedSize = (p1 as PixelSize).packedValue
                val direction = p2 as Direction
                // Aligns a zero-size box within the packed size, so the result is the top-left
                // position the alignment gives for that size and direction.
                val offset = (capturedTarget as Alignment).align(0L, packedSize, direction)
                PixelOffset(offset)
            }
            else -> {
                // Used for every case above 12. The width from the upper 32 bits and the direction
                // go to the offsetter, whose result becomes x while y stays 0.
                val packedSize = (p1 as PixelSize).packedValue
                val direction = p2 as Direction
                // Horizontal offset from the upper 32 bits (width) of the packed size.
                val offset = IntOffsets.pack((capturedTarget as Offsetter).offset((packedSize shr 32).toInt(), direction), 0)
                PixelOffset(offset)
            }
        }
    }
}
