/*
 * Back-press handler registered by ShowcaseFragment. It disables itself, closes the showcase
 * through the presenter if one is set, and then calls the activity's onBackPressed. Because this
 * callback is now disabled, that second dispatch goes to the default behaviour instead of
 * returning here.
 */
package games.my.mrgs.showcase.internal.ui.showcase;

import androidx.activity.OnBackPressedCallback;

public final class ShowcaseBackCallback extends OnBackPressedCallback {

    public final ShowcaseFragment fragment;

    public ShowcaseBackCallback(ShowcaseFragment fragment) {
        super(true);
        this.fragment = fragment;
    }

    @Override
    public final void handleOnBackPressed() {
        setEnabled(false);
        if (fragment.presenter != null) {
            ((ShowcasePresenter) fragment.presenter).close();
        }
        fragment.requireActivity().onBackPressed();
    }
}
