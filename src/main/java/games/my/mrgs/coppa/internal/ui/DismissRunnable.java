/*
 * Closes the dialog when run from the presenter's main-thread handler, and does nothing if the
 * fragment has already cleared the view through setView(null).
 */
package games.my.mrgs.coppa.internal.ui;

import androidx.annotation.NonNull;

public final class DismissRunnable implements Runnable {
	@NonNull
	public final CoppaPresenter presenter;

	public DismissRunnable(@NonNull CoppaPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void run() {
		DialogView view = presenter.getView();
		if (view == null) return;
		((CoppaDialogFragment) view).stopWebAndClose();
	}
}
