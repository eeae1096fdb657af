/*
 * Dialog click listener that closes the showcase through the fragment's presenter; the button
 * index and the dialog argument are ignored.
 */
package games.my.mrgs.showcase.internal.ui.showcase;

import android.content.DialogInterface;

public final class ShowcaseCloseListener implements DialogInterface.OnClickListener {

    public final ShowcaseFragment fragment;

    public ShowcaseCloseListener(ShowcaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (fragment.presenter != null) {
            ((ShowcasePresenter) fragment.presenter).close();
        }
    }
}
