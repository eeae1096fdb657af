/*
 * Queues coroutine blocks and runs them later from Android's main-thread scheduling. dispatch
 * appends a block under lock. When no drain is pending, it posts frameRunnable to the handler and
 * registers it as a Choreographer frame callback. drainQueue runs queued blocks one by one through
 * takeNextRunnable. The shared lock covers runnableQueue and isDispatchScheduled, so a block added
 * during a drain is either run by the running loop or causes a fresh post.
 */
package androidx.compose.ui.platform

import android.os.Handler
import android.view.Choreographer
import kotlin.coroutines.CoroutineContext

class q0_2(
    val choreographer: Choreographer,
    val handler: Handler,
) : app.media.TaskDispatcher() {

    /**
     * Every read and write of runnableQueue and the two scheduling flags in dispatch,
     * takeNextRunnable and drainQueue happens inside synchronized on this object.
     */
    val lock = Any()

    val runnableQueue = ArrayDeque<Runnable>()
    var postedRunnables = ArrayList<Runnable>()
    var frameTasks = ArrayList<Runnable>()

    /**
     * Set by the first dispatch after the queue empties and cleared only by drainQueue once it
     * sees the queue empty under lock; while it is set, dispatch just enqueues.
     */
    var isDispatchScheduled = false

    var isFrameCallbackScheduled = false

    val frameRunnable = p0_2(this)
    val frameCallback = s0_2(choreographer)

    companion object {

        @JvmField
        val lazyDispatcher: lazyinit.LazyValue = lazyinit.LazyFactory.create(g0_2.s)

        @JvmField
        val dispatcherHolder = o0_2(0)

        @JvmStatic
        fun drainQueue(host: q0_2) {
            var hasNext: Boolean
            do {
                // Each block is taken under the lock but run outside it, so other threads can keep
                // enqueuing while it executes.
                var runnable = host.takeNextRunnable()
                while (runnable != null) {
                    runnable.run()
                    runnable = host.takeNextRunnable()
                }
                // The flag is rechecked under the lock that dispatch uses. It is cleared only when
                // the queue is truly empty, so a block enqueued after the inner loop ended is run
                // by another pass and is never left without a scheduled drain.
                hasNext = synchronized(host.lock) {
                    if (host.runnableQueue.isEmpty()) {
                        host.isDispatchScheduled = false
                        false
                    } else {
                        true
                    }
                }
            } while (hasNext)
        }
    }

    override fun dispatch(context: CoroutineContext, block: Runnable): Unit =
        synchronized(lock) {
            runnableQueue.addLast(block)
            if (!isDispatchScheduled) {
                isDispatchScheduled = true
                handler.post(frameRunnable)
                // The frame callback is registered only when isFrameCallbackScheduled is still
                // false; the handler post happens whenever a new drain is scheduled.
                if (!isFrameCallbackScheduled) {
                    isFrameCallbackScheduled = true
                    choreographer.postFrameCallback(frameRunnable)
                }
            }
        }

    fun takeNextRunnable(): Runnable? =
        synchronized(lock) {
            if (runnableQueue.isEmpty()) null else runnableQueue.removeFirst()
        }
}
