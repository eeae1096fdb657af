/*
 * Hides the status and navigation bars of a window for full-screen content, and lets a swipe
 * reveal them for a moment. A null window is ignored.
 */
package games.my.mrgs.showcase.internal.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public final class WindowImmersiveUtils
{
	public static void enableImmersiveMode(Window window)
	{
		if (window == null) {
			return;
		}

		// API 30 and up use WindowInsetsController. Older versions use system UI flags, where
		// IMMERSIVE_STICKY gives the same swipe behavior and the LAYOUT flags let content draw
		// behind the bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			window.setDecorFitsSystemWindows(false);
			final WindowInsetsController insetsController = window
				.getDecorView()
				.getWindowInsetsController();

			// The controller can be null for a decor view not attached to a window; then only the
			// edge-to-edge layout applies.
			if (insetsController != null) {
				insetsController.hide(
					WindowInsets.Type.statusBars() |
						WindowInsets.Type.navigationBars());
				insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
			}
		} else {
			window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}
}
