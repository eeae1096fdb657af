/*
 * Shows a page in an embedded WebView under a toolbar. The companion start method packs a title
 * and url into Intent extras, and onCreate reads them back. If the url is missing or empty,
 * onCreate closes the screen at once; otherwise it wires the toolbar, configures the WebView and
 * shows the progress bar before loading. The inner client hides that bar 250 ms after each page
 * finishes. Back presses and the toolbar's up arrow walk the WebView's history first and leave the
 * screen only when there is nothing left to go back to.
 */
package games.my.mrgs.gdpr.internal.ui.web

import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import games.my.mrgs.MRGS
import games.my.mrgs.gdpr.R
import games.my.mrgs.gdpr.internal.utils.hide
import games.my.mrgs.gdpr.internal.utils.show
import games.my.mrgs.internal.utils.SystemBarStyle
import games.my.mrgs.internal.utils.defaultDarkScrim
import games.my.mrgs.internal.utils.enable

class MRGSWebViewActivity :
    AppCompatActivity(R.layout.mrgs_activity_gdpr_web_view) {

    /**
     * Both views are assigned in onCreate only after the url check passes, so they stay unset when
     * the screen closes early.
     */
    private lateinit var loaderView: ProgressBar
    private lateinit var webView: WebView

    @Deprecated(message = "Deprecated in Java")
    override fun onBackPressed() {
        // Up-navigation also lands here through onSupportNavigateUp, so both ways back step
        // through page history before closing.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, which inflates the layout passed to the constructor.
        enable(
            statusBarStyle = SystemBarStyle.dark(
                scrim = defaultDarkScrim
            )
        )
        super.onCreate(savedInstanceState)

        val url = intent.getStringExtra("url")
        // An empty string is rejected the same way as a missing extra.
        if (url.isNullOrEmpty()) {
            Log.d("MRGSWebViewActivity", "url cannot be null or empty")
            finish()
            return
        }

        val title = intent.getStringExtra("title")
        // A missing title becomes an empty toolbar title.
        setUpToolbar(title ?: "")
        loaderView = findViewById(R.id.loader_view)
        webView = findViewById(R.id.web_view)
        setUpWebView(webView)
        // The loader is shown before loadUrl so it covers the whole load; the client hides it once
        // the page finishes.
        loaderView.show()
        webView.loadUrl(url)
    }

    /**
     * Returning true reports the up event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun setUpToolbar(title: String) {
        setTitle(title)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }
    }

    private fun setUpWebView(webView: WebView) {
        webView.webViewClient = GdprWebViewClient()
        webView.isVerticalScrollBarEnabled = true
        webView.isHorizontalScrollBarEnabled = false
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Minimum sizes of 1 leave the page's own font sizes almost unclamped.
        webView.settings.minimumFontSize = 1
        webView.settings.minimumLogicalFontSize = 1

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Disable safe browsing
            webView.settings.setSafeBrowsingEnabled(false)
        }
    }

    /**
     * The client's delayed post calls this method, and any exception from hiding is logged rather
     * than thrown.
     */
    fun hideLoader() {
        try {
            loaderView.hide()
        } catch (error: Exception) {
            Log.e("MRGSWebViewActivity", "Hide loader failed: ${error.message}", error)
        }
    }

    inner class GdprWebViewClient : WebViewClient() {
        /**
         * Bound to the main looper, so the hide always runs on the UI thread.
         */
        private val mainHandler: Handler = Handler(Looper.getMainLooper())

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Every finished page queues its own hide, and repeated hides are harmless because
            // View.hide only writes when visibility differs.
            mainHandler.postDelayed(this@MRGSWebViewActivity::hideLoader, 250)
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            Log.e("MRGSWebViewActivity", "MRGSGDPRWebViewClient#onReceivedSslError: $error")
            // This extra line is logged only when the device reports no ISRG root support.
            if (!MRGS.isISRGSupported()) {
                Log.e("MRGSWebViewActivity", "MRGSGDPRWebViewClient#onReceivedSslError - ISRG root is not supported on this device.")
            }
            // SSL errors are handled by the platform default, which cancels the load
            super.onReceivedSslError(view, handler, error)
        }
    }

    companion object {
        /**
         * The title may be null, and the url may be empty, which onCreate then rejects.
         */
        fun start(context: Context, title: String?, url: String) {
            val intent = Intent(context, MRGSWebViewActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }
}
