/*
 * Bundles many unrelated jobs into one Runnable that picks its work by the integer kind and casts
 * target to the type that kind expects. Kinds 4 and 5 delegate to private helpers, and kind 5 in
 * turn calls checkUpdatedTables inside a transaction it opens. Kinds 0 and 28 repost the same
 * instance, so one object drives a frame loop until its stop condition holds. Kind 3 removes its
 * own pending posts first. Several kinds release a held view or controller and then null the
 * field, so a repeated run does nothing.
 */
package dispatch

import android.content.ComponentName
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.animation.AnimationUtils

import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.AndroidComposeView
import androidx.core.view.p0_2
import androidx.lifecycle.a0_2

import com.facebook.ads.MediaView
import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.measurement.internal.zzfy
import com.google.android.gms.measurement.internal.zzhk
import com.google.android.gms.measurement.internal.zzic
import com.google.android.gms.measurement.internal.zznf
import com.google.android.gms.measurement.internal.zznn
import com.google.android.gms.measurement.internal.zzoc
import com.google.android.gms.measurement.internal.zzok
import com.google.android.gms.measurement.internal.zzpg
import com.google.android.gms.measurement.internal.zzph
import com.google.android.gms.measurement.internal.zzw
import com.google.android.material.textfield.TextInputLayout

import app.media.BackgroundTransition
import app.media.DelayedTask
import app.media.ServiceTask
import app.media.TriggerTask
import app.media.UploadCache
import app.media.UploadDatabase
import app.media.UploadQueue
import app.media.UploadTrigger
import app.media.WorkerTask

import app.coroutines.TableChangeTracker
import app.coroutines.TableObserverWrapper

import app.actionbar.ToolbarActionHost
import app.analytics.ErrorReason
import app.analytics.EventReporter
import app.analytics.EventType
import app.callbacks.DispatchCallback
import app.drawable.RefreshableDrawable
import app.errors.ErrorDetails
import app.ignite.IgniteConnection
import app.logging.LogDispatcher
import app.menu.MenuModel
import app.sqlite.SqlQuery
import app.util.ValueHolder
import app.widget.StateController

import io.bidmachine.AdRequest
import io.bidmachine.TrackEventType
import io.bidmachine.iab.utils.s_2
import io.bidmachine.iab.utils.x_2
import io.bidmachine.s1_2
import io.bidmachine.t1_2

import java.lang.ref.WeakReference

/**
 * No check ties kind to the type of target at construction; a mismatched pair fails with
 * ClassCastException only when run.
 */
class TaskRunnable(val target: Any, val kind: Int) : Runnable {
    /**
     * The marker argument is never read; it only selects this overload, which fixes kind 13.
     */
    constructor(controller: zzpg, marker: zzph) : this(controller, 13)
    /**
     * The flag is never read; this overload always yields kind 9.
     */
    constructor(trigger: UploadTrigger, flag: Boolean) : this(trigger, 9)
    /**
     * Holds the loader weakly, so kind 21 skips its work if the loader was collected before the
     * task ran.
     */
    constructor(loader: t1_2) : this(WeakReference(loader), 21)

    /**
     * Collects the first-column ids of every log row flagged invalidated = 1 into a set, so
     * repeated ids collapse: rows 2, 5, 5 give {2, 5}. Only when something was found does it run
     * the tracker's cleanupStatement, which must then be non-null. refreshInvalidation calls it
     * inside a transaction, so the read and the cleanup commit or roll back together.
     */
    fun checkUpdatedTables(): Set<Int> {
        val tracker = target as TableChangeTracker
        val invalidatedTableIds = buildSet {
            (tracker.database.query(
                SqlQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;", 0)
            ) as Cursor).use { cursor ->
                while (cursor.moveToNext()) {
                    add(cursor.getInt(0))
                }
            }
        }
        if (invalidatedTableIds.isNotEmpty()) {
            checkNotNull(tracker.cleanupStatement)
            val statement = requireNotNull(tracker.cleanupStatement)
            statement.executeUpdateDelete()
        }
        return invalidatedTableIds
    }

    /**
     * Under the lock on liveData.a, takes field f and puts the sentinel a0_2.k in its place, so a
     * second run sees the sentinel rather than the same value again; i is called after the lock is
     * released.
     */
    private fun dispatchPendingValue() {
        @Suppress("UNCHECKED_CAST")
        val liveData = target as a0_2<Any?>
        val pendingValue = synchronized(liveData.a) {
            val value = liveData.f
            liveData.f = a0_2.k
            value
        }
        liveData.i(pendingValue)
    }

    /**
     * Holds the database read lock while checking and querying, then notifies observers only after
     * releasing it. It returns early, with nothing notified, when the tracker is not initialized,
     * when no refresh is pending, or when the writable database is already inside a transaction. A
     * closed or failing database shows up as IllegalStateException or SQLiteException; either one
     * is logged and treated as an empty set.
     */
    private fun refreshInvalidation() {
        val tracker = target as TableChangeTracker
        val readLock = tracker.database.readWriteLock.readLock()
        readLock.lock()
        val invalidatedTables: Set<Int> = try {
            if (!tracker.ensureInitialized()) {
                return
            }
            // compareAndSet tests and clears the pending flag in one step, so only one of two
            // concurrent runs proceeds; the flag stays cleared even if the next check returns
            // early.
            if (!tracker.pendingRefresh.compareAndSet(true, false)) {
                return
            }
            if (tracker.database.openHelper().getWritableDatabase().inTransaction()) {
                return
            }
            val writableDatabase = tracker.database.openHelper().getWritableDatabase()
            writableDatabase.beginTransactionNonExclusive()
            // If checkUpdatedTables throws, setTransactionSuccessful is never reached, so
            // endTransaction rolls the cleanup back.
            try {
                val updated = checkUpdatedTables()
                writableDatabase.setTransactionSuccessful()
                updated
            } finally {
                writableDatabase.endTransaction()
            }
        } catch (ex: IllegalStateException) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", ex)
            emptySet()
        } catch (ex: SQLiteException) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", ex)
            emptySet()
        } finally {
            // The early returns inside the try also pass through here, so the read lock is
            // released on every path.
            readLock.unlock()
        }
        if (invalidatedTables.isNotEmpty()) {
            // Each observer gets the whole set, and the map is locked so no observer is added or
            // removed while the loop runs.
            synchronized(tracker.observerMap) {
                for (entry in tracker.observerMap) {
                    (entry.value as TableObserverWrapper).notifyTables(invalidatedTables)
                }
            }
        }
    }

    override fun run() {
        when (kind) {
            0 -> {
                // Auto-scroll frame step: while animating, it scrolls once per animation frame and
                // reposts itself; clearing animating ends the loop.
                val scroller = target as ListAutoScroller
                val list = scroller.targetView
                val ramp = scroller.ramp
                if (!scroller.animating) return
                // A reset restarts the ramp at the current time with no stop time set yet.
                if (scroller.needsReset) {
                    scroller.needsReset = false
                    val startTime = AnimationUtils.currentAnimationTimeMillis()
                    ramp.startTime = startTime
                    ramp.stopTime = -1L
                    ramp.lastUpdateTime = startTime
                    ramp.stopValue = 0.5f
                }
                // Stops once a stop time is set and its ramp-down duration has fully passed, or
                // when shouldAnimate() is false; returning without reposting ends the loop.
                if (ramp.stopTime > 0L &&
                    AnimationUtils.currentAnimationTimeMillis() > ramp.stopTime + ramp.rampDownDuration ||
                    !scroller.shouldAnimate()
                ) {
                    scroller.animating = false
                    return
                }
                // A synthetic ACTION_CANCEL (action 3) at 0,0 makes the list drop any touch
                // gesture in progress before programmatic scrolling starts.
                if (scroller.needsCancel) {
                    scroller.needsCancel = false
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0)
                    list.onTouchEvent(cancelEvent)
                    cancelEvent.recycle()
                }
                // A zero lastUpdateTime means the ramp was never started, so no elapsed time can
                // be measured.
                if (ramp.lastUpdateTime != 0L) {
                    val now = AnimationUtils.currentAnimationTimeMillis()
                    val value = ramp.getValueAt(now)
                    val elapsed = now - ramp.lastUpdateTime
                    ramp.lastUpdateTime = now
                    // The factor 4v − 4v² is 0 at v = 0 and v = 1 and peaks at 1 when v = 0.5; for
                    // example, 16 ms elapsed, v = 0.5 and targetVelocity 2 give 16 × 1 × 2 = 32
                    // px, and toInt truncates toward zero.
                    val delta = (elapsed * (value * 4.0f + -4.0f * value * value) * ramp.targetVelocity).toInt()
                    scroller.listView.scrollListBy(delta)
                    p0_2.a
                    list.postOnAnimation(this)
                } else {
                    throw RuntimeException("Cannot compute scroll delta before calling start()")
                }
            }

            1 -> {
                val connection = target as IgniteConnection
                // The bind happens while holding connection.lock, and the connection object itself
                // is passed as the ServiceConnection.
                synchronized(connection.lock) {
                    val intent = Intent()
                    intent.setClassName(
                        connection.packageName, "com.digitalturbine.ignite.cl.IgniteRemoteService"
                    )
                    val context = connection.context
                    if (context != null) {
                        try {
                            // Flag 1 is Context.BIND_AUTO_CREATE.
                            context.bindService(intent, connection, 1)
                        } catch (e: Throwable) {
                            val args = arrayOf<Any>(e)
                            val logger = LogDispatcher.INSTANCE.logger
                            logger?.e("Failed to bind IgniteRemoteService", *args)
                            // Failures whose message mentions "Too many bind requests" are only
                            // logged; any other failure, including one with a null message, is
                            // also reported as an event.
                            if (e.message?.contains("Too many bind requests") != true) {
                                EventReporter.report(
                                    EventType.ONE_DT_GENERAL_ERROR,
                                    ErrorDetails.describe(e, ErrorReason.IGNITE_SERVICE_UNAVAILABLE)
                                )
                            }
                        }
                    }
                }
            }

            2 -> {
                try {
                    // Exactly two exceptions are swallowed, matched by their full message text;
                    // the same exception type with any other or null message is rethrown.
                    ComponentActivity.`access$001`(target as ComponentActivity)
                } catch (e: IllegalStateException) {
                    if (!TextUtils.equals(e.message, "Can not perform this action after onSaveInstanceState")) {
                        throw e
                    }
                } catch (e: NullPointerException) {
                    if (!TextUtils.equals(
                            e.message, "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference"
                        )
                    ) {
                        throw e
                    }
                }
            }

            3 -> {
                val view = target as AndroidComposeView
                // Removes any other pending post of this runnable, so one resend happens even if
                // it was posted more than once.
                view.removeCallbacks(this)
                val event = view.e0
                if (event != null) {
                    // tool type 3 is a mouse
                    val isMouse = event.getToolType(0) == 3
                    val action = event.actionMasked
                    // ACTION_UP (1) never resends; for a mouse, ACTION_HOVER_EXIT (10) does not
                    // either.
                    val shouldResend = if (isMouse) action != 10 && action != 1 else action != 1
                    if (shouldResend) {
                        // Hover move (7) and hover enter (9) pass 7; every other action passes 2.
                        val eventType = if (action != 7 && action != 9) 2 else 7
                        view.v(event, eventType, view.f0, false)
                    }
                }
            }

            4 -> dispatchPendingValue()

            5 -> refreshInvalidation()

            6 -> {
                val passwordToggleButton = (target as TextInputLayout).c.g
                // jumpDrawablesToCurrentState makes the state change from the click show at once
                // instead of animating.
                passwordToggleButton.performClick()
                passwordToggleButton.jumpDrawablesToCurrentState()
            }

            7 -> {
                val m = target as MediaView
                // Tears down the current views and component API, builds a new media view API from
                // the constructor context, and attaches it before initializing it with the stored
                // constructor parameters.
                m.removeAllViews()
                m.mAdComponentViewApi = null
                m.mMediaViewApi =
                    DynamicLoaderFactory.makeLoader(m.mConstructorParams.getContext())
                        .createMediaViewApi()
                m.attachAdComponentViewApi(m.mMediaViewApi)
                m.mMediaViewApi.initialize(m.mConstructorParams, m)
            }

            8 -> {
                (target as StateController).setState(0)
            }

            // Makes the same controller.M() call that ends the kind 13 initialization.
            9 -> {
                (target as UploadTrigger).controller.M()
            }

            10 -> {
                (target as zznf).c.q0(
                    ComponentName(
                        ((target as zznf).c.a as zzic).a, "com.google.android.gms.measurement.AppMeasurementService"
                    )
                )
            }

            11 -> {
                // target is a ValueHolder whose value is a zznf; the worker is passed to zzic.j
                // before a WorkerTask is handed to it.
                val service = ((target as ValueHolder).value as zznf).c
                val worker = (service.a as zzic).g
                zzic.j(worker)
                worker.o0(WorkerTask(service, 0))
            }

            12 -> {
                val transition = target as BackgroundTransition
                // Backgrounding path: it logs, sets the store's backgrounded flag, and sets
                // listener.d before the engagement, service and upload steps below.
                val listener = transition.owner.listener as zzoc
                listener.f0()
                val app = listener.a as zzic
                val log = app.f
                val context = app.a
                zzic.j(log)
                log.m.a("Application going to the background")
                val store = app.e
                zzic.h(store)
                store.backgrounded.set(true)
                listener.f0()
                listener.d = true
                val config = app.d
                // Engagement is recorded and the tracker's DelayedTask is cancelled only when
                // config.t0() is false.
                if (!config.t0()) {
                    val elapsedRealtime = transition.elapsedRealtime
                    val tracker = listener.f
                    tracker.recordEngagement(elapsedRealtime, false, false)
                    (tracker.source as DelayedTask).cancel()
                }
                val timestampMillis = transition.timestampMillis
                zzic.j(log)
                log.l.b(timestampMillis, "Application backgrounded at: timestamp_millis")
                val lifecycle = app.m
                zzic.i(lifecycle)
                lifecycle.f0()
                val lifecycleApp = lifecycle.a as zzic
                lifecycle.g0()
                val service = lifecycleApp.m()
                service.f0()
                service.g0()
                // the service call is skipped when the remote service is older than 242600
                var callService = true
                // The version check applies only when m0() is true; otherwise the service is
                // always called.
                if (service.m0()) {
                    val utils = (service.a as zzic).i
                    zzic.h(utils)
                    if (utils.L0() < 242600) {
                        callService = false
                    }
                }
                if (callService) {
                    val currentService = lifecycleApp.m()
                    currentService.f0()
                    currentService.g0()
                    // The ServiceTask is built with kind 2 and the result of v0(true) on the same
                    // service instance.
                    val appInfo = currentService.v0(true)
                    currentService.t0(ServiceTask(currentService, appInfo, 2))
                }
                // A batch upload is scheduled only when the zzfy.O0 flag is on; the latency is a
                // fixed 1000 ms when F0 is true for this package, and otherwise the configured
                // value read through m0 with zzfy.E.
                if (config.p0(null, zzfy.O0)) {
                    val utils = app.i
                    zzic.h(utils)
                    val latencyMillis = if (utils.F0(context.packageName, config.c)) {
                        1000L
                    } else {
                        config.m0(context.packageName, zzfy.E)
                    }
                    zzic.j(log)
                    log.n.b(latencyMillis, "[sgtm] Scheduling batch upload with minimum latency in millis")
                    zzic.e(app.u)
                    app.u.j0(latencyMillis)
                }
            }

            13 -> {
                // Builds the upload components in a fixed order; each one's h0() runs before it is
                // stored on the controller, and the UploadTrigger is created last.
                val controller = target as zzpg
                controller.f().f0()
                controller.k = zzhk(controller)
                val uploadDatabase = UploadDatabase(controller)
                uploadDatabase.h0()
                controller.c = uploadDatabase
                val host = controller.a
                controller.c0().d = Preconditions.checkNotNull(host)
                val storeComponent = zznn(controller)
                storeComponent.h0()
                controller.i = storeComponent
                val cacheComponent = UploadCache(controller)
                cacheComponent.h0()
                controller.f = cacheComponent
                val queueComponent = UploadQueue(controller)
                queueComponent.h0()
                controller.h = queueComponent
                val handlerComponent = zzok(controller)
                handlerComponent.h0()
                controller.e = handlerComponent
                controller.d = UploadTrigger(controller)
                // A mismatch between r and s is only logged, and initialization still goes on and
                // sets m to true.
                if (controller.r != controller.s) {
                    controller.d().f.c(controller.r, "Not all upload components initialized", controller.s)
                }
                controller.m.set(true)
                controller.d().n.a("UploadController is now fully initialized")
                controller.f().f0()
                val database = controller.c
                // zzpg.S is applied to the database each time before it is used.
                zzpg.S(database)
                database.prepare()
                val checkedDatabase = controller.c
                zzpg.S(checkedDatabase)
                checkedDatabase.f0()
                checkedDatabase.g0()
                if (checkedDatabase.hasDatabase()) {
                    val staleAge = zzfy.w0
                    // A configured age of 0 turns stale-row deletion off.
                    if ((staleAge.a(null) as Long) != 0L) {
                        val sqLiteDatabase = checkedDatabase.openDatabase()
                        val app = checkedDatabase.a as zzic
                        val args = arrayOf(
                            app.k.currentTimeMillis().toString(),
                            staleAge.a(null).toString()
                        )
                        // Deletes rows whose timestamp differs from now by more than the age in
                        // either direction; with now 10000 and age 3000, a row at 6000 (diff 4000)
                        // is deleted and one at 12000 (diff 2000) is kept.
                        val deleted = sqLiteDatabase.delete(
                            "trigger_uris", "abs(timestamp_millis - ?) > cast(? as integer)", args
                        )
                        if (deleted > 0) {
                            val log = app.f
                            zzic.j(log)
                            log.n.b(deleted, "Deleted stale trigger uris. rowsDeleted")
                        }
                    }
                }
                // A stored value of 0 is replaced with the current time; any non-zero value is
                // kept.
                if (controller.i.h.a() == 0L) {
                    controller.i.h.b(controller.n().currentTimeMillis())
                }
                controller.M()
            }

            14 -> {
                val app = (target as zzw).a
                zzic.e(app.u)
                // Schedules the upload with a latency read from zzfy.D, unlike kind 12, which
                // picks its own latency.
                app.u.j0(zzfy.D.a(null) as Long)
            }

            15 -> {
                val app = target as zzic
                val utils = app.i
                val lifecycle = app.m
                zzic.h(utils)
                utils.f0()
                // Only a result of exactly 1 proceeds; any earlier job in lifecycle.l is cancelled
                // before a new thread runs a TriggerTask of kind 3.
                if (utils.A0() == 1L) {
                    zzic.i(lifecycle)
                    lifecycle.f0()
                    val job = lifecycle.l
                    if (job != null) {
                        job.cancel()
                    }
                    zzic.i(lifecycle)
                    val task = TriggerTask(lifecycle, 3)
                    Thread(task).start()
                } else {
                    val log = app.f
                    zzic.j(log)
                    log.i.a("registerTrigger called but app not eligible")
                }
            }

            16 -> {
                val delegate = target as androidx.appcompat.app.a_2
                // Each set bit in Z triggers one L call: Z = 0x1001 calls L(0) and then L(108). Y
                // and Z are then cleared so the same bits are not handled twice.
                if ((delegate.Z and 1) != 0) {
                    delegate.L(0)
                }
                if ((delegate.Z and 0x1000) != 0) {
                    delegate.L(108)
                }
                delegate.Y = false
                delegate.Z = 0
            }

            17 -> {
                val host = target as ToolbarActionHost
                val callback = host.windowCallback
                // Change dispatch is paused while the menu is rebuilt and resumed in finally, even
                // if a callback throws.
                val menu = host.obtainMenu()
                val menuModel = if (menu is MenuModel) menu else null
                if (menuModel != null) {
                    menuModel.stopDispatchingChanges()
                }
                try {
                    menu.clear()
                    // If creation fails, onPreparePanel is skipped; if either returns false, the
                    // menu is cleared so no partly built menu remains.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear()
                    }
                } finally {
                    if (menuModel != null) {
                        menuModel.startDispatchingChanges()
                    }
                }
            }

            18 -> {
                val drawable = target as RefreshableDrawable
                drawable.refresh(true)
                // invalidateSelf asks for a redraw with the refreshed state.
                drawable.invalidateSelf()
            }

            19 -> {
                val repository = io.bidmachine.p_2.a()
                val request = target as AdRequest<*, *>
                // Looks up a stored response for the request parameters; on a miss the request is
                // failed with a_2.f and then cancelled.
                val response = repository.d(request.adRequestParameters)
                if (response != null) {
                    request.processApiRequestSuccess(response)
                } else {
                    request.processApiRequestFail(io.bidmachine.utils.a_2.f, false)
                    request.cancel()
                }
            }

            20 -> {
                try {
                    // Any Throwable from onDestroy goes to core.a_2.g, and u is cleared afterward
                    // on every path.
                    val model = (target as io.bidmachine.j_2).u
                    if (model != null) {
                        model.onDestroy()
                    }
                } catch (e: Throwable) {
                    io.bidmachine.core.a_2.g(e)
                }
                (target as io.bidmachine.j_2).u = null
            }

            // If the loader is still reachable, records an InitLoading event start and then hands
            // an s1_2 built from the loader to k_2.l.
            21 -> {
                val loader = (target as WeakReference<*>).get() as t1_2?
                if (loader != null) {
                    loader.c.eventStart(TrackEventType.InitLoading, null)
                    io.bidmachine.core.k_2.l(s1_2(loader))
                }
            }

            22 -> {
                try {
                    val adapter = target as io.bidmachine.ads.networks.mraid.a_2
                    // The view is released and the field nulled, so a second run finds null and
                    // does nothing; any Throwable is passed to core.a_2.g.
                    val mraidView = adapter.b
                    if (mraidView != null) {
                        mraidView.j()
                        adapter.b = null
                    }
                } catch (e: Throwable) {
                    io.bidmachine.core.a_2.g(e)
                }
            }

            23 -> {
                try {
                    val adapter = target as io.bidmachine.ads.networks.gam.e
                    // Same release-once pattern as kind 22, using field c and method d().
                    val mraidController = adapter.c as io.bidmachine.iab.mraid.h_2?
                    if (mraidController != null) {
                        mraidController.d()
                        adapter.c = null
                    }
                } catch (e: Throwable) {
                    io.bidmachine.core.a_2.g(e)
                }
            }

            24 -> {
                val adapter = target as io.bidmachine.ads.networks.vast.a_2
                // Same release-once pattern with field g, but here nothing catches an exception
                // from u().
                val vastView = adapter.g
                if (vastView != null) {
                    vastView.u()
                    adapter.g = null
                }
            }

            25 -> {
                val networkRequest = target as io.bidmachine.core.i_2
                // The access$100 call always runs; a callback fires only if one is set and the
                // request is not cancelled, with onSuccess for state Success and h with
                // errorResult for any other state.
                io.bidmachine.core.i_2.`_access$100`(networkRequest)
                if (networkRequest.callback != null && !networkRequest.isCanceled()) {
                    if (networkRequest.currentState == io.bidmachine.core.h_2.Success) {
                        networkRequest.callback.onSuccess(networkRequest.requestResult)
                    } else {
                        networkRequest.callback.h(networkRequest.errorResult)
                    }
                }
            }

            26 -> {
                val adView = ((target as ValueHolder).value as io.bidmachine.iab.mraid.b_2).f
                val url = adView.d
                // Loads the URL only when the atomic flag k is unset and the URL is non-empty.
                if (!adView.k.get() && !TextUtils.isEmpty(url)) {
                    adView.b(url, DispatchCallback(adView, 10))
                }
            }

            27 -> {
                val fader = target as io.bidmachine.iab.utils.o_2
                // d is cleared even when no fade runs; the fade goes to alpha 0 over 400 ms on a
                // hardware layer and notifies listener f.
                fader.d = false
                val view = fader.b
                if (view != null && fader.c != null) {
                    view.animate().alpha(0.0f).setDuration(400L).setListener(fader.f).withLayer()
                }
            }

            28 -> {
                val timer = target as s_2
                val listener = timer.b
                // Ticks every 16 ms; elapsed advances only while the view is shown and is capped
                // at e. With e = 1000 and f = 992, the tick sets 1000, reports 100%, calls b() and
                // stops reposting.
                var elapsed = timer.f
                val view = timer.a
                if (view.isShown) {
                    elapsed = Math.min(timer.e, elapsed + 16L)
                    timer.f = elapsed
                    val total = timer.e
                    listener.a(elapsed, elapsed * 100.0f / total, total)
                }
                if (elapsed >= timer.e) {
                    listener.b()
                } else {
                    // While the view is hidden, elapsed stays the same but the loop keeps
                    // reposting.
                    view.postDelayed(this, 16L)
                }
            }

            else -> {
                // Any kind not matched above ends up here, where a() runs and then k is cleared.
                val task = target as x_2
                task.a()
                task.k = false
            }
        }
    }
}
