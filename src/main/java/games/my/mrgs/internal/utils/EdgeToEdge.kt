/*
 * Draws an activity under the system bars, with a scrim colour behind the status bar.
 */
package games.my.mrgs.internal.utils

import android.app.Activity
import android.graphics.Color
import android.view.View

/** The scrim of a dark status bar: translucent near-black. */
@JvmField
val DefaultDarkScrim: Int = Color.argb(0x80, 0x1b, 0x1b, 0x1b)

class SystemBarStyle private constructor(val scrim: Int) {
    companion object {
        @JvmStatic
        fun dark(scrim: Int): SystemBarStyle = SystemBarStyle(scrim)
    }
}

fun Activity.enableEdgeToEdge(statusBarStyle: SystemBarStyle) {
    window.statusBarColor = statusBarStyle.scrim
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
}
