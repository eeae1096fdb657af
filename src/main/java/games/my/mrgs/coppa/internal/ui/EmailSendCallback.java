/*
 * After a successful email send, records the time, hides the loader and opens the check page for
 * the returned address; after a failure, it hides the loader and shows an alert.
 */
package games.my.mrgs.coppa.internal.ui;

import androidx.annotation.NonNull;

import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.internal.ResultCallback;
import games.my.mrgs.coppa.internal.data.EmailToken;

public final class EmailSendCallback implements ResultCallback<EmailToken> {

	public final CoppaPresenter presenter;
	public EmailSendCallback(CoppaPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onSuccess(@NonNull EmailToken result) {
		// The send time is recorded before the view check, so it is kept even when the dialog has
		// already gone.
		presenter.setLastSentTime(EncryptionUtils.unixTimestamp());
		DialogView view = presenter.getView();
		if (view == null) return;

		((CoppaDialogFragment) view).hideLoader();

		// The address from the server response is used, not the one the user typed.
		presenter.showCheckPage(result.email);
	}

	@Override
	public void onError(@NonNull MRGSError error) {
		DialogView view = presenter.getView();
		if (view == null) return;

		((CoppaDialogFragment) view).hideLoader();
		DialogView errorView = presenter.getView();
		if (errorView != null)
			((CoppaDialogFragment) errorView).showError("Error", "Failed to send email. Try again later.");
	}
}
