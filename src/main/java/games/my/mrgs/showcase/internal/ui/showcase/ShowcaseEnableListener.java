/*
 * Dialog click listener that subscribes the presenter to showcase events again and asks the
 * showcase to load, then dismisses the dialog. The dialog is dismissed even when the fragment has
 * no presenter.
 */
package games.my.mrgs.showcase.internal.ui.showcase;

import android.content.DialogInterface;

public final class ShowcaseEnableListener implements DialogInterface.OnClickListener {

    public final ShowcaseFragment fragment;

    public ShowcaseEnableListener(ShowcaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (fragment.presenter != null) {
            final ShowcasePresenter showcasePresenter = (ShowcasePresenter) fragment.presenter;
            // The listener is added before loadIfNeeded so that the presenter is registered when
            // that load reports back.
            showcasePresenter.showcase.listeners.add(showcasePresenter);
            showcasePresenter.showcase.loadIfNeeded(true);
        }
        dialog.dismiss();
    }
}
