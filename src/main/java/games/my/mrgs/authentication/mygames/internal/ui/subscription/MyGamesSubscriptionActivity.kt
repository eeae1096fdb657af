/*
 * Shows a web page in a WebView and reports two page-driven events back to whoever started it.
 * start packs the URL and an optional callback into a bundle extra; onCreate unpacks it, sets up
 * the toolbar and WebView, then loads the page. Page scripts call the bridge registered as "MRGS",
 * which hops to the UI thread. From there, codes 100 and 101 travel through the ResultReceiver to
 * the callback.
 */
package games.my.mrgs.authentication.mygames.internal.ui.subscription

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.util.Log
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.annotation.RestrictTo
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.authentication.R
import games.my.mrgs.authentication.internal.utils.LogcatWebChromeClient
import games.my.mrgs.internal.utils.DefaultDarkScrim
import games.my.mrgs.internal.utils.SystemBarStyle
import games.my.mrgs.internal.utils.ThreadUtils
import games.my.mrgs.internal.utils.enableEdgeToEdge

import kotlin.jvm.JvmStatic

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class MyGamesSubscriptionActivity : AppCompatActivity(R.layout.mrgs_activty_my_games_subscription) {

    companion object {

        @JvmStatic
        fun start(context: Context, url: String, callback: OnSubscriptionEvent? = null) {
            val authData = Bundle().apply {
                putString("url", url)
                // Wrapping the callback in a Parcelable ResultReceiver lets it travel inside the
                // Intent. Without a callback the "receiver" key is absent, and the Activity sends
                // nothing.
                callback?.let { putParcelable("receiver", CallbackReceiver(callback)) }
            }
            val intent = Intent(context, MyGamesSubscriptionActivity::class.java)
            intent.putExtra("my.games.auth.data", authData)
            context.startActivity(intent)
        }
    }

    private lateinit var webView: WebView
    private var receiver: ResultReceiver? = null

    /**
     * Both the toolbar Up button and the page's closeWindow call this. The isFinishing check means
     * repeated calls send code 101 at most once.
     */
    private fun dismiss() {
        if (!isFinishing) {
            receiver?.send(101, null)
            finish()
        }
    }

    /**
     * Unlike dismiss, this leaves the Activity open, so code 100 may be sent any number of times.
     */
    private fun onContinuePressed() {
        receiver?.send(100, null)
    }

    private fun setUpToolbar() {
        title = ""
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setHomeButtonEnabled(true)
        }
    }

    private fun setUpWebView() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.acceptCookie()
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        webView.setVerticalScrollBarEnabled(true)
        webView.setHorizontalScrollBarEnabled(false)
        webView.webChromeClient = LogcatWebChromeClient("MRGSMyGamesSubscriptionActivity")
        // The method references bind to this Activity instance. Registering before loadUrl makes
        // the "MRGS" object visible to the loaded page.
        webView.addJavascriptInterface(WebViewBridge(::onContinuePressed, ::dismiss), "MRGS")
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.dark(DefaultDarkScrim))
        super.onCreate(savedInstanceState)
        // Finishing here skips all setup, so webView stays uninitialized and no callback code is
        // ever sent.
        if (!MRGService.getInstance().isInitialized) {
            Log.d("MRGService", "MRGSMyGamesSubscriptionActivity closed, cause: MRGService is not initialized")
            finish()
        } else {
            val authData = intent.getBundleExtra("my.games.auth.data")
            val url = authData?.getString("url")
            if (url.isNullOrEmpty()) {
                MRGSLog.error("MRGSMyGamesSubscriptionActivity couldn't start Activity, cause: url cannot be null or empty")
                finish()
            } else {
                // The !! holds because a non-empty url implies authData was non-null. receiver
                // stays null when start was given no callback.
                receiver = authData!!.getParcelable<ResultReceiver>("receiver")
                webView = findViewById<WebView>(R.id.web_view)!!
                setUpToolbar()
                setUpWebView()
                webView.loadUrl(url)
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        dismiss()
        return true
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, so each one posts its
     * handler to the UI thread before touching the Activity.
     */
    private class WebViewBridge(private val onContinueHandler: () -> Unit, private val onCloseHandler: () -> Unit) {

        @Suppress("unused")
        @JavascriptInterface
        fun onContinuePressed() {
            ThreadUtils.runOnUiThread { onContinueHandler() }
        }

        @Suppress("unused")
        @JavascriptInterface
        fun closeWindow() {
            ThreadUtils.runOnUiThread { onCloseHandler() }
        }
    }

    /**
     * The main-looper Handler makes onReceiveResult run on the main thread. Code 100 maps to
     * onContinuePressed and 101 to onClosed; any other code is only logged.
     */
    private class CallbackReceiver(private val callback: OnSubscriptionEvent): ResultReceiver(Handler(Looper.getMainLooper())) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            when (resultCode) {
                100 -> callback.onContinuePressed()
                101 -> callback.onClosed()
                else -> MRGSLog.error("MRGSMyGamesAuth unknown result code: $resultCode")
            }
        }
    }

    interface OnSubscriptionEvent {
        fun onContinuePressed()
        fun onClosed()
    }
}
