/*
 * Puts the fragment's dialog window into sticky immersive mode, hiding the status and navigation
 * bars with a stable full-screen layout. It runs on every focus change, gained or lost, and needs
 * the dialog to exist when it fires.
 */
package games.my.mrgs.advertising.internal;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ImmersiveFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {

    public final BackgroundAdsFragment fragment;

    public ImmersiveFocusListener(BackgroundAdsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        View decorView = fragment.getDialog().getWindow().getDecorView();
        decorView.setSystemUiVisibility(flags);
    }
}
