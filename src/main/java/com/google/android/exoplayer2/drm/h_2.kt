/*
 * Runs one of many unrelated deferred jobs, chosen by the integer `mode`, on the single `target`
 * object. Each branch casts `target` to the type it expects. Mode and target are fixed at
 * construction, so an instance always runs the same branch, and a target of the wrong type for its
 * mode fails with a ClassCastException only when run. Most modes just forward to a method of the
 * target. The longer branches release a preacquired DRM session, count down work under a lock,
 * scan an activity's clickable views, advance spring animations by one frame, persist a string
 * queue to preferences, and run a constraint-checked delegated worker.
 */
package com.google.android.exoplayer2.drm

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.Choreographer
import android.view.View

import androidx.work.impl.workers.ConstraintTrackingWorker

import com.android.billingclient.api.BillingClient
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.StyledPlayerControlView
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.ResponseInfo
import com.google.firebase.messaging.d0_2
import com.ironsource.adapters.applovin.AppLovinAdapter
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.jalsatix.IAPPlatformExtension
import com.unity3d.ads.InitializationListener
import com.unity3d.ads.core.domain.InternalLoadListener
import com.unity3d.services.ads.UnityAdsImplementation
import com.unity3d.services.ads.gmascar.managers.BiddingBaseManager
import com.unity3d.services.ads.operation.show.ShowOperationState
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.view.ScarBannerContainer
import com.unity3d.services.core.properties.SdkProperties

import animation.AnimationScheduler
import animation.DurationScaleListener
import animation.SpringMotion
import constraints.ConstraintChecker
import app.coroutines.TaskContinuation
import coroutines.ScopeLaunch
import coroutines.TaskScope
import deferred.DeferredAction
import dispatch.DispatchTask
import executors.SerialTaskExecutor
import exec.TaskExecutor
import frames.RunnableFrameCallback
import futures.CancellationMarker
import logging.ConstraintLog
import privacy.SensitiveData
import queue.PreferenceQueue
import queue.ScopedWork
import safety.CrashGuard
import app.adapter.ErrorTrackingHandle
import text.Concat
import tracking.ClickListenerAttacher
import tracking.ViewScanner
import tracking.ViewTraversal
import app.ui.util.UiHelpers
import workmanager.WorkManagerInstance

import io.bidmachine.ads.networks.gam_dynamic.f0_2
import io.bidmachine.ads.networks.gam_dynamic.p_2
import io.bidmachine.ads.networks.gam_dynamic.versions.v21_0_0.k_2
import io.bidmachine.protobuf.Waterfall

import java.util.ArrayDeque

/**
 * `target` is not typed, so the code that creates an instance is responsible for pairing it with
 * the mode whose branch can cast it.
 */
class h_2(
    @JvmField val target: Any,
    @JvmField val mode: Int
) : Runnable {

    /**
     * The owner argument is not stored; only the intent is kept, with mode 8, so running it hands
     * that intent to the static `a` of the messaging `h_2`.
     */
    constructor(owner: com.google.firebase.messaging.h_2, intent: Intent) : this(intent, 8)

    /**
     * Each call runs exactly one branch; any mode outside 0..28 (including negatives) falls to the
     * final else branch.
     */
    override fun run() {
        when (mode) {
            0 -> {
                val session = target as i_2
                // `c` is tested before the work and set after it, so running the same target again
                // does nothing; it is set even when `b` is null.
                if (!session.c) {
                    val drmSession: DrmSession? = session.b
                    if (drmSession != null) {
                        // `release` is called with `a` as its argument only when `b` is non-null;
                        // the removal below happens either way.
                        drmSession.release(session.a)
                    }
                    session.d.preacquiredSessionReferences.remove(session)
                    session.c = true
                }
            }
            1 -> (target as d_2).release(null)
            2 -> {
                val provider = target as com.google.android.exoplayer2.mediacodec.f_2
                // All of this happens under the lock `a`, and only while `l` is false. The counter
                // `k` is decremented: reaching exactly zero calls `a()`, while going below zero
                // calls `b` with an IllegalStateException. For example, k=1 becomes 0 and calls
                // a(), but k=0 becomes -1 and reports the exception.
                synchronized(provider.a) {
                    if (!provider.l) {
                        provider.k = provider.k - 1
                        if (provider.k <= 0) {
                            if (provider.k < 0) {
                                provider.b(IllegalStateException())
                            } else {
                                provider.a()
                            }
                        }
                    }
                }
            }
            3 -> DownloadHelper.g(target as DownloadHelper)
            4 -> (target as com.google.android.exoplayer2.offline.s_2).a()
            5 -> DefaultTimeBar.b(target as DefaultTimeBar)
            6 -> StyledPlayerControlView.a(target as StyledPlayerControlView)
            7 -> SphericalGLSurfaceView.a(target as SphericalGLSurfaceView)
            8 -> com.google.firebase.messaging.h_2.a(target as Intent)
            // Writes the queued strings to preferences; see persistJoinedValues.
            9 -> persistJoinedValues()
            10 -> {
                val wrapper = target as d0_2
                // Logs the intent's action, then completes `b` with null so whoever waits on it is
                // released.
                Log.w(
                    "FirebaseMessaging", "Service took too long to process intent: " + wrapper.a.action + " finishing."
                )
                wrapper.b.trySetResult(null)
            }
            11 -> AppLovinAdapter.g(target as AppLovinAdapter)
            12 -> {
                val work = target as ScopedWork
                // Starts a new continuation for the work inside the work's own scope, rather than
                // running it on this thread.
                ScopeLaunch.launch(work.scope as TaskScope, null, null, TaskContinuation(work, null, 1), 3)
            }
            13 -> (target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.f_2).destroy()
            14 -> IAPPlatformExtension.a(target as BillingClient)
            15 -> UnityAdsImplementation.b(target as InternalLoadListener)
            16 -> BiddingBaseManager.c(target as BiddingBaseManager)
            17 -> ShowOperationState.a(target as ShowOperationState)
            18 -> BannerView.a(target as BannerView)
            19 -> ScarBannerContainer.a(target as ScarBannerContainer)
            20 -> SdkProperties.e(target as InitializationListener)
            21 -> runConstrainedDelegate()
            22 -> {
                val tracker = target as ViewScanner
                val wReference = tracker.activityReference
                // When CrashGuard has ViewScanner disabled, the scan is skipped entirely.
                if (!CrashGuard.isDisabled(ViewScanner::class.java)) {
                    try {
                        // The activity is read from the weak reference twice, and both reads must
                        // be non-null; if it has been collected, nothing is attached.
                        val rootView: View? = UiHelpers.getRootViewOrNull(wReference.get() as Activity?)
                        val activity: Activity? = wReference.get() as Activity?
                        if (rootView != null && activity != null) {
                            ViewTraversal.clickableViews(rootView).forEach { view ->
                                if (!SensitiveData.isSensitive(view)) {
                                    val viewIdentifier: String = ViewTraversal.textOf(view)
                                    // Only views with non-empty text of at most 300 characters get
                                    // a listener; a 301-character label is skipped.
                                    if (viewIdentifier.isNotEmpty() && viewIdentifier.length <= 300) {
                                        ClickListenerAttacher.attach(view, rootView, activity.localClassName)
                                    }
                                }
                            }
                        }
                    } catch (ignored: Exception) {
                        // Ignore exception
                    } catch (throwable: Throwable) {
                        CrashGuard.handle(ViewScanner::class.java, throwable)
                    }
                }
            }
            23 -> LevelPlayNativeAd.c(target as LevelPlayNativeAd)
            24 -> {
                // The lists stepped here belong to the scheduler reached through the target's
                // dispatcher, not to the target itself.
                val choreographer = (target as AnimationScheduler).dispatcher.scheduler as AnimationScheduler
                val frameTimeMillis = SystemClock.uptimeMillis()
                val animations = choreographer.animations
                // This second clock read is the cutoff for start delays: an animation whose delay
                // is at or after it is skipped this frame. Once its delay has passed, the delay
                // entry is removed and the animation steps normally from then on.
                val nextInterpolatorTime = SystemClock.uptimeMillis()

                for (i in 0 until animations.size) {
                    val interpolator = animations[i] as SpringMotion?
                    if (interpolator != null) {
                        val delays = choreographer.delays
                        val delay = delays[interpolator] as Long?
                        if (delay != null) {
                            if (delay >= nextInterpolatorTime) {
                                continue
                            }
                            delays.remove(interpolator)
                        }

                        val lastFrameTime = interpolator.lastFrameTime
                        // A last frame time of 0 marks the first frame: only the time is recorded
                        // and the current value applied, with no physics step.
                        if (lastFrameTime == 0L) {
                            interpolator.lastFrameTime = frameTimeMillis
                            interpolator.applyValue(interpolator.value)
                        } else {
                            interpolator.lastFrameTime = frameTimeMillis
                            val durationScale = SpringMotion.getScheduler().durationScale
                            // A duration scale of zero gives the largest possible step. Otherwise,
                            // elapsed time is divided by the scale, so 16 ms at scale 0.5 gives a
                            // 32 ms step.
                            val deltaTime = if (durationScale == 0.0f) {
                                2147483647L
                            } else {
                                ((frameTimeMillis - lastFrameTime) / durationScale).toLong()
                            }
                            val isDone: Boolean
                            // An end request skips the physics step: any pending target is adopted
                            // first, then the value snaps to the final position with zero
                            // velocity. Float.MAX_VALUE in pendingPosition means no target is
                            // pending.
                            if (interpolator.endRequested) {
                                val pendingPosition = interpolator.pendingPosition
                                if (pendingPosition != Float.MAX_VALUE) {
                                    interpolator.spring.finalPosition = pendingPosition.toDouble()
                                    interpolator.pendingPosition = Float.MAX_VALUE
                                }
                                interpolator.value = interpolator.spring.finalPosition.toFloat()
                                interpolator.velocity = 0.0f
                                interpolator.endRequested = false
                                isDone = true
                            } else {
                                if (interpolator.pendingPosition != Float.MAX_VALUE) {
                                    // advance half a step with the old target, then half with the pending one
                                    val spring = interpolator.spring
                                    // The division is integer division, so an odd step loses a
                                    // millisecond; for example, 33 ms becomes two halves of 16.
                                    val halfTime = deltaTime / 2L
                                    val midState = spring.update(
                                        interpolator.value.toDouble(),
                                        interpolator.velocity.toDouble(),
                                        halfTime
                                    )
                                    val updatedSpring = interpolator.spring
                                    updatedSpring.finalPosition = interpolator.pendingPosition.toDouble()
                                    interpolator.pendingPosition = Float.MAX_VALUE
                                    val endState = updatedSpring.update(
                                        midState.value.toDouble(),
                                        midState.velocity.toDouble(),
                                        halfTime
                                    )
                                    interpolator.value = endState.value
                                    interpolator.velocity = endState.velocity
                                } else {
                                    val state = interpolator.spring.update(
                                        interpolator.value.toDouble(),
                                        interpolator.velocity.toDouble(),
                                        deltaTime
                                    )
                                    interpolator.value = state.value
                                    interpolator.velocity = state.velocity
                                }
                                // Clamping to ±Float.MAX_VALUE turns an overflowed infinite result
                                // back into a finite value before the settle test.
                                interpolator.value = Math.max(interpolator.value, -Float.MAX_VALUE)
                                interpolator.value = Math.min(interpolator.value, Float.MAX_VALUE)
                                val clampedValue = interpolator.value
                                val velocity = interpolator.velocity
                                val spring = interpolator.spring
                                // The animation settles only when both speed and distance to the
                                // target are under their thresholds. For example, with a value
                                // threshold of 0.01, a value of 99.995 heading to 100 at low speed
                                // snaps to exactly 100 and stops.
                                if (!(Math.abs(velocity) < spring.velocityThreshold) ||
                                    !(Math.abs(clampedValue - spring.finalPosition.toFloat()) < spring.valueThreshold)
                                ) {
                                    isDone = false
                                } else {
                                    interpolator.value = interpolator.spring.finalPosition.toFloat()
                                    interpolator.velocity = 0.0f
                                    isDone = true
                                }
                            }

                            // Clamped again so the end-request path, which skipped the clamp
                            // above, also stays in range.
                            interpolator.value = Math.min(interpolator.value, Float.MAX_VALUE)
                            interpolator.value = Math.max(interpolator.value, -Float.MAX_VALUE)

                            // The value is applied on every stepped frame before the end handling,
                            // so the final snapped value is shown before the animation is dropped.
                            interpolator.applyValue(interpolator.value)

                            // On finishing, the animation's slot is set to null rather than
                            // removed, so the outer index loop keeps valid indices; listDirty
                            // makes the list be compacted after the loop. Resetting lastFrameTime
                            // to 0 makes a restart begin with a fresh first frame.
                            if (isDone) {
                                val listeners = interpolator.endListeners
                                interpolator.running = false
                                val owner = SpringMotion.getScheduler()
                                owner.delays.remove(interpolator)
                                val ownerAnimations = owner.animations
                                val index = ownerAnimations.indexOf(interpolator)
                                if (index >= 0) {
                                    ownerAnimations[index] = null
                                    owner.listDirty = true
                                }
                                interpolator.lastFrameTime = 0L
                                for (j in 0 until listeners.size) {
                                    if (listeners[j] != null) {
                                        // a registered end listener cannot be cast to a listener type
                                        throw ClassCastException()
                                    }
                                }
                                // Null listener slots are removed back to front so that each
                                // removal does not shift indices not yet visited.
                                for (j in listeners.size - 1 downTo 0) {
                                    if (listeners[j] == null) {
                                        listeners.removeAt(j)
                                    }
                                }
                            }
                        }
                    }
                }
                // Compaction happens at most once per frame, after every animation has been
                // stepped.
                if (choreographer.listDirty) {
                    for (i in animations.size - 1 downTo 0) {
                        if (animations[i] == null) {
                            animations.removeAt(i)
                        }
                    }
                    if (animations.isEmpty()) {
                        // On API 33 and later, the duration-scale listener is unregistered once no
                        // animations remain, and its holder is cleared so it can be registered
                        // again later.
                        if (Build.VERSION.SDK_INT >= 33) {
                            val holder = choreographer.durationScaleHolder
                            ValueAnimator.unregisterDurationScaleChangeListener(
                                holder.listener as DurationScaleListener
                            )
                            holder.listener = null
                        }
                    }
                    choreographer.listDirty = false
                }
                // The next frame callback is posted only while animations remain, so the loop
                // stops by itself once the last one finishes.
                if (animations.isNotEmpty()) {
                    val frameScheduler = choreographer.frameCallbackScheduler
                    val frameRunnable = choreographer.frameRunnable
                    (frameScheduler.choreographer as Choreographer).postFrameCallback(
                        RunnableFrameCallback(frameRunnable)
                    )
                }
            }
            25 -> DeferredAction.execute(target as DeferredAction)
            26 -> {
                val handler = target as ErrorTrackingHandle
                val executor = handler.taskExecutor as TaskExecutor
                (executor as SerialTaskExecutor).execute(DispatchTask(handler, 4))
            }
            27 -> {
                val biddingRequest = target as io.bidmachine.ads.networks.gam.l_2
                try {
                    // Any Throwable from `b()` goes to `a_2.g` instead of escaping run.
                    biddingRequest.b()
                } catch (th: Throwable) {
                    io.bidmachine.core.a_2.g(th)
                }
            }
            28 -> {
                val dynamicRequest = target as io.bidmachine.ads.networks.gam_dynamic.o_2
                try {
                    // Same guard as mode 27: failures go to `a_2.g` rather than to the thread
                    // running this task.
                    dynamicRequest.b()
                } catch (th: Throwable) {
                    io.bidmachine.core.a_2.g(th)
                }
            }
            else -> {
                val adListener = target as com.google.ads.mediation.e
                val adapter = adListener.c as io.bidmachine.ads.networks.gam_dynamic.versions.v21_0_0.d_2
                // Without an ad view, the result is null. With one, a `p_2` is built if either the
                // price or the response text is present, and it may hold just one of them.
                val adView: BaseAdView? = adapter.l
                val result: p_2?
                if (adView != null) {
                    // the strings are field names looked up on the ad view
                    val price: Waterfall.Result.EstimatedPrice? =
                        k_2.c(adView, arrayOf("zza", "zzj", "zza", "a", "a", "k", "ae"))
                    val responseInfo: ResponseInfo? = adView.responseInfo
                    val info: String? = responseInfo?.toString()
                    result = if (price != null || info != null) {
                        p_2(price, info)
                    } else {
                        null
                    }
                } else {
                    result = null
                }
                // The same result, possibly null, goes first to the adapter and then to the
                // listener's `d`.
                adapter.e(result)
                (adListener.d as f0_2).b(adapter, result)
            }
        }
    }

    /**
     * Joins every queued string followed by the separator, so the text always ends with a
     * separator. For example, ["a","b"] with "," stores "a,b,", and an empty queue stores an empty
     * string.
     */
    private fun persistJoinedValues() {
        val pref = target as PreferenceQueue
        // The queue's lock is held across the join and the synchronous commit, so the stored text
        // matches one consistent snapshot of the queue.
        synchronized(pref.items as ArrayDeque<*>) {
            val editor = (pref.preferences as SharedPreferences).edit()
            val key = pref.key as String
            val builder = StringBuilder()
            @Suppress("UNCHECKED_CAST")
            for (value in pref.items as ArrayDeque<String>) {
                builder.append(value)
                builder.append(pref.separator as String)
            }
            editor.putString(key, builder.toString()).commit()
        }
    }

    /**
     * Every path except the cancelled one completes `d`. The `n_2` value goes with the retry log
     * messages, and the `m_2` value goes with the give-up paths. If `d` already holds a
     * CancellationMarker, the method returns without touching it.
     */
    private fun runConstrainedDelegate() {
        val delegate = target as ConstraintTrackingWorker
        if (delegate.d.value is CancellationMarker) {
            return
        }
        val delegateClassName =
            delegate.inputData.b("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME")
        val logger = androidx.work.r_2.d()
        if (delegateClassName.isNullOrEmpty()) {
            logger.b(ConstraintLog.TAG, "No worker to delegate to.")
            delegate.d.set(androidx.work.m_2())
            return
        }
        // The created worker is kept in `e` so the listener attached to its future can reach it; a
        // null result from the factory ends the work with `m_2`.
        delegate.e = delegate.workerFactory.a(
            delegate.applicationContext,
            delegateClassName,
            delegate.a
        )
        if (delegate.e == null) {
            logger.a(ConstraintLog.TAG, "No worker to delegate to.")
            delegate.d.set(androidx.work.m_2())
            return
        } else {
            val workManager = WorkManagerInstance.getInstance(delegate.applicationContext)
            // The work spec is looked up by this worker's own id; if none is found, the work ends
            // with `m_2`.
            val workSpec = workManager.database.workSpecDao().getWorkSpec(delegate.id.toString())
            if (workSpec == null) {
                delegate.d.set(androidx.work.m_2())
                return
            } else {
                // The checker is given only this one work spec, so allMet reports on this worker's
                // constraints alone.
                val trackers = ConstraintChecker(workManager.trackers, delegate)
                trackers.replace(kotlin.collections.y_2.c(workSpec))
                val delegateId = delegate.id.toString()
                if (!trackers.allMet(delegateId)) {
                    logger.a(
                        ConstraintLog.TAG,
                        String.format(
                            "Constraints not met for delegate %s. Requesting retry.",
                            delegateClassName
                        )
                    )
                    delegate.d.set(androidx.work.n_2())
                    return
                } else {
                    logger.a(
                        ConstraintLog.TAG,
                        "Constraints met for delegate $delegateClassName"
                    )
                    try {
                        // The delegate's future is watched on the background executor, with a
                        // listener given both this worker and that future.
                        val innerFuture = delegate.e!!.startWork()
                        innerFuture.addListener(
                            com.google.firebase.messaging.m_2(13, delegate, innerFuture),
                            delegate.backgroundExecutor
                        )
                    } catch (throwable: Throwable) {
                        val tag = ConstraintLog.TAG
                        val message = Concat.join("Delegated worker ", delegateClassName, " threw exception in startWork.")
                        // 3 is Log.DEBUG, so the exception's stack trace is logged only when the
                        // logger's level allows debug output.
                        if (logger.a <= 3) {
                            Log.d(tag, message, throwable)
                        }
                        // Under lock `b`, the flag `c` decides the outcome: when it is set, the
                        // work asks for a retry with `n_2`; otherwise it ends with `m_2`.
                        synchronized(delegate.b) {
                            if (delegate.c) {
                                logger.a(tag, "Constraints were unmet, Retrying.")
                                delegate.d.set(androidx.work.n_2())
                            } else {
                                delegate.d.set(androidx.work.m_2())
                            }
                        }
                    }
                }
            }
        }
    }
}
