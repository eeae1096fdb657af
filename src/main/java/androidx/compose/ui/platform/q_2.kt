/*
 * A single Function1 whose behaviour is chosen by kind, so one class serves three callbacks bound
 * to an AndroidComposeView. Kind 0 answers an input-mode request, kind 1 turns a key event into a
 * focus move, and any other kind runs a command on the view's handler thread.
 */
package androidx.compose.ui.platform

import android.os.Looper
import android.view.KeyEvent

class q_2(
    val view: AndroidComposeView,
    val kind: Int,
) : kotlin.jvm.internal.Lambda<Any?>(1), Function1<Any?, Any?> {

    override fun invoke(receiver: Any?): Any? {
        return when (kind) {
            0 -> {
                val it = receiver as inputmode.InputModeValue
                // Mode 1 just reports touch mode. Mode 2 returns the result of
                // requestFocusFromTouch when in touch mode and true otherwise. Any other mode
                // returns false.
                when (it.value) {
                    1 -> view.isInTouchMode
                    2 -> if (view.isInTouchMode) {
                        // Explicitly request focus on the root composable.
                        view.requestFocusFromTouch()
                    } else {
                        true
                    }
                    else -> false
                }
            }
            1 -> {
                val keyEvent = (receiver as keys.KeyEventHolder).nativeEvent
                val keyCode = keycodes.KeyMapping.keyOf(keyEvent.keyCode)

                // Example: Tab gives direction 1 and Shift+Tab gives 2; right gives 4, left 3, up
                // 5 and down 6; center, Enter and numpad Enter give 7; Back and Escape give 8.
                // Every other key yields null, and the callback returns false.
                val type =
                    if (keys.Keys.matches(keyCode, keys.Keys.TAB)) {
                        val direction = if (keyEvent.isShiftPressed) 2 else 1
                        focus.FocusDirectionValue(direction)
                    } else if (keys.Keys.matches(keyCode, keys.Keys.DIRECTION_RIGHT)) {
                        focus.FocusDirectionValue(4)
                    } else if (keys.Keys.matches(keyCode, keys.Keys.DIRECTION_LEFT)) {
                        focus.FocusDirectionValue(3)
                    } else if (keys.Keys.matches(keyCode, keys.Keys.DIRECTION_UP)) {
                        focus.FocusDirectionValue(5)
                    } else if (keys.Keys.matches(keyCode, keys.Keys.DIRECTION_DOWN)) {
                        focus.FocusDirectionValue(6)
                    } else if (
                        keys.Keys.matches(keyCode, keys.Keys.DIRECTION_CENTER) ||
                        keys.Keys.matches(keyCode, keys.Keys.ENTER) ||
                        keys.Keys.matches(keyCode, keys.Keys.NUMPAD_ENTER)
                    ) {
                        focus.FocusDirectionValue(7)
                    } else if (keys.Keys.matches(keyCode, keys.Keys.BACK) ||
                        keys.Keys.matches(keyCode, keys.Keys.ESCAPE)
                    ) {
                        focus.FocusDirectionValue(8)
                    } else {
                        null
                    }
                if (type != null) {
                    val eventType =
                        if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                            2 // KeyDown
                        } else if (keyEvent.action == KeyEvent.ACTION_UP) {
                            1 // KeyUp
                        } else {
                            0 // Unknown
                        }
                    // Only key-down moves focus and returns moveFocus's result; key-up and other
                    // actions return false, so each press moves focus once.
                    if (eventType == 2) {
                        (view.getFocusManager() as focusimpl.FocusNavigator)
                            .moveFocus(type.value)
                    } else {
                        false
                    }
                } else {
                    false
                }
            }
            else -> {
                val command = receiver as Function0<*>
                // Runs the command at once when already on the looper of the view's handler, and
                // otherwise posts it wrapped in u_2. With no handler, the command runs directly
                // only on a thread without a looper and is otherwise not posted.
                if (view.handler?.looper == Looper.myLooper()) {
                    command()
                } else {
                    view.handler?.post(u_2(command, 0))
                }
                Unit
            }
        }
    }
}
