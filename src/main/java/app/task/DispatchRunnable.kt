/*
 * Packs up to four untyped arguments and an integer selector into one Runnable, so that a call can
 * be handed to an executor or handler and carried out later. The secondary constructors either fix
 * the selector or move their arguments into the slots data to data4, and run() switches on taskId,
 * casts each slot back to the type its target expects and forwards the call. Most cases are
 * one-line forwards to static methods of other classes. A few carry their own logic: a
 * button-click prediction, an audio track release with a shared counter, deep-link opening, and
 * billing queries made through reflection under CrashGuard. What a slot holds depends entirely on
 * taskId, so a constructor and the case it feeds must agree on the slots.
 */
package app.task

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioTrack
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.ImageView
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.adview.AppLovinFullscreenAdViewObserver
import com.applovin.impl.c2_2
import com.applovin.impl.d2_2
import com.applovin.impl.e1_2
import com.applovin.impl.i_2
import com.applovin.impl.j_2
import com.applovin.impl.k0_2
import com.applovin.impl.k9_2
import com.applovin.impl.m2_2
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.impl.q1_2
import com.applovin.impl.q2_2
import com.applovin.impl.sdk.EventServiceImpl
import com.applovin.impl.sdk.c_2
import com.applovin.impl.sdk.k_2
import com.applovin.impl.sdk.utils.ImageViewUtils
import com.applovin.sdk.AppLovinAd
import com.appsflyer.internal.AFd1zSDK
import com.appsflyer.internal.AFj1sSDK
import com.facebook.internal.v0_2
import com.facebook.s_2
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.ump.FormError
import com.ironsource.adapters.ironsource.nativeAd.IronSourceNativeAdAdapter
import com.ironsource.bt
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdSmashListener
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.ts
import com.ironsource.vs
import com.sellevan.common.LogsExtractor
import com.sellevan.common.NotificationPublisher
import com.safedk.android.utils.Logger
import crash.CrashGuard
import iap.ListenerHandler
import iap.ProductBillingClient
import iap.ProductType
import iap.ReflectionInvoker
import iap.SkuBillingClient
import io.bidmachine.media3.exoplayer.audio.q_2
import io.bidmachine.media3.exoplayer.audio.w_2
import io.bidmachine.media3.exoplayer.h0
import io.bidmachine.r2_2
import io.didomi.sdk.km
import model.ModelRunner
import model.ModelTask
import java.io.File
import java.lang.reflect.Proxy
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.Executors
import org.json.JSONObject
import suggest.ButtonClickPredictor
import suggest.FeatureBuilder
import suggest.PredictionStore

/**
 * Runnable that performs one of several deferred calls, selected by [taskId].
 */
class DispatchRunnable(@JvmField val data : Any?, @JvmField val data2 : Any?,
                       @JvmField val data3 : Any?, @JvmField val data4 : Any?,
                       @JvmField val taskId : Int) : Runnable {

    /**
     * Takes the selector first and the String second. The String is stored in data4, and the next
     * three arguments go to data, data2 and data3.
     */
    constructor(taskId: Int, data4: String?, data: Any?, data2: Any?, data3: Any?) :
            this(data, data2, data3, data4, taskId)

    /**
     * Always builds task 1. Case 1 reads the slots in the order data, data4, data3, data2, which
     * is the order these parameters arrive in, so the call keeps the caller's argument order.
     */
    constructor(data: d2_2?, data4: String?, data3: c2_2?, data2: JSONObject?) :
            this(data, data2, data3, data4, 1)

    /**
     * The third argument goes into data4 and the fourth into data3. Case 3 passes data4 before
     * data3, so for j_2.a the two Strings reach the target in the same order they were given here.
     */
    constructor(data: Any?, data2: Any?, data4: String?, data3: String?, taskId: Int) :
            this(data, data2, data3 as Any?, data4 as Any?, taskId)

    /**
     * Always builds task 12. Case 12 passes data4 first, which matches this parameter order.
     */
    constructor(data4: String?, data: k_2?, data2: ImageView?, data3: Uri?) :
            this(data, data2, data3, data4, 12)

    /**
     * Always builds task 18, with data2 holding the feature JSON, data4 the button text, data the
     * predictor and data3 the event name.
     */
    constructor(data2: JSONObject?, data4: String?, data: ButtonClickPredictor?, data3: String?) :
            this(data, data2, data3 as Any?, data4 as Any?, 18)

    companion object {
        @JvmStatic
        fun startActivityWithLog(context: Context, intent: Intent?) {
            Logger.d(("SafeDK-Special|SafeDK: Call> L" + "android" + "/" + "content" + "/" + "Context"
                    + ";->startActivity(L" + "android" + "/" + "content" + "/" + "Intent" + ";)V"))
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }

    }
    /**
     * Every cast is unchecked. A slot holding the wrong type for its taskId throws
     * ClassCastException on whatever thread runs this. Only the CrashGuard-wrapped cases catch
     * errors, and those only after their casts have run.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (taskId) {
            0 -> IronSourceNativeAdAdapter.a(data as IronSourceNativeAdAdapter, data2 as JSONObject,
                data3 as NativeAdSmashListener, data4 as String)
            1 -> d2_2.a(data as d2_2, data4 as String, data3 as c2_2, data2 as JSONObject)
            2 -> e1_2.c((data as e1_2), (data2 as com.applovin.impl.adview.a_2), (data3 as Activity), (data4 as String))
            3 -> j_2.a((data as j_2), (data2 as j_2.b_2), (data4 as String), (data3 as String))
            4 -> m2_2.e((data as m2_2), (data3 as Activity), (data4 as AppLovinFullscreenAdViewObserver), (data2 as ViewGroup))
            // Cases 5 and 6 call different static methods on the same class. data2 is an Activity
            // here but a String in case 6.
            5 -> MaxFullscreenAdImpl.p((data as MaxFullscreenAdImpl), (data2 as Activity), (data3 as Context), (data4 as i_2))
            6 -> MaxFullscreenAdImpl.d((data as MaxFullscreenAdImpl), (data4 as String), (data2 as String), (data3 as Activity))
            // The target takes data3 first and data last, so the slot order here does not follow
            // the constructor order.
            7 -> com.applovin.impl.privacy.cmp.a_2.d((data3 as k0_2), (data4 as com.applovin.impl.privacy.cmp.a_2.a_3),
                (data as com.applovin.impl.privacy.cmp.a_2), (data2 as FormError?))
            8 -> q1_2.e((data as q1_2), (data4 as String), (data2 as String), (data3 as Throwable?))
            9 -> q2_2.j((data as AppLovinAdViewEventListener), (data2 as AppLovinAd), (data3 as AppLovinAdView), (data4 as AppLovinAdViewDisplayErrorCode))
            10 -> EventServiceImpl.b((data as EventServiceImpl), (data4 as String), (data2 as Map<String, String>?), (data3 as Map<String, String>?))
            11 -> c_2.b((data as c_2), (data2 as File), (data3 as c_2.c_3), (data4 as c_2.a_2))
            12 -> ImageViewUtils.e((data4 as String), (data as k_2), (data2 as ImageView), (data3 as Uri)
            )
            13 -> AFj1sSDK.b((data as AFj1sSDK), (data2 as Context), (data3 as Runnable), (data4 as AFd1zSDK))
            14 -> MediaSourceEventListener.EventDispatcher
                .d(data as MediaSourceEventListener.EventDispatcher, data2 as MediaSourceEventListener,
                    data3 as MediaSource.MediaPeriodId, data4 as MediaLoadData)

            // Two Context slots are passed, data2 and data4, and they may be the same object or
            // different ones.
            15 -> bt.h(data as ts, data2 as Context, data3 as vs, data4 as Context)
            // Cases 16 and 17 pass along the receiver's PendingResult together with the work, so
            // the broadcast can complete outside onReceive.
            16 -> LogsExtractor.extractInBackground((data as LogsExtractor), (data2 as Bundle), (data3 as Context), (data4 as BroadcastReceiver.PendingResult))
            17 -> NotificationPublisher.publishInBackground((data as NotificationPublisher), (data2 as Intent), (data3 as Context), (data4 as BroadcastReceiver.PendingResult))
            18 -> {
                val predictMap = data2 as JSONObject
                val buttonText = data4 as String
                val textData = data as ButtonClickPredictor
                val eventName = data3 as String

                // If CrashGuard has disabled ButtonClickPredictor, the task returns before any
                // feature building or model work happens.
                if (CrashGuard.isDisabled(ButtonClickPredictor::class.java)) return

                try {
                    // The inner catch drops every Exception without trace. Only Throwables that
                    // are not Exceptions, such as Errors, reach CrashGuard.handle below.
                    try {
                        // The result is lowercased with the default locale, and that lowercased
                        // value is what both feature builders receive.
                        val language = v0_2.n(s_2.a()).lowercase(Locale.getDefault())

                        val dense = FeatureBuilder.denseFeatures(language, predictMap)
                        val textFeature = FeatureBuilder.textFeature(buttonText, textData.screenName, language)
                        // Without dense features there is no model call, so nothing is stored for
                        // this event.
                        if (dense != null){
                            // The model receives one-element arrays of dense and text features, so
                            // only the first entry of the result is read.
                            val predictedList = ModelRunner.predict(ModelTask.MTML_APP_EVENT_PREDICTION, arrayOf(
                                dense
                            ), arrayOf(textFeature))
                            if (predictedList != null){
                                val prediction = predictedList[0]

                                // Every prediction is recorded under the event name, including
                                // "other". Only predictions other than "other" are also stored
                                // with the button text and features.
                                PredictionStore.add(eventName, prediction)
                                if (prediction != "other"){
                                    val processed = ButtonClickPredictor.processedSet
                                    FeatureBuilder.storePrediction(prediction, buttonText, dense)
                                }
                            }
                        }
                    }
                    catch (ex: Exception){}
                }
                catch (t: Throwable){
                    CrashGuard.handle(ButtonClickPredictor::class.java, t)
                }
            }
            19 -> LevelPlayNativeAd.b(data as LevelPlayNativeAd, data2 as AdapterNativeAdData,
                data3 as AdapterNativeAdViewBinder, data4 as AdInfo)

            20->{
                val audioTrack = data as AudioTrack
                val listener = data2 as r2_2?
                val stopEventHandler = data3 as Handler
                val config = data4 as io.bidmachine.media3.exoplayer.audio.i_2
                // flush and release run inside try so that the finally block runs even if either
                // one throws. This keeps the listener notification and the counter update from
                // being skipped.
                try {
                    audioTrack.flush()
                    audioTrack.release()
                } finally {
                    // The event is posted only when a listener exists and the handler's looper
                    // thread is still alive.
                    if (listener != null && stopEventHandler.looper.thread.isAlive) {
                        stopEventHandler.post(q_2(0, listener, config))
                    }
                    // The shared release executor is shut down once no release is pending
                    synchronized(w_2.j0) {
                        // Each release decrements the shared count under the lock. With two
                        // pending releases, the first goes from 2 to 1 and the second from 1 to 0,
                        // so only the second shuts down k0 and clears it.
                        if (--w_2.l0 == 0) {
                            w_2.k0!!.shutdown()
                            w_2.k0 = null
                        }
                    }
                }
            }

            21->{
                val ctx = data2 as Context
                val link = data3 as Uri
                val callback = data4 as io.bidmachine.util.b_2<Boolean>
                val deeplink = link.toString()

                // An empty link reports false at once and never reaches the unwrap step.
                if (deeplink.isNotEmpty()) {
                    val context = ctx.applicationContext
                    val unwrapLink = io.bidmachine.util.j_2.c(deeplink)
                    if (unwrapLink.isNullOrEmpty()) {
                        callback.execute(false)
                    } else {
                        val uri: Uri? = io.bidmachine.util.k_2.z(unwrapLink)
                        // bmcp is split on "_" and blank parts are dropped. For example,
                        // "lraw__rcp" gives lraw and rcp. An unparsable URI or a missing bmcp
                        // gives an empty set, which leaves only the two later branches.
                        val params = uri?.getQueryParameter("bmcp")?.split("_")
                            ?.filterNot { it.isBlank() } ?: setOf()

                        when {
                            // The lraw check comes first, so it wins over the other two branches.
                            // This branch opens the original link string rather than the unwrapped
                            // one.
                            params.contains("lraw") -> { //Raw deep link
                                var cleanedDeepLink = deeplink
                                //Remove the bmcp parameters from the link
                                if (params.contains("rcp")) {
                                    io.bidmachine.util.k_2.z(deeplink)?.let { tmpDeepLink ->
                                        val removedNames = setOf("bmcp")
                                        // Rebuilds the query without bmcp and keeps repeated
                                        // values. For example, ?x=1&bmcp=lraw_rcp&x=2 becomes
                                        // ?x=1&x=2, with the values grouped by parameter name.
                                        val builder = tmpDeepLink.buildUpon().clearQuery()
                                        for (name in tmpDeepLink.queryParameterNames) {
                                            if (!removedNames.contains(name)) {
                                                for (value in tmpDeepLink.getQueryParameters(name)) {
                                                    builder.appendQueryParameter(name, value)
                                                }
                                            }
                                        }
                                        cleanedDeepLink = builder.build().toString()

                                    }
                                }
                                // If parsing fails inside the rcp block, cleanedDeepLink still
                                // holds the original link and is parsed again here.
                                val finalDeepLink = io.bidmachine.util.k_2.z(cleanedDeepLink)
                                if (finalDeepLink == null) {
                                    callback.execute(false)
                                } else {
                                    runCatching {
                                        startActivityWithLog(
                                            ctx,
                                            Intent(Intent.ACTION_VIEW, finalDeepLink)
                                                .apply {
                                                    // NEW_TASK is set because the context passed in may
                                                    // not be an Activity.
                                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                                }
                                        )
                                        // true is reported only after startActivity returns. A
                                        // throw from the start, or from this callback, reports
                                        // false.
                                        callback.execute(true)
                                    }.exceptionOrNull()?.let {
                                        callback.execute(false)
                                    }
                                }
                            }

                            io.bidmachine.util.k_2.r(unwrapLink) -> {
                                // Each such link gets a new single-thread executor, so this work
                                // runs off the current thread.
                                val executor = Executors.newSingleThreadExecutor()
                                executor.execute(
                                    h0(
                                        context,
                                        unwrapLink,
                                        callback,
                                        3
                                    )
                                )
                                executor.shutdown()
                            }

                            else -> {
                                // The open attempt runs here on the current thread, and its result
                                // is then handed on together with the callback.
                                val isOpened: Boolean =
                                    io.bidmachine.util.k_2.v(context, unwrapLink)
                                io.bidmachine.util.i_2
                                    .a(k9_2(3, callback, isOpened))
                            }
                        }
                    }
                } else {
                    callback.execute(false)
                }
            }

            22->{
                // Cases 22 and 23 forward a View and three more slots to km. The View comes from
                // data, and data4 comes second.
                km.c(data as View, data4 as String,data2 as String,data3 as String)
            }

            23->{
                km.b(data as View,data2 as AccessibilityManager,data4 as String,data3 as String)
            }

            24->{
                val client = data as SkuBillingClient
                // listenerClass is read before the guard check, so it is read even when the SKU
                // path is disabled.
                val listenerClass = client.listenerClass
                val completionHandler = data2 as Runnable
                val skuType = data3 as ProductType
                val skuIds = data4 as ArrayList<String>
                if (!CrashGuard.isDisabled(SkuBillingClient::class.java)) {
                    try {
                        // Builds a dynamic proxy that implements listenerClass, so calls on the
                        // listener go to ListenerHandler together with the client and the
                        // completion handler.
                        val listener = Proxy.newProxyInstance(listenerClass.classLoader, arrayOf(listenerClass),
                            ListenerHandler(client, completionHandler))
                        val params = client.paramsFactory.create(skuType, skuIds)
                        val clientClass = client.clientClass
                        val queryMethod = client.queryMethod
                        var billingClient: Any? = null
                        // billingClient stays null when this instance is disabled or when reading
                        // the property throws. The reflective call below is still made with null
                        // in that case.
                        if (!CrashGuard.isDisabled(client)) {
                            try {
                                billingClient = client.billingClient
                            } catch (t: Throwable) {
                                CrashGuard.handle(client, t)
                            }
                        }
                        // Invokes queryMethod on clientClass with the client, the params and the
                        // proxy listener. Any throw is sent to the class-level guard.
                        ReflectionInvoker.call(clientClass, queryMethod, billingClient, params, listener)
                    } catch (t: Throwable) {
                        CrashGuard.handle(SkuBillingClient::class.java, t)
                    }
                }
            }
            else -> {
                // Every taskId outside 0 to 24, including negative values, lands here and treats
                // data as a ProductBillingClient.
                val client = data as ProductBillingClient
                val listenerClass = client.listenerClass
                val completionHandler = data2 as Runnable
                val productType = data3 as ProductType
                val productIds = data4 as ArrayList<String>
                if (!CrashGuard.isDisabled(ProductBillingClient::class.java)) {
                    try {
                        val listener = Proxy.newProxyInstance(listenerClass.classLoader, arrayOf(listenerClass),
                            ListenerHandler(client, arrayOf<Any>(completionHandler)))
                        val params = client.buildQueryParams(productType, productIds)
                        // A null from buildQueryParams skips the query entirely, so nothing is
                        // invoked and the listener is never called.
                        if (params != null) {
                            val clientClass = client.clientClass
                            val queryMethod = client.queryMethod
                            var billingClient: Any? = null
                            if (!CrashGuard.isDisabled(client)) {
                                try {
                                    billingClient = client.billingClient
                                } catch (t: Throwable) {
                                    CrashGuard.handle(client, t)
                                }
                            }
                            ReflectionInvoker.call(clientClass, queryMethod, billingClient, params, listener)
                        }
                    } catch (t: Throwable) {
                        CrashGuard.handle(ProductBillingClient::class.java, t)
                    }
                }
            }


        }
    }
}
