/*
 * Handles the server's consent check for the stored tokens. If any token is marked as proceeded,
 * the agreement is confirmed, the result AGREEMENT_ACCEPTED goes to the caller's receiver and the
 * dialog closes. If not, invalid tokens are dropped from storage, and when none remain the user
 * returns to the email page with a timeout message. Every path first checks that the presenter
 * still has a view, because the fragment clears it when its view is destroyed.
 */
package games.my.mrgs.coppa.internal.ui;

import android.content.Context;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.MRGSCOPPAShowResult;
import games.my.mrgs.coppa.internal.EmailEntry;
import games.my.mrgs.coppa.internal.ResultCallback;
import games.my.mrgs.coppa.internal.ResultHandler;
import games.my.mrgs.coppa.internal.data.ConsentResponse;
import games.my.mrgs.coppa.internal.data.TokenStatus;

import java.util.ArrayList;

public final class ConsentCheckCallback implements ResultCallback<ConsentResponse> {

	public final CoppaPresenter presenter;
	public ConsentCheckCallback(@NonNull CoppaPresenter presenter) {this.presenter = presenter;}

	@Override
	public void onSuccess(@NonNull ConsentResponse result) {
		DialogView view = presenter.getView();
		// A null view means the dialog's view was already destroyed, so the result is dropped
		// without touching the UI.
		if (view == null) return;
		Context context = ((CoppaDialogFragment) view).getContext();
		if (context == null) return;

		// The statuses are copied into an ArrayList because the presenter helpers take that type.
		ArrayList<TokenStatus> statuses = new ArrayList<>(result.statuses);
		if (presenter.isAgreementAccepted(statuses)) {
			presenter.confirmAgreement(context);
			ResultHandler.sendResult(presenter.getCallback(), MRGSCOPPAShowResult.Reason.AGREEMENT_ACCEPTED);
			((CoppaDialogFragment) presenter.getView()).stopWebAndClose();
		} else {
			// This also rewrites storage, so entries whose tokens were invalid are gone from then
			// on.
			ArrayList<EmailEntry> emailEntries = presenter.removeNotValidTokens(statuses);
			// An empty list means every saved token was rejected, so the selection is cleared and
			// the user must enter an email again.
			if (emailEntries.isEmpty()) {
				presenter.setSelectedEmail(null);
				presenter.showEmailPage();
				DialogView errorView = presenter.getView();
				if (errorView != null)
					((CoppaDialogFragment) errorView).showError("Timeout", "The approval timeout has expired, you need to re-enter email.");
			}
			((CoppaDialogFragment) presenter.getView()).hideLoader();
		}
	}

	@Override
	public void onError(@NonNull MRGSError error) {
		// The loader is hidden before the alert so that the user isn't left behind a spinner while
		// the error shows.
		DialogView view = presenter.getView();
		if (view == null) return;

		((CoppaDialogFragment) view).hideLoader();
		DialogView errorView = presenter.getView();
		if (errorView != null)
			((CoppaDialogFragment) errorView).showError("Error", "Failed to check parent/guardian consent. Try again later.");
	}
}
