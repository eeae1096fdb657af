/*
 * Chooses which browser should host authentication pages in a Custom Tab. getPackage tries the
 * preferred Custom Tabs browser among those handling http links, then a known browser that offers
 * the Custom Tabs service. Failing both, it returns null or the BROWSER_SYSTEM_CHOICE marker, so
 * the caller can skip the browser or let the system decide.
 */
package games.my.mrgs.authentication.internal.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.annotation.RestrictTo
import androidx.browser.customtabs.CustomTabsClient

import games.my.mrgs.MRGSLog

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object CustomTabsUtils {
    /**
     * Known browsers accepted as Custom Tabs hosts when the installed-browser check finds none.
     */
    private val BROWSERS_PACKAGES = arrayOf(
        "com.android.chrome",
        "com.chrome.beta",
        "com.chrome.dev",
        "com.sec.android.app.sbrowser",
        "com.huawei.browser",
        "org.mozilla.firefox",
        "org.mozilla.firefox_beta",
        "org.mozilla.focus",
        "org.mozilla.fenix",
        "com.opera.gx",
        "com.opera.browser",
        "com.opera.browser.beta",
        "com.opera.mini.native",
        "com.opera.mini.native.beta",
        "com.brave.browser",
        "com.brave.browser_beta",
        "com.brave.browser_nightly",
        "com.vivaldi.browser",
        "com.vivaldi.browser.snapshot",
        "com.vivaldi.browser.automotive",
        "org.torproject.torbrowser",
        "org.torproject.torbrowser_alpha",
        "com.ecosia.android",
        "com.mi.globalbrowser.mini",
        "com.duckduckgo.mobile.android",
    )

    /**
     * When the device reports this feature, getPackage returns null, meaning no browser should be
     * used.
     */
    private const val GOOGLE_PLAY_GAMES_ON_PC = "com.google.android.play.feature.HPE_EXPERIENCE"

    /**
     * Marker returned in place of a package name; callers compare against it to leave the browser
     * choice to the system.
     */
    const val BROWSER_SYSTEM_CHOICE = "games.my.mrgs.BROWSER_SYSTEM_CHOICE"
    /**
     * Lists packages that have an activity handling a browsable VIEW intent for an http URI. A
     * package with several such activities appears more than once.
     */
    private fun getDefaultBrowsers(context: Context): List<String> {
        val pm = context.packageManager
        val activityIntent = Intent().apply {
            action = Intent.ACTION_VIEW
            addCategory(Intent.CATEGORY_BROWSABLE)
            data = Uri.fromParts("http", "", null)
        }
        return pm.queryIntentActivities(activityIntent, 0)
            .mapNotNull { it.activityInfo?.packageName }
    }

    /**
     * Возвращает пакет браузера с поддержкой Custom Tabs,
     * null, если браузер использовать не нужно,
     * либо BROWSER_SYSTEM_CHOICE, чтобы выбор сделала система.
     */
    @JvmStatic
    fun getPackage(context: Context): String? {
        val packageManager = context.packageManager

        if (packageManager.hasSystemFeature(GOOGLE_PLAY_GAMES_ON_PC)) {
            return null
        }

        val installedBrowsers = getDefaultBrowsers(context)
        MRGSLog.d("MRGSAuthentication, found installed browsers: " + installedBrowsers.size)

        // CustomTabsClient picks a package from the list that supports Custom Tabs, preferring the
        // default browser, and gives null when none does.
        val defaultBrowserPackage = CustomTabsClient.getPackageName(context, installedBrowsers)
        if (!defaultBrowserPackage.isNullOrEmpty()) {
            MRGSLog.d("MRGSAuthentication, found default browser with custom tab: $defaultBrowserPackage")
            return defaultBrowserPackage
        }

        // Fallback query over every service registered for the Custom Tabs action, which can
        // include apps missing from the browser list above.
        val customTabsIntent = Intent("android.support.customtabs.action.CustomTabsService")
        val customTabBrowsers = packageManager
            .queryIntentServices(customTabsIntent, 0)
            .mapNotNull { it?.serviceInfo?.packageName }

        MRGSLog.d("MRGSAuthentication, found browsers with custom tab: $customTabBrowsers")

        if (customTabBrowsers.isNotEmpty()) {
            // выбираем первый браузер из списка с поддержкой
            val availableBrowsersWithSupport = BROWSERS_PACKAGES.toHashSet()
            // Iteration follows the hash set, so when several known browsers match, the one
            // returned does not follow the array order.
            for (browser in availableBrowsersWithSupport) {
                if (customTabBrowsers.contains(browser)) {
                    MRGSLog.d("MRGSAuthentication, browser($browser will be used")
                    return browser
                }
            }
        }

        // Null only when neither kind of browser was found. For example, two installed browsers
        // without Custom Tabs support still lead to BROWSER_SYSTEM_CHOICE.
        if (installedBrowsers.isEmpty() && customTabBrowsers.isEmpty()) {
            MRGSLog.d("MRGSAuthentication, There are not browsers with custom tabs")
            return null
        }

        MRGSLog.d("MRGSAuthentication, no browsers were chosen, allow system anything.")
        return BROWSER_SYSTEM_CHOICE
    }
}
