/*
 * Dispatches a single zero-argument callback to one of many unrelated bodies, chosen by an integer
 * index fixed at construction and applied to one captured object. Each instance is immutable.
 * invoke reads the index and casts the captured value to the type that body expects. It then
 * either performs a side effect and returns Unit, or returns a computed value such as a file, a
 * database helper, a saved-state array or a log message. Callers must pair each index with a
 * matching object, because a mismatched pair fails at the cast.
 */
package androidx.compose.ui.platform

import android.database.sqlite.SQLiteOpenHelper
import android.os.Parcelable
import android.os.SystemClock
import android.util.SparseArray
import io.bidmachine.AdResponseCacheParamsCollector
import java.io.File
import java.text.BreakIterator
import kotlin.jvm.internal.Lambda

// Several lambda bodies in one class: [l] picks the body, [m] is the captured value.
class t_2(@JvmField val m: Any?, @JvmField val l: Int) : Lambda<Any?>(0), Function0<Any?> {

    // The second argument is not used.
    constructor(holder: c2_2, source: c0_2) : this(holder, 1)

    /**
     * Indexes above 28 and negative ones all reach the final branch, so a wrong index surfaces
     * there as a ClassCastException rather than as a missing case.
     */
    override fun invoke(): Any? = when (l) {
        0 -> {
            val view = m as AndroidComposeView
            val event = view.e0
            // A null event, meaning no motion event is held, leaves the view untouched.
            if (event != null) {
                val actionMasked = event.actionMasked
                // hover move or hover enter
                if (actionMasked == 7 || actionMasked == 9) {
                    // uptimeMillis is the monotonic clock since boot, so the stored time is
                    // unaffected by wall-clock changes; it is written before the post, so it is
                    // already set when the posted runnable runs.
                    view.f0 = SystemClock.uptimeMillis()
                    view.post(view.i0)
                }
            }
            Unit
        }
        1 -> Unit
        2 -> androidx.lifecycle.r0_2.c(m as androidx.lifecycle.a1_2)
        3 -> {
            io.bidmachine.media3.exoplayer.hls.j_2.a
            val paragraph = m as b2.a_2
            val textLocale = paragraph.a.g.textLocale
            val text = paragraph.d.d()
            val result = io.bidmachine.media3.exoplayer.hls.j_2()
            val length = text.length
            if (text.length < 0) {
                throw IllegalArgumentException("input start index is outside the CharSequence")
            }
            if (length < 0 || length > text.length) {
                throw IllegalArgumentException("input end index is outside the CharSequence")
            }
            // The word iterator follows the paragraph's text locale, so word boundaries obey that
            // language's rules.
            val wordInstance = BreakIterator.getWordInstance(textLocale)
            Math.max(0, -50)
            Math.min(text.length, length + 50)
            wordInstance.setText(u1.a_2(text, length))
            result
        }
        4 -> {
            val statement = m as c4.s_2
            val sql = statement.b()
            val database = statement.a
            database.a()
            database.b()
            database.g().writableDatabase.c(sql)
        }
        5 -> {
            (m as d.c_2).isEnabled = true
            Unit
        }
        6 -> {
            val state = m as d1.e0_2
            state.c = true
            (state.e_2 as Function0<*>).invoke()
            Unit
        }
        7 -> {
            (m as d1.o0_2).j.value = true
            Unit
        }
        8 -> m as e2.h_2
        9 -> {
            val file = ((m as e3.c0_2).a as Function0<*>).invoke() as File
            val absolutePath = file.absolutePath
            // The lock makes the check and the add one step, so two instances opening the same
            // file at once cannot both pass; the second one resolving the same absolute path
            // throws instead of registering it.
            synchronized(e3.c0_2.k) {
                val activePaths = e3.c0_2.j
                if (activePaths.contains(absolutePath)) {
                    throw IllegalStateException(
                        "There are multiple DataStores active for the same file: " + file +
                            ". You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled)."
                    )
                }
                activePaths.add(absolutePath)
            }
            file
        }
        10 -> (m as g2.h_2).invoke()
        11 -> {
            val array = SparseArray<Parcelable>()
            // The !! throws if the holder is absent, while a missing typed view leaves the fresh
            // array empty, and that empty array is still returned.
            val holder = (m as o1.m0_2).a!!
            val view = (holder as g2.n_2).`getTypedView$ui_release`()
            view?.saveHierarchyState(array)
            array
        }
        12 -> {
            val configuration = m as h4.h_2
            val name = configuration.b
            val helper: SQLiteOpenHelper
            // A non-null name with flag d set places the database under the app's no-backup
            // directory by absolute path; otherwise the configured name is passed unchanged,
            // including null.
            if (name != null && configuration.d) {
                val noBackupFilesDir = configuration.a.noBackupFilesDir
                val file = File(noBackupFilesDir, name)
                helper = h4.g(configuration.a, file.absolutePath, h4.c_2(), configuration.c, configuration.e)
            } else {
                helper = h4.g(configuration.a, configuration.b, h4.c_2(), configuration.c, configuration.e)
            }
            // Write-ahead logging is set on the helper before it is returned, so callers receive
            // it already configured.
            helper.setWriteAheadLoggingEnabled(configuration.g)
            helper
        }
        13 -> {
            val state = (m as i0.a_2).h
            // Flips the stored boolean on each call, so false becomes true and true becomes false.
            state.value = !(state.value as Boolean)
            Unit
        }
        14 -> (m as i5.j_2).r.value as r5.g
        15 -> {
            val ioDispatcher = (m as AdResponseCacheParamsCollector).ioDispatcher
            io.bidmachine.util.taskmanager.coroutine.a_2(ioDispatcher)
        }
        16 -> eg.g0_2.c(kotlin.coroutines.e.d(eg.g0_2.f(), (m as io.bidmachine.cache.i_2).a))
        17 -> {
            io.bidmachine.rendering.b_2.a
            val context = (m as io.bidmachine.nativead.view.d_2).context
            io.bidmachine.rendering.b_2.a(io.bidmachine.internal.c_2.a(context))
        }
        18 -> io.bidmachine.rendering.internal.groups.a_2((m as io.bidmachine.rendering.model.e).i)
        19 -> ((m as io.bidmachine.rendering.internal.repository.k_2).a as Function0<*>).invoke() as io.bidmachine.util.cache.o_2
        20 -> {
            val state = m as io.bidmachine.rendering.internal.state.d_2
            io.bidmachine.rendering.internal.state.c_2(state, state.n)
        }
        21 -> {
            (m as io.bidmachine.rendering.internal.view.privacy.e).onCloseClickListener.invoke()
            Unit
        }
        22 -> {
            (m as io.bidmachine.rendering.view.b_2).dismiss()
            Unit
        }
        23 -> {
            val item = m as z4.b_2
            // A null label prints as "null", and the hex identity hash tells apart items with
            // equal labels; for example, a label "a" gives text such as "a @1f3a".
            val label = item.b as String?
            val hash = Integer.toHexString(item.hashCode())
            "$label @$hash"
        }
        24 -> {
            // A null policy yields "null%" in the message because of the safe call.
            val policy = m as io.bidmachine.util.file.a_2?
            "Cleanup is skipped due not existing eviction policy (free space ${policy?.c}%)"
        }
        25 -> "Return from cache: " + ((m as Pair<*, *>).first as String?)
        26 -> "Start picking best file from:\n" + (m as List<*>).joinToString("\n")
        27 -> "Download and score stat:\n" + (m as ArrayList<*>).joinToString("\n")
        28 -> "Unhold holder's media files, holder: $m"
        else -> eg.g0_2.c(kotlin.coroutines.e.d(eg.g0_2.f(), (m as io.bidmachine.util.cache.q_2).a.a()))
    }
}
