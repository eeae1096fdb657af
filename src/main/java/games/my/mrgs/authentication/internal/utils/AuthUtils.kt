/*
 * Decides once per process whether a WebView can be used and caches the answer in a file-level
 * variable.
 */
package games.my.mrgs.authentication.internal.utils

import android.content.Context
import android.webkit.CookieManager

import androidx.annotation.RestrictTo
import androidx.webkit.WebViewCompat

import games.my.mrgs.MRGSLog

private var isWebViewAvailableCache: Boolean? = null

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun isWebViewAvailable(context: Context): Boolean {
    // A cached false is returned too, so a failed check is never retried.
    isWebViewAvailableCache?.let { return it }

    WebViewCompat.getCurrentWebViewPackage(context)?.packageName?.takeIf { it.isNotEmpty() }?.let {
        isWebViewAvailableCache = true
        return true
    }

    // When no WebView package is reported, obtaining the CookieManager serves as the test, and any
    // exception it throws marks WebView as unavailable.
    try {
        CookieManager.getInstance()
        isWebViewAvailableCache = true
        return true
    } catch (e: Exception) {
        MRGSLog.error("MRGSMyGamesAuth#isWebViewAvailable failed: ", e)
        isWebViewAvailableCache = false
        return false
    }
}
