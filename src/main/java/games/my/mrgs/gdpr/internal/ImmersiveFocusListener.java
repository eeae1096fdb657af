/*
 * Re-applies full-screen, hidden-navigation and sticky-immersive system UI flags to the GDPR
 * dialog's window on every focus change, whether focus was gained or lost.
 */
package games.my.mrgs.gdpr.internal;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ImmersiveFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {

	public final GdprDialogFragment dialog;

	public ImmersiveFocusListener(GdprDialogFragment dialogFragment) {
		dialog = dialogFragment;
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		// Keep the dialog window in immersive full-screen mode.
		int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN;
		// Needs the dialog to exist; the listener is added in onCreateView, which runs after
		// onCreateDialog has built it.
		dialog.getDialog().getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
	}

}
