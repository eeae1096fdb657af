/*
 * Drives a playable ad shown in a PlayableAdsFragment: reads the campaign and an optional payload
 * from the arguments, tracks show and click events, and closes the ad by dismissing the fragment
 * and sending a local broadcast. The fragment is held only through a weak reference, so the
 * methods that touch it first check that it is still there. Once the page has finished loading,
 * the WebView client hides the loading views, shows the close button and starts the watch
 * countdown. A page error records a metric and closes the ad as uncompleted. JavaScript in the
 * page opens the store through JsInterface, which routes every call through openStoreLink.
 */
package games.my.mrgs.advertising.internal.controllers

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import games.my.mrgs.utils.MRGSStringUtils
import games.my.mrgs.MRGSMetrics
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.advertising.internal.AdsCampaignTracker
import games.my.mrgs.advertising.internal.MRGSAdvertisingCampaign
import games.my.mrgs.advertising.internal.PlayableAdsFragment
import games.my.mrgs.utils.MRGSJson
import games.my.mrgs.utils.optional.Optional
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class PlayableAdsController constructor(
        fragment: PlayableAdsFragment,
        args: Bundle)
{

    // The close countdown (a BannerCountDownTimer) and the close progress of the fragment's version
    @JvmField var countDownTimer: CountDownTimer? = null
    @JvmField var closeProgressTimer: CountDownTimer? = null
    /**
     * Both closeProgressDuration and closeDelay are set from the campaign's countdown value.
     */
    @JvmField var closeProgressDuration: Int = 0
    @JvmField var timeLeft: Int = 0
    @JvmField var closeDelay: Int = 0
    @JvmField var resumed: Boolean = false
    /**
     * Seconds left on the close progress timer, rounded down on each tick and set to 0 when it
     * finishes.
     */
    @JvmField var secondsLeft: Int = 0
    @JvmField var duration: Int = 0
    /**
     * The watch countdown; startCountdown creates and starts it only while this is null, so it
     * runs at most once.
     */
    var countdownTimer: CountDownTimer? = null

    var retryCount: Int = 0
    @JvmField var finished: Boolean = false
    /**
     * Stays true until a store link has been opened, so only the first successful open sends a
     * click event and starts an activity.
     */
    var storeLinkPending: Boolean = true
    var payload: Optional<String> = Optional.EMPTY as Optional<String>
    lateinit var fragmentRef: WeakReference<PlayableAdsFragment>
    @JvmField var campaign: MRGSAdvertisingCampaign? = null
    lateinit var campaignTracker: AdsCampaignTracker

    var totalSeconds: Int = 0
    /**
     * Starts as duration times watchRatio and is then updated by the watch countdown's ticks.
     */
    var remainingSeconds: Int = 0
    var storeUrl: String? = null

    init {
        val json = args.getString("campaign")
        // fragmentRef and campaignTracker are assigned before closeAd, because closeAd reads the
        // lateinit fragmentRef and would throw if it were still unset.
        if (json == null) {
            MRGSLog.vp("PlayableAdsController can not extract campaign from intent")
            fragmentRef = WeakReference(fragment)
            campaignTracker = AdsCampaignTracker(campaign, payload)
            closeAd(true)
        } else {
            // The payload is read only when a campaign string is present; otherwise it stays
            // empty.
            payload = Optional.ofNullable(args.getString("payload"))

            fragmentRef = WeakReference(fragment)

            campaign = MRGSAdvertisingCampaign.fromMap(MRGSJson.mapWithString(json))
            campaignTracker =  AdsCampaignTracker(campaign, payload)

            campaign?.let {
                totalSeconds = it.duration
                // toInt truncates: a duration of 10 with a watchRatio of 0.33 gives 3.3, which
                // becomes 3 seconds.
                remainingSeconds = (totalSeconds.toDouble() * it.watchRatio).toInt()

                storeUrl = it.url
                duration = it.duration
                closeDelay = it.countdown
                closeProgressDuration = it.countdown
            } ?: run {
                MRGSLog.vp("PlayableAdsController can not extract campaign from json")
                closeAd(true)
            }
        }
    }

    fun closeAd(uncompleted: Boolean) {
        // If the fragment is gone, nothing is tracked and no broadcast is sent.
        val fragment = fragmentRef.get() ?: return
        fragment.dismiss()

        if (campaign != null) {
            campaignTracker.sendShowEvent(fragment.activity)
        }

        // The broadcast always marks the ad as not skipped; the campaign id extra is null when no
        // campaign was parsed.
        val intent = Intent("games.my.mrgs.advertising.callback")
        if (payload.isPresent())
            intent.putExtra("games.my.mrgs.advertising.callback.payload", payload.get())
        intent.putExtra("games.my.mrgs.advertising.callback.skipped", false)
        intent.putExtra("games.my.mrgs.advertising.callback.uncompleted", uncompleted)

        intent.putExtra("campaign_id", this@PlayableAdsController.campaign?.id)
        // activity!! requires the fragment to still be attached to an activity when the ad closes.
        LocalBroadcastManager.getInstance(fragment.activity!!)
                .sendBroadcast(intent)
    }

    /**
     * The close progress runs over the given seconds.
     */
    fun createCloseProgressTimer(seconds: Int) {
        // The timer is only created here, not started. A tick at 2999 ms left gives 2 seconds,
        // because toSeconds rounds down.
        closeProgressTimer = object : CountDownTimer(TimeUnit.SECONDS.toMillis(seconds.toLong()), TimeUnit.SECONDS.toMillis(1)) {
            override fun onTick(millisUntilFinished: Long) {
                secondsLeft = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished).toInt()
            }

            override fun onFinish() {
                secondsLeft = 0
            }
        }
    }

    fun startCountdown(timeInSeconds: Int) {
        val time = TimeUnit.SECONDS.toMillis(timeInSeconds.toLong())

        if (countdownTimer == null) {
            countdownTimer = object : CountDownTimer(time, TimeUnit.SECONDS.toMillis(1)) {

                // Sends the show event through the application context, so it does not depend on
                // the fragment still being alive.
                override fun onFinish() {
                    this@PlayableAdsController.remainingSeconds = 0

                    val context = MRGService.getAppContext()
                    campaignTracker.sendShowEvent(context)
                }

                override fun onTick(millisUntilFinished: Long) {
                    // For example, 14800 ms left becomes 14 seconds.
                    val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                    this@PlayableAdsController.remainingSeconds = seconds.toInt()
                }

            }
            countdownTimer?.start()
        }
    }

    /**
     * Logs each page console message as "level - text" and returns the default handling result.
     */
    class AdWebChromeClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            val message = String.format("%s - %s",
                    consoleMessage.messageLevel(),
                    consoleMessage.message())
            MRGSLog.vp("PlayableAdsController WebView Console: $message")

            return super.onConsoleMessage(consoleMessage)
        }
    }

    // Methods callable from the playable's JavaScript
    inner class JsInterface {

        /**
         * Android calls JavascriptInterface methods on a background thread, not the main thread.
         */
        @JavascriptInterface
        fun open(url: String) {
            MRGSLog.d("JavaScriptInterface open with url$url")
            if (MRGSStringUtils.isNotEmpty(url)) {
                // Opens the URL passed by the page rather than the campaign's storeUrl; empty URLs
                // are ignored.
                openStoreLink(this@PlayableAdsController, url)
            }
        }

        @JavascriptInterface
        fun onCTAClick() {
            MRGSLog.d("JavaScriptInterface onCTAClick")
            openStoreLink(this@PlayableAdsController, storeUrl)
        }

        @JavascriptInterface
        fun openStoreUrl() {
            MRGSLog.d("JavaScriptInterface openStoreUrl")
            openStoreLink(this@PlayableAdsController, storeUrl)
        }
    }

    inner class AdWebViewClient: WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?,
                                    url: String?) {
            // Each view is looked up separately, so a fragment released midway only skips the
            // later updates.
            fragmentRef.get()?.let {
                it.progressBar.visibility = View.GONE
            }
            fragmentRef.get()?.let {
                it.image.visibility = View.GONE
            }
            fragmentRef.get()?.let {
                it.closeButton.visibility = View.VISIBLE
            }
            countDownTimer?.start()
            // Starts the watch countdown from the watch-ratio seconds; a second page finish does
            // not restart it, because startCountdown creates the timer only once.
            startCountdown(remainingSeconds)
        }


        override fun onReceivedError(view: WebView?,
                                     errorCode: Int,
                                     description: String?,
                                     failingUrl: String?)
        {
            // campaign!! requires a parsed campaign whenever the page can report an error.
            MRGSMetrics.addMetric(-13, 1, 0, campaign!!.id.toInt())
            closeAd(true)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    companion object {
        @JvmStatic
        fun openStoreLink(controller: PlayableAdsController,
                          link: String?)
        {
            val fragment = controller.fragmentRef.get()
            // Once storeLinkPending is false, later calls from the page or the CTA do nothing.
            if (fragment != null && controller.storeLinkPending) {
                try {
                    MRGSLog.vp("MRGSAdvertising openStoreLink: $link")

                    // The click event is sent before the activity starts. If no browser is found,
                    // storeLinkPending stays true and a later call sends another click.
                    controller.campaignTracker.sendClickEvent(fragment.activity)
                    fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))

                    // Cleared only after startActivity returns without throwing.
                    controller.storeLinkPending = false
                }
                catch (e: ActivityNotFoundException) {
                    MRGSLog.vp("MRGSAdvertising openStoreLink error: browser not found")
                }
            }
        }
    }
}
