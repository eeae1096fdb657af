/*
 * Bridges an MRAID ad's JavaScript and the hosting ad view by owning an MraidWebView, turning its
 * named callbacks into listener events and pushing state back as mraid.* script. Inbound commands
 * arrive at handleCallback with string parameters, which updates this controller's fields or
 * forwards to the ad view's listener. Outbound methods all build script text and run it through
 * executeJs. The orientation and custom-close values stored here are read later when expanding,
 * and both open and expand depend on recent click data kept by the web view.
 */
package io.bidmachine.iab.mraid

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Base64

import androidx.compose.ui.platform.q1_2

import com.facebook.internal.x0_2
import com.safedk.android.internal.partials.BidMachineNetworkBridge

import callbacks.OpenCallback

import io.bidmachine.displays.mapper.AdMapper
import io.bidmachine.iab.MraidError
import io.bidmachine.util.ViewUtils

import adapter.StateHolderParser

import helpers.ErrorLogger

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class MraidController(context: Context, val adHolder: q1_2, val clickTimeoutMs: Long) {

    /**
     * Declared before the init block because Kotlin runs property initializers and init blocks in
     * source order, so the client and listener are attached to an existing view.
     */
    val webView: MraidWebView = MraidWebView(context)

    init {
        webView.setWebViewClient(x0_2(this, 1))
        webView.setMraidWebViewListener(AdMapper(this, 2))
    }

    /**
     * Latest value the ad asked for, handed to onExpandIntention when expanding.
     */
    var useCustomClose = false
    var ready = false
    /**
     * Mirrors the last state pushed to the page through setState.
     */
    var state = MraidViewState.LOADING
    val busy = AtomicBoolean(false)
    /**
     * Stays null until the ad calls setOrientationProperties.
     */
    var orientationProperties: MraidOrientationProperties? = null

    /**
     * Dispatches one MRAID command by name; any action not listed here is ignored without logging.
     * The ad view is cast up front for every action.
     */
    fun handleCallback(action: String, map: HashMap<String, String>) {
        val mraidAdView = adHolder.a as MraidAdView
        when (action) {
            "setOrientationProperties" -> {
                // parseBoolean is true only for "true" in any case, so a missing key gives false.
                val isOrientationAllowed = java.lang.Boolean.parseBoolean(map["allowOrientationChange"])
                // Position in the list becomes the forced orientation: "portrait" gives 0,
                // "landscape" gives 1, and an unknown value such as "sensor" gives -1.
                val index = listOf<String?>("portrait", "landscape", "none").indexOf(map["forceOrientation"])
                // Unknown values fall back to "none"
                val forcedOrientation = if (index != -1) index else 2
                val orientationProperties = MraidOrientationProperties()
                orientationProperties.isOrientationAllowed = isOrientationAllowed
                orientationProperties.forcedOrientation = forcedOrientation
                this.orientationProperties = orientationProperties
                MraidLog.debug("MraidAdView", "Callback - onOrientation: %s", orientationProperties)
                // For other ads the properties are only stored until the next expand reads them.
                if (mraidAdView.isInterstitial() || mraidAdView.currentState == MraidViewState.EXPANDED) {
                    mraidAdView.listener.onOrientation(mraidAdView, orientationProperties)
                }
            }
            "expand" -> {
                // With a 2000 ms timeout, a click 1500 ms ago lets expand continue and one 2500 ms
                // ago drops it; a timeout of 0 drops every expand.
                val urlExpand = map["url"]
                // Expansion is only honoured within the click timeout after a user click
                if (clickTimeoutMs == 0L || System.currentTimeMillis() - webView.clickTimeMs > clickTimeoutMs) return
                MraidLog.debug("MraidAdView", "Callback - onExpand: %s", urlExpand)
                val adDisplayListener = mraidAdView.listener
                if (mraidAdView.isInterstitial()) return
                // Expansion is accepted only from DEFAULT or RESIZED, so repeated expands while
                // already EXPANDED are dropped.
                if (mraidAdView.currentState != MraidViewState.DEFAULT && mraidAdView.currentState != MraidViewState.RESIZED) return
                // With a usable URL a second controller loads that page; otherwise this ad's own
                // controller and web view are the ones expanded.
                val controller = if (urlExpand != null && !adDisplayListener.shouldIgnoreExpandUrl(mraidAdView)) {
                    try {
                        // If decoding fails, the whole expand is abandoned and nothing is
                        // reported.
                        val url = URLDecoder.decode(urlExpand, "UTF-8")
                        // Relative URLs are resolved against the ad's base URL
                        val finalUrl = if (!ViewUtils.isAbsoluteUrl(url)) {
                            ErrorLogger.join(StringBuilder(), mraidAdView.baseUrl, url)
                        } else {
                            url
                        }
                        // Stored on the ad view before its page is loaded and given the same click
                        // timeout as the ad view.
                        val mraid = MraidController(mraidAdView.context, MraidAdViewHolder(mraidAdView, 1), mraidAdView.clickTimeoutMs)
                        mraidAdView.twoPartController = mraid
                        mraid.busy.set(false)
                        BidMachineNetworkBridge.webviewLoadUrl(mraid.webView, finalUrl)
                        mraid
                    } catch (error: UnsupportedEncodingException) {
                        return
                    } catch (error: IllegalArgumentException) {
                        return
                    }
                } else {
                    mraidAdView.controller
                }
                // The listener can refuse, in which case the state stays unchanged and onExpanded
                // is not fired. For a newly created controller these values are still null and
                // false because its page has not called back yet.
                if (!adDisplayListener.onExpandIntention(
                        mraidAdView,
                        controller.webView,
                        controller.orientationProperties,
                        controller.useCustomClose
                    )
                ) {
                    return
                }
                // State is switched before onExpanded so the listener already sees EXPANDED.
                mraidAdView.setViewState(MraidViewState.EXPANDED)
                adDisplayListener.onExpanded(mraidAdView)
            }
            "useCustomClose" -> {
                val needUseCustomClose = java.lang.Boolean.parseBoolean(map["useCustomClose"])
                // Only a real change calls adHolder.U(), so repeated identical requests do
                // nothing.
                if (useCustomClose != needUseCustomClose) {
                    useCustomClose = needUseCustomClose
                    adHolder.U()
                }
            }
            "resize" -> MraidLog.debug("MraidWebViewController", "mraid.resize is not supported")
            "open" -> {
                val urlOpen = map["url"]
                // An empty URL is rejected here, before open checks for a click.
                if (urlOpen.isNullOrEmpty()) {
                    MraidLog.error("MraidWebViewController", "url is null or empty")
                    return
                }
                open(urlOpen)
            }
            "close" -> {
                MraidLog.debug("MraidAdView", "Callback - onClose")
                mraidAdView.listener.onClose(mraidAdView)
            }
            "loaded" -> {
                MraidLog.debug("MraidAdView", "Callback - onLoaded")
                mraidAdView.listener.onLoaded(mraidAdView)
            }
            "noFill" -> {
                // Reported by lifecycle stage: before load it is a load failure, after load it is
                // a show failure if shown, otherwise a general ad error.
                val mraidError = MraidError(7, "Fired noFill event from mraid.js")
                MraidLog.debug("MraidAdView", "Callback - onError: %s", mraidError)
                if (mraidAdView.isLoaded.get()) {
                    if (mraidAdView.isShown.get()) {
                        mraidAdView.listener.onShowFailed(mraidAdView, mraidError)
                    } else {
                        mraidAdView.listener.onAdError(mraidAdView, mraidError)
                    }
                } else {
                    mraidAdView.listener.onLoadFailed(mraidAdView, mraidError)
                }
            }
            "playVideo" -> {
                val urlPlayVideo = map["url"]
                MraidLog.debug("MraidAdView", "Callback - onPlayVideo: %s", urlPlayVideo)
                // isEmpty covers both a missing key and an empty string.
                if (TextUtils.isEmpty(urlPlayVideo)) return
                try {
                    mraidAdView.listener.onPlayVideo(mraidAdView, URLDecoder.decode(urlPlayVideo, "UTF-8"))
                } catch (e: UnsupportedEncodingException) {
                    MraidLog.logger.exception("MraidAdView", e)
                } catch (e: IllegalArgumentException) {
                    MraidLog.logger.exception("MraidAdView", e)
                }
            }
            "storePicture" -> {
                val urlStorePicture = map["url"]
                MraidLog.debug("MraidAdView", "Callback - onStorePicture: %s", urlStorePicture)
                var urlStorePicture2: String? = null
                try {
                    urlStorePicture2 = Uri.Builder().scheme("storePicture").authority("mraid")
                        .appendQueryParameter("url", urlStorePicture).build().toString()
                } catch (e: Exception) {
                    MraidLog.logger.exception("MraidNativeFeatureUrlFactory", e)
                }
                if (urlStorePicture2.isNullOrEmpty()) return
                mraidAdView.handleUrl(urlStorePicture2, FeatureCallback(adHolder, 0))
            }
            "createCalendarEvent" -> {
                val eventJson = map["eventJSON"]
                MraidLog.debug("MraidAdView", "Callback - onCalendarEvent: %s", eventJson)
                var urlCreateEvent: String? = null
                try {
                    // Same wrapping for the calendar event JSON, under the calendar scheme.
                    urlCreateEvent = Uri.Builder().scheme("calendar").authority("mraid")
                        .appendQueryParameter("eventJson", eventJson).build().toString()
                } catch (e: Exception) {
                    MraidLog.logger.exception("MraidNativeFeatureUrlFactory", e)
                }
                if (urlCreateEvent.isNullOrEmpty()) return
                mraidAdView.handleUrl(urlCreateEvent, FeatureCallback(adHolder, 1))
            }
            "openPrivacySheet" -> {
                val data = map["data"]
                if (data.isNullOrEmpty()) {
                    MraidLog.error("MraidWebViewController", "data is null or empty")
                    return
                }
                try {
                    // Kotlin's String(ByteArray) decodes as UTF-8; bad Base64 or a failing parse
                    // lands in the catch below.
                    val json = String(Base64.decode(data, Base64.NO_WRAP))
                    MraidLog.debug("MraidAdView", "Callback - onOpenPrivacySheet: %s", json)
                    val sheet = StateHolderParser.parse(json)
                    if (sheet == null) {
                        MraidLog.error("MraidAdView", "Callback - can't parse privacy sheet")
                        return
                    }
                    mraidAdView.listener.onOpenPrivacySheet(mraidAdView, sheet)
                } catch (ex: Throwable) {
                    MraidLog.error("MraidWebViewController", "data must be base64 encoded json")
                }
            }
        }
    }

    fun setPlacementType(placement: Int) {
        // 1 and 2 are mapped to placement names, while 0 sends nothing to the page.
        val placementString = when (placement) {
            1 -> "INLINE"
            2 -> "INTERSTITIAL"
            0 -> return
            else -> throw NullPointerException()
        }
        // Locale.US keeps lowercasing independent of the device locale, so "INLINE" always becomes
        // "inline".
        executeJs("mraid.setPlacementType('${placementString.lowercase(Locale.US)}');")
    }

    /**
     * The field changes before the script runs, so it reflects the requested state right away.
     */
    fun setState(newState: MraidViewState) {
        state = newState
        // The enum name is lowercased, e.g. EXPANDED becomes "expanded".
        executeJs("mraid.fireStateChangeEvent('${newState.toString().lowercase(Locale.US)}');")
    }

    fun updateSupports(mraidSupports: MraidSupports) {
        // Each Boolean is concatenated as a true or false literal, and all five calls run as one
        // script.
        executeJs(
            "mraid.setSupports(mraid.SUPPORTED_FEATURES.CALENDAR, " + mraidSupports.calendar + ");" +
                "mraid.setSupports(mraid.SUPPORTED_FEATURES.INLINEVIDEO, " + mraidSupports.inlineVideo + ");" +
                "mraid.setSupports(mraid.SUPPORTED_FEATURES.SMS, " + mraidSupports.sms + ");" +
                "mraid.setSupports(mraid.SUPPORTED_FEATURES.STOREPICTURE, " + mraidSupports.storePicture + ");" +
                "mraid.setSupports(mraid.SUPPORTED_FEATURES.TEL, " + mraidSupports.tel + ");"
        )
    }

    fun notifyViewable(viewable: Boolean) {
        // For example, true produces mraid.fireViewableChangeEvent(true);.
        executeJs("mraid.fireViewableChangeEvent($viewable);")
    }

    /**
     * Every outbound call goes through here to the web view.
     */
    fun executeJs(js: String) {
        webView.evaluateJs(js)
    }

    fun open(url: String) {
        // A URL is opened only after a user click; without one it is logged and dropped.
        if (webView.gestures.clickTracker.clicked) {
            MraidLog.debug("MraidAdView", "Callback - onOpen: %s", url)
            val mraidAdView = adHolder.a as MraidAdView
            mraidAdView.handleUrl(url, OpenCallback(mraidAdView, 10))
            // Clearing the flag after handling means each click allows at most one open.
            webView.gestures.clickTracker.clicked = false
        } else {
            MraidLog.debug("MraidWebViewController", "Can't open url because webView wasn't clicked")
        }
    }

}
