/*
 * Packs many unrelated deferred calls into one Runnable. The integer a picks a branch in run(),
 * and b and c are the two arguments that branch casts to the types it expects. A caller builds m_2
 * with a matching tag and argument pair and hands it to any executor, handler or thread. Only the
 * three fields are held, so running the same instance again repeats the same call. A mismatched
 * pair fails with ClassCastException only when run() executes, not when the object is built.
 */
package app.media

import android.app.job.JobParameters
import android.content.Context
import android.preference.PreferenceManager
import android.text.TextUtils

import androidx.compose.ui.platform.n0_2
import androidx.work.impl.workers.ConstraintTrackingWorker

import collection.AdPlaybackStates

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ads.AdPlaybackState
import com.google.android.exoplayer2.source.ads.ServerSideAdInsertionMediaSource
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.tasks.TaskCompletionSource
import com.ironsource.environment.thread.IronSourceThreadManager
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.logger.IronSourceError
import com.moloco.sdk.internal.unity_bridge.MolocoUnityShowCallback
import com.moloco.sdk.publisher.MolocoAdError
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.InitializationListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.ads.UnityAdsImplementation
import com.unity3d.services.ads.gmascar.managers.BiddingBaseManager
import com.unity3d.services.ads.gmascar.models.BiddingSignals
import com.unity3d.services.ads.operation.show.ShowOperationState
import com.unity3d.services.core.properties.SdkProperties

import config.ConfigObserver

import coroutine.CoroutineBuildersKt
import coroutine.Resumable

import dispatch.Dispatcher

import future.ResultFuture

import io.bidmachine.Debugger
import io.bidmachine.NetworkRegistry
import io.bidmachine.SessionManager
import io.bidmachine.TrackEventType
import io.bidmachine.ads.networks.gam_dynamic.f0_2
import io.bidmachine.c1_2
import io.bidmachine.protobuf.Waterfall
import io.bidmachine.q1_2
import io.bidmachine.r2_2
import io.bidmachine.u1_2
import io.bidmachine.w0_2

import java.util.concurrent.CountDownLatch

import storage.PreferencesProvider

import suggestions.SuggestionHandler
import suggestions.SuggestionRegistry

import tasks.SequentialExecutor

import worker.WorkerLogTag

// [a] selects the deferred call that run() performs with [b] and [c]
class m_2(@JvmField val a: Int, @JvmField val b: Any?, @JvmField val c: Any?) : Runnable {

    /**
     * Runs on whatever thread the Runnable was posted to. Only branches 0, 22 and 24 catch errors,
     * and branch 16 only guarantees its follow-up step, so an exception from any other branch
     * reaches that thread.
     */
    override fun run() {
            when (a) {
                0 -> {
                    // Completes the TaskCompletionSource with the result of a(), or with the
                    // Exception that a() throws, so anyone waiting on its task sees a completion.
                    // An Error is not caught and escapes run().
                    val onCompleteListener = b as n_2
                    val taskCompletionSource = c as TaskCompletionSource<Any?>
                    try {
                        taskCompletionSource.setResult(onCompleteListener.a())
                    } catch (exception: Exception) {
                        taskCompletionSource.setException(exception)
                    }
                }

                1 -> {
                    IronSourceThreadManager.b(
                        b as Runnable,
                        c as CountDownLatch
                    )
                }

                2 -> {
                    com.ironsource.sdk.controller.v_2.i(
                        b as com.ironsource.sdk.controller.v_2,
                        c as String
                    )
                }

                3 -> {
                    val runnableUtil = b as com.ironsource.sdk.controller.v_2.r_2
                    com.ironsource.sdk.controller.v_2.r_2.a(runnableUtil, c as String)
                }

                // A fixed message covers the not-loaded case, with c as the first argument. Case 5
                // instead takes that argument from the error's ad unit id.
                4 -> {
                    (b as MolocoUnityShowCallback).onAdShowFailed(c as String, "Ad cannot be shown as it was not loaded")
                }

                5 -> {
                    val listener = b as MolocoUnityShowCallback
                    val adError = c as MolocoAdError
                    // Reports the failure with the error's ad unit id and its toString() text as
                    // the message.
                    listener.onAdShowFailed(adError.adUnitId, adError.toString())
                }

                6 -> {
                    UnityAdsImplementation.c(
                        b as IUnityAdsLoadListener,
                        c as String
                    )
                }

                7 -> {
                    BiddingBaseManager.a(
                        b as BiddingBaseManager,
                        c as BiddingSignals
                    )
                }

                8 -> {
                    BiddingBaseManager.b(
                        b as BiddingBaseManager,
                        c as String
                    )
                }

                9 -> {
                    ShowOperationState.b(b as ShowOperationState, c as String)
                }

                10 -> {
                    ShowOperationState.d(
                        b as ShowOperationState,
                        c as UnityAds.UnityAdsShowCompletionState
                    )
                }

                11 -> {
                    SdkProperties.c(
                        b as InitializationListener,
                        c as String
                    )
                }

                12 -> {
                    SdkProperties.b(
                        b as IUnityAdsInitializationListener,
                        c as String
                    )
                }

                13 -> {
                    val worker = b as ConstraintTrackingWorker
                    val innerFuture = c as ResultFuture
                    // Holds worker.b while reading flag c, so the check and the update of future d
                    // happen as one step. When c is set, d is completed with a new
                    // androidx.work.n_2. Otherwise d is handed innerFuture through setFuture.
                    synchronized(worker.b) {
                        if (worker.c) {
                            val future = worker.d
                            WorkerLogTag.tag
                            future.setResult(androidx.work.n_2())
                        } else {
                            worker.d.setFuture(innerFuture)
                        }
                    }
                }

                14 -> {
                    val queriedEvent = b as String
                    val buttonText = c as String
                    SuggestionRegistry.items
                    // Passes b as the first string and c as the second, with an empty FloatArray
                    // as the third argument.
                    SuggestionHandler.handle(queriedEvent, buttonText, FloatArray(0))
                }

                15 -> {
                    LevelPlayNativeAd.e(b as LevelPlayNativeAd, c as IronSourceError)
                }

                16 -> {
                    val executor = b as SequentialExecutor
                    val task = c as Runnable
                    // scheduleNext() sits in finally so the executor moves on to its next task
                    // even when this one throws. The exception still propagates after the next
                    // task is scheduled.
                    try {
                        task.run()
                    } finally {
                        executor.scheduleNext()
                    }
                }

                17 -> {
                    val finalState = b as Resumable<Unit>
                    val context = c as Dispatcher
                    finalState.resumeOn(context, Unit)
                }

                18 -> {
                    val jobService = b as JobInfoSchedulerService
                    val parameters = c as JobParameters
                    JobInfoSchedulerService.a
                    // Passes false as the reschedule flag, so the job is reported done without
                    // asking the system to run it again.
                    jobService.jobFinished(parameters, false)
                }

                19 -> {
                    val adTagLoader = b as com.google.android.exoplayer2.source.ads.a_2
                    val mediaPeriodId = c as MediaSource.MediaPeriodId
                    // Forwards the period's ad group index and its index within the group,
                    // together with imaAdsLoader itself, to handlePrepareComplete.
                    val imaAdsLoader = adTagLoader.b
                    imaAdsLoader.adsLoader.handlePrepareComplete(
                        imaAdsLoader,
                        mediaPeriodId.adGroupIndex,
                        mediaPeriodId.adIndexInAdGroup
                    )
                }

                20 -> {
                    val allocation = b as com.google.android.exoplayer2.source.ads.b_2
                    val blob = c as AdPlaybackState
                    // The state reaches listener c only while flag b is false. Once b is set,
                    // every later update is dropped.
                    if (!allocation.b) {
                        allocation.c.onAdPlaybackState(blob)
                    }
                }

                21 -> {
                    ServerSideAdInsertionMediaSource.a(
                        b as ServerSideAdInsertionMediaSource,
                        c as AdPlaybackStates
                    )
                }

                22 -> {
                    val bidMachineSdkEnvironment = b as w0_2
                    val context = c as Context
                    // The whole setup runs inside one Throwable catch, so a failure at any step
                    // skips all later steps and is only passed to a_2.g.
                    try {
                        Debugger.setup(context)
                        val backgroundListener = bidMachineSdkEnvironment.k
                        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                        // Registers the listener, then calls it once for every key in q1_2.i, so
                        // values already stored are applied now and not only on later changes.
                        sharedPreferences.registerOnSharedPreferenceChangeListener(backgroundListener.a)
                        val fields = q1_2.i
                        for (field in fields) {
                            backgroundListener.a(sharedPreferences, field)
                        }
                        val compareAndSet = bidMachineSdkEnvironment.n
                        // Only the run that flips the flag from false to true submits the init
                        // task. The flag is set before submission, and the catch below does not
                        // reset it.
                        if (compareAndSet.a.compareAndSet(false, true)) {
                            val taskExecutor = c1_2.t()
                            val initTask = io.bidmachine.z_2(0, context, compareAndSet)
                            val executor = taskExecutor as io.bidmachine.utils.task.a_2
                            try {
                                executor.a.execute(initTask)
                            } catch (ignored: Throwable) {
                                // A failed submission is ignored
                            }
                        }
                        val configRequestResolver = bidMachineSdkEnvironment.A
                        val observer = configRequestResolver.observer as ConfigObserver
                        // Posts a u1_2 built from the current observer. start() is called on the
                        // same object only later in this branch, after this post.
                        configRequestResolver.post(u1_2(observer, 0))
                        // A z of 0 means it has not been loaded yet. The stored
                        // first_app_launch_ms is read, and if that is also 0 the current time is
                        // written, so the first-launch time is recorded once and reused
                        // afterwards. For example, a stored 1000 sets z to 1000 with no write.
                        if (bidMachineSdkEnvironment.z == 0L) {
                            val sharedPref = PreferencesProvider.getPreferences(context)
                            var timestamp = io.bidmachine.util.k_2.x(sharedPref, "first_app_launch_ms", 0L)
                            if (timestamp == 0L) {
                                timestamp = System.currentTimeMillis()
                                io.bidmachine.util.k_2.B(sharedPref, "first_app_launch_ms", timestamp)
                            }
                            bidMachineSdkEnvironment.z = timestamp
                        }
                        bidMachineSdkEnvironment.q.initialize(context)
                        // Core networks are registered before the asynchronous network
                        // initialization that follows, which gets null as its second argument.
                        NetworkRegistry.registerCoreNetworks()
                        NetworkRegistry.initializeNetworksAsync(context, null)
                        bidMachineSdkEnvironment.c()
                        bidMachineSdkEnvironment.A.start()
                        io.bidmachine.internal.e.a
                        io.bidmachine.core.a_2.c("BidMachine", "Init Kt")
                        CoroutineBuildersKt.launch(io.bidmachine.internal.e.a, null, null, n0_2(2, null, 1), 3)
                    } catch (error: Throwable) {
                        io.bidmachine.core.a_2.g(error)
                    }
                }

                23 -> {
                    SessionManager.a(b as SessionManager, c as Context)
                }

                24 -> {
                    val gamDynamicPrebidAdSourceBridge = b as io.bidmachine.ads.networks.gam_dynamic.g0_2
                    val adUnitValue = c as Waterfall.Configuration.AdUnit
                    val priceValue = gamDynamicPrebidAdSourceBridge.j
                    val adInstance = gamDynamicPrebidAdSourceBridge.a
                    val loadedAds = gamDynamicPrebidAdSourceBridge.f
                    val distinctId = gamDynamicPrebidAdSourceBridge.d
                    val bestResult = loadedAds.a(distinctId)
                    // Skips loading when a loaded ad already exists for d, its price is at least
                    // this unit's price, and the loaded count for d has reached m. For example, a
                    // unit priced 1.5 against a loaded 2.0 with enough ads is skipped, while a
                    // unit priced 2.5 goes on to load.
                    if (bestResult != null && adUnitValue.getPrice() <= bestResult.d.getPrice() && loadedAds.c(distinctId) >= gamDynamicPrebidAdSourceBridge.m) {
                        io.bidmachine.core.a_2.b(
                            adInstance,
                            io.bidmachine.ads.networks.gam_dynamic.e0_2(gamDynamicPrebidAdSourceBridge, 2)
                        )
                        // The current unit and every entry in k are all marked STATUS_SKIPPED, and
                        // only then is d() called.
                        gamDynamicPrebidAdSourceBridge.a(adUnitValue, Waterfall.Result.AdUnit.Status.STATUS_SKIPPED, null, null)
                        val failedItems = gamDynamicPrebidAdSourceBridge.k
                        val failedIterator = failedItems.iterator()
                        while (failedIterator.hasNext()) {
                            gamDynamicPrebidAdSourceBridge.a(failedIterator.next(), Waterfall.Result.AdUnit.Status.STATUS_SKIPPED, null, null)
                        }
                        gamDynamicPrebidAdSourceBridge.d()
                    } else {
                        try {
                            // A null result from e.a is reported as STATUS_SKIPPED with a "Can't
                            // create InternalAd" error. c(null) is then called, and run() returns
                            // without tracking a load start.
                            val adInternal = gamDynamicPrebidAdSourceBridge.e.a(
                                gamDynamicPrebidAdSourceBridge.c, gamDynamicPrebidAdSourceBridge.i, gamDynamicPrebidAdSourceBridge.d, adUnitValue, r2_2(gamDynamicPrebidAdSourceBridge)
                            ) ?: run {
                                io.bidmachine.core.a_2.b(
                                    adInstance,
                                    io.bidmachine.ads.networks.gam_dynamic.e0_2(gamDynamicPrebidAdSourceBridge, 3)
                                )
                                gamDynamicPrebidAdSourceBridge.a(
                                    adUnitValue,
                                    Waterfall.Result.AdUnit.Status.STATUS_SKIPPED,
                                    null,
                                    io.bidmachine.utils.a_2.c("Can't create InternalAd")
                                )
                                gamDynamicPrebidAdSourceBridge.c(null)
                                return
                            }
                            val internalAdData = (adInternal.g)
                            // The two gam_ keys are added to the ad's data map only when j is
                            // non-empty. A null or empty j leaves the map unchanged.
                            if (!TextUtils.isEmpty(priceValue)) {
                                internalAdData["gam_waterfall_id"] = priceValue
                                val adAdUnitId = adUnitValue.getAdUnitId()
                                internalAdData["gam_ad_unit_id"] = adAdUnitId
                            }
                            val activityRef = gamDynamicPrebidAdSourceBridge.b
                            val eventTrackerValue = f0_2(gamDynamicPrebidAdSourceBridge)
                            // Posts a c_2 for the ad through a_2.b, then hands k_2.m a p_2
                            // carrying the application context and an f0_2 for this bridge. The
                            // load-start event is tracked only after both calls return.
                            io.bidmachine.core.a_2.b(adInternal.a, io.bidmachine.ads.networks.gam_dynamic.c_2(adInternal, 1))
                            val applicationRef = activityRef.applicationContext
                            io.bidmachine.core.k_2.m(com.google.android.exoplayer2.video.p_2(adInternal, applicationRef, eventTrackerValue, 28))
                            gamDynamicPrebidAdSourceBridge.e(TrackEventType.AdUnitLoadStart, adInternal.d, adInternal, null)
                        } catch (exception: Throwable) {
                            // A failure during creation or setup is logged, the unit is marked
                            // STATUS_SKIPPED with the exception attached, and c(null) is called.
                            // This matches the null-result path except for the error text.
                            io.bidmachine.core.a_2.g(exception)
                            gamDynamicPrebidAdSourceBridge.a(adUnitValue, Waterfall.Result.AdUnit.Status.STATUS_SKIPPED, null, io.bidmachine.utils.a_2.e("Exception loading InternalAd object", exception))
                            gamDynamicPrebidAdSourceBridge.c(null)
                        }
                    }
                }

                25 -> {
                    val adFailedListener = b as com.google.ads.mediation.e
                    val gamLoadError = c as LoadAdError
                    // Converts the LoadAdError into an a_2 carrying category p and the error's
                    // code and message. That value is passed to a() on the f0_2 held in field d,
                    // along with the listener held in field c.
                    val errorCode = adFailedListener.d as f0_2
                    val loadAdListener = adFailedListener.c as io.bidmachine.ads.networks.gam_dynamic.versions.v21_0_0.d_2
                    errorCode.a(loadAdListener,
                        io.bidmachine.utils.a_2(io.bidmachine.utils.a_2.p, gamLoadError.getCode(), gamLoadError.getMessage()))
                }

                26 -> {
                    val dynamicGamToGamViewAd = b as io.bidmachine.ads.networks.gam_dynamic.versions.v21_0_0.c_2
                    val nativeAdId = c as AdValue
                    // Converts the AdValue with k_2.b and hands the result to h on field a. The
                    // final else branch does the same for another owner type.
                    dynamicGamToGamViewAd.a.h(io.bidmachine.ads.networks.gam_dynamic.versions.v21_0_0.k_2.b(nativeAdId))
                }

                27 -> {
                    val rtbDynamicAdNetwork = b as io.bidmachine.ads.networks.gam.versions.v21_0_0.f_2
                    val adBundle = c as AdManagerInterstitialAd?
                    val adsListener = rtbDynamicAdNetwork.d as io.bidmachine.ads.networks.gam_dynamic.versions.v21_0_0.g
                    val extrasResponse = null
                    // When the ad is null, both e and b receive null. Otherwise both receive a p_2
                    // built from what k_2.c returns for the given string array, together with the
                    // text of responseInfo.
                    val providerResponse = if (adBundle != null) {
                        val providerResponseBundle = io.bidmachine.ads.networks.gam_dynamic.versions.v21_0_0.k_2.c(adBundle, arrayOf("zzc", "zza", "a", "a", "k", "ae"))
                        val internalBundle = adBundle.responseInfo
                        val internalProviderResponse = internalBundle.toString()
                        io.bidmachine.ads.networks.gam_dynamic.p_2(providerResponseBundle, internalProviderResponse)
                    } else {
                        extrasResponse
                    }
                    adsListener.e(providerResponse)
                    (rtbDynamicAdNetwork.c as f0_2)
                        .b(adsListener, providerResponse)
                }

                28 -> {
                    val facebookAdDynamicPayloadAccess = b as io.bidmachine.ads.networks.gam.versions.v21_0_0.f_2
                    val trackResponse = c as LoadAdError
                    val listener = facebookAdDynamicPayloadAccess.c as f0_2
                    val clientActionProcessor = facebookAdDynamicPayloadAccess.d as io.bidmachine.ads.networks.gam_dynamic.versions.v21_0_0.g
                    val errorType = io.bidmachine.utils.a_2.p
                    // Uses the same conversion as case 25, but here the f0_2 comes from field c
                    // and the listener from field d.
                    listener.a(clientActionProcessor, io.bidmachine.utils.a_2(errorType, trackResponse.getCode(), trackResponse.getMessage()))
                }

                else -> {
                    // Receives every tag above 28 and any negative tag, so a stray tag still casts
                    // b and c and fails on a type mismatch.
                    val googleMediationAdViewImpl = b as io.bidmachine.ads.networks.gam_dynamic.versions.v21_0_0.f_2
                    val error = c as AdValue
                    googleMediationAdViewImpl.a.h(io.bidmachine.ads.networks.gam_dynamic.versions.v21_0_0.k_2.b(error))
                }
            }
    }
}
