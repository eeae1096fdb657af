/*
 * Reapplies the full-screen system UI flags to the dialog's window on every focus change, gaining
 * or losing, since hasFocus is ignored.
 */
package games.my.mrgs.advertising.internal;

import android.view.ViewTreeObserver;

public final class FocusChangeListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final PlayableAdsFragment fragment;

    public FocusChangeListener(PlayableAdsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Immersive full-screen flags
        this.fragment.getDialog().getWindow().getDecorView().setSystemUiVisibility(5894);
    }
}
