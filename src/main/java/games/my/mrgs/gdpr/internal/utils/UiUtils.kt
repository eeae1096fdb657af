/*
 * Small view and window helpers for the library. hide and show write visibility only when it
 * differs, so repeated calls do nothing. hide uses INVISIBLE, so the view keeps its layout space.
 * applyFullScreenMode hides the status and navigation bars, and the DialogFragment variant
 * forwards to its dialog's window.
 */
package games.my.mrgs.gdpr.internal.utils

import android.app.DialogFragment
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun View.hide() {
    if (this.visibility != View.INVISIBLE) {
        this.visibility = View.INVISIBLE
    }
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun View.show() {
    if (this.visibility != View.VISIBLE) {
        this.visibility = View.VISIBLE
    }
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun Window.applyFullScreenMode() {
    // On API 30 and later, the window draws edge to edge and both bars are hidden; a swipe brings
    // them back only briefly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        setDecorFitsSystemWindows(false)
        // With no controller, nothing is hidden, but the window still stops fitting system
        // windows.
        decorView.windowInsetsController?.let { controller ->
            controller.hide(
                WindowInsets.Type.statusBars() or
                        WindowInsets.Type.navigationBars()
            )

            @Suppress("DEPRECATION")
            controller.systemBarsBehavior =
                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    } else {
        // The layout flags let content sit under the bars, HIDE_NAVIGATION and FULLSCREEN hide
        // them, and IMMERSIVE_STICKY hides them again after a swipe.
        decorView.systemUiVisibility = fullScreenFlags()
    }
}

private fun fullScreenFlags(): Int {
    @Suppress("DEPRECATION")
    return View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun DialogFragment.applyFullScreenMode() {
    // Does nothing when the fragment has no dialog or the dialog has no window.
    val window = dialog?.window ?: return
    window.applyFullScreenMode()
}
