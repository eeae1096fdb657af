/*
 * Holds a shared default StateHolder, and attachBlock returns the modifier chained with a
 * BlockWrapper of value and block.
 */
package app.flow

import kotlin.collections.i0_2
import modifiers.ComposeModifier
import nodes.UiNodeUtils
import runtime.BlockWrapper

val defaultHolder = StateHolder(
    i0_2.a
)

fun attachBlock(
    modifier: ComposeModifier,
    value: Any?,
    block: Function2<Any?, Any?, Any?>,
): ComposeModifier {
    return UiNodeUtils.then(modifier, BlockWrapper(value, block))
}
