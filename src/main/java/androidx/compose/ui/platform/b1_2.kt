/*
 * Implements a restartable composable call: when a composer invokes it, the case number picks one
 * of four composable functions and passes on the three stored arguments. Cases 0, 2 and 3 re-run
 * their function with changedFlags plus bit 1. Case 1 may skip the group entirely, or it provides
 * a content color and runs the content inside a keyed group. Every case returns Unit.
 */
package androidx.compose.ui.platform

import graphics.ColorValue
import kotlin.jvm.internal.Lambda
import layout.LayoutState
import material.ContentColors
import material.ContentLambda
import node.ModifierCapture
import owner.ObservedSlot
import render.RenderModel
import runtime.ComposerApi
import runtime.ComposerImplementation
import runtime.LocalProviders
import runtime.ProvidedEntry
import runtime.ValueState
import saveable.InvalidationSink
import ui.UiModifier

/**
 * Restartable composable call shared by several call sites: [caseId] selects the call, the three
 * arguments are passed through and [changedFlags] carries the caller's changed flags.
 */
class b1_2(
    @JvmField val changedFlags: Int,
    @JvmField val caseId: Int,
    @JvmField val firstArg: Any?,
    @JvmField val secondArg: Any?,
    @JvmField val thirdArg: Any?,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (caseId) {
            0 -> {
                val composer = p1 as ComposerApi?
                (p2 as Number).toInt()
                // The p2 flags are ignored; the stored changedFlags, with bit 1 set, are sent
                // instead.
                c1_2.a(firstArg as ObservedSlot?, secondArg as t0_2?, thirdArg as Function2<*, *, *>?, composer, changedFlags or 1)
            }
            1 -> {
                val composer = p1 as ComposerApi?
                // Skip when the changed flags report no change and the composer allows skipping.
                if (((p2 as Number).toInt() and 0xb) == 2 && (composer as ComposerImplementation).isSkipping()) {
                    (composer as ComposerImplementation).skipGroup()
                } else {
                    // The content lambda is built from secondArg, thirdArg and changedFlags, then
                    // wrapped in a keyed group before it is provided.
                    LocalProviders.provide(
                        arrayOf<ProvidedEntry>(
                            ContentColors.local.provides(ColorValue.box(((firstArg as ValueState).value as ColorValue).value))
                        ),
                        com.facebook.appevents.k_2.j(
                            composer,
                            -1699085201,
                            ContentLambda(secondArg as LayoutState?, thirdArg as InvalidationSink?, changedFlags, 1)
                        ),
                        composer,
                        56
                    )
                }
            }
            2 -> {
                val composer = p1 as ComposerApi?
                (p2 as Number).toInt()
                com.moloco.sdk.internal.publisher.g0_2.b(
                    firstArg as UiModifier?,
                    secondArg as RenderModel?,
                    thirdArg as ModifierCapture?,
                    composer,
                    changedFlags or 1
                )
            }
            else -> {
                // Used for every caseId above 2; firstArg must be an InvalidationSink, or the cast
                // throws a ClassCastException.
                val composer = p1 as ComposerApi?
                (p2 as Number).toInt()
                (firstArg as InvalidationSink).provideState(secondArg, thirdArg, composer, changedFlags or 1)
            }
        }
        return Unit
    }
}
