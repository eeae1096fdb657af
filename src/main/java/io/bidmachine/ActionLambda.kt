/*
 * Bundles ten unrelated zero-argument actions into one Function0, where the kind field selects the
 * branch and first and second carry that branch's inputs. The branches build log messages, build
 * an AdDisplayContext, handle dialog open and copy actions, measure text, and read or update state
 * holders. A caller must pair each kind with arguments of the exact types its branch casts to, or
 * invoke fails with a ClassCastException.
 */
package io.bidmachine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.Layout
import android.text.TextPaint
import io.bidmachine.rendering.internal.AdDisplayContext
import io.bidmachine.rendering.internal.controller.AdController2
import io.bidmachine.rendering.model.ActionType
import io.bidmachine.rendering.model.AdParams
import io.bidmachine.rendering.model.DialogAction
import io.bidmachine.rendering.view.RenderingDialog
import io.bidmachine.util.StorageUtils
import io.bidmachine.util.network.NetworkFailure
import java.io.File
import java.text.BreakIterator
import java.util.PriorityQueue
import kotlin.jvm.internal.Lambda
import kotlin.math.max

class ActionLambda(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : Lambda<Any?>(0), Function0<Any?> {

    /**
     * Always selects kind 7 with the two state holders; the third argument is not stored.
     */
    constructor(ref: j0.z0_2, other: j0.z0_2, c: r0.c_2) : this(
        7,
        ref,
        other,
    )

    override fun invoke(): Any? = when (kind) {
        0 -> {
            val cacheParamsTask = first as CacheParamsTask
            val data = second as ff.i_2
            "${cacheParamsTask.trackEventType.actionValue}. Collected cache params: ${StorageUtils.describe(data)}"
        }
        // The controller's current render config becomes the previous value and the new AdParams
        // becomes the next value.
        1 -> {
            val controller = first as AdController2
            val adController = controller.owner
            val params = controller.applicationContext
            val prev = controller.renderConfig.value
            val next = second as AdParams
            AdDisplayContext(adController, params, prev, next)
        }
        2 -> {
            val dialog: Dialog = first as RenderingDialog
            val action = second as DialogAction
            val key = action.value
            // Failures while opening or copying are caught by runCatching and dropped, so the
            // action ends silently.
            when (action.type) {
                ActionType.OPEN -> {
                    runCatching {
                        val context = dialog.context
                        StorageUtils.open(context, key)
                    }
                }
                ActionType.COPY -> {
                    runCatching {
                        val context = dialog.context
                        val clipboard = try {
                            context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                        } catch (th: Throwable) {
                            null
                        }
                        if (clipboard != null) {
                            // The clip gets an empty label and the action value as its text;
                            // nothing is copied when the clipboard service is unavailable.
                            val primaryClip = ClipData.newPlainText("", key)
                            clipboard.setPrimaryClip(primaryClip)
                        }
                    }
                }
                else -> {
                    Unit
                }
            }
            // Returns Unit for every action type, including types with no handling.
            Unit
        }
        3 -> {
            val file = first as File
            "Hold media file ${file.name}, holder: $second"
        }
        4 -> {
            val bidMachineError = first as NetworkFailure
            val f = second as String
            "Download failed (${bidMachineError.error.message}): $f"
        }
        5 -> {
            val set = first as k0.b_2
            val scope = second as j0.d0_2
            var index = 0
            // Walks the first set.a slots of set.b; a null slot throws instead of being skipped.
            while (index < set.a) {
                val obj = set.b[index++]
                if (obj !is Any) {
                    throw NullPointerException("null cannot be cast to non-null type T of androidx.compose.runtime.collection.IdentityArraySet")
                }
                scope.s(obj)
            }
            Unit
        }
        6 -> {
            val receiver = first as o1.y_2
            val argument = second as z0.o_2
            // When slot 0 of receiver.s holds a non-null o1.f_2, the argument goes to it;
            // otherwise the receiver handles it through U.
            val delegate = (receiver.s[0] as o1.f_2?)
            if (delegate == null) {
                receiver.U(argument)
            } else {
                delegate.c(argument)
            }
            Unit
        }
        7 -> {
            val value = (first as j0.z0_2).value as r0.i_2
            val state = second as j0.z0_2
            val scope = r0.a_2()
            val value2 = state.value
            value.a.invoke(scope, value2)
        }
        // Returns the widest pixel width among the ten longest line-break segments, ranked by
        // character count, so at most ten segments are measured; empty text yields 0f.
        8 -> {
            val text = first as CharSequence
            val textPaint = second as TextPaint
            val breakIterator = BreakIterator.getLineInstance(textPaint.textLocale)
            breakIterator.setText(u1.a_2(text, text.length))
            val maxWordsCount = 10
            // This is a min-heap on segment length, so its head is always the shortest kept
            // segment and a longer one evicts it; e.g. with kept lengths 2 to 11, a new 5-char
            // segment replaces the 2.
            val queue = PriorityQueue<Pair<Int, Int>>(maxWordsCount) { o1, o2 ->
                (o1.second - o1.first) - (o2.second - o2.first)
            }
            var start = 0
            // The first next() returns the end of the first segment, which starts at 0; DONE ends
            // the loop, and does so immediately for empty text.
            var end: Int = breakIterator.next()
            while (end != BreakIterator.DONE) {
                if (queue.size < maxWordsCount) {
                    queue.add(Pair(start, end))
                } else {
                    val smallestWord = queue.peek()
                    // Equal lengths do not evict, so among ties the earlier segment is kept.
                    if (smallestWord != null && (smallestWord.second - smallestWord.first) < (end - start)) {
                        queue.poll()
                        queue.add(Pair(start, end))
                    }
                }
                start = end
                end = breakIterator.next()
            }

            var maxDesiredWidth = 0f
            for (w in queue) {
                val width = Layout.getDesiredWidth(text, w.first, w.second, textPaint)
                maxDesiredWidth = max(maxDesiredWidth, width)
            }
            maxDesiredWidth
        }
        // Acts as a short-circuit or: a true first value is returned without invoking second.
        9 -> {
            val value = (first as j0.z0_2).value as Boolean
            if (!value) {
                (second as j0.e1_2).invoke() as Boolean
            } else {
                value
            }
        }
        else -> run {
            (first as x0.o_2).a()
            // first.a() always runs before the boolean in second is read.
            val value2 = (second as j0.z0_2).value as Boolean
            value2
        }
    }
}
