package games.my.mrgs.authentication.internal.utils

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

import games.my.mrgs.MRGSLog

/** Writes a page's console messages to the log under tag. */
class LogcatWebChromeClient(private val tag: String) : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        MRGSLog.d("$tag console: ${consoleMessage.message()}")
        return true
    }
}
