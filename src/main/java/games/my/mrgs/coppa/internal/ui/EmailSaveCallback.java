/*
 * Wraps another email callback. On success it makes a new EmailEntry stamped with the current
 * time, selects it and appends it to storage before passing the result on. Errors go straight to
 * the wrapped callback.
 */
package games.my.mrgs.coppa.internal.ui;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.internal.EmailEntry;
import games.my.mrgs.coppa.internal.ResultCallback;
import games.my.mrgs.coppa.internal.data.EmailToken;

import java.util.ArrayList;

public final class EmailSaveCallback implements ResultCallback<EmailToken> {

	public final CoppaPresenter presenter;
	public final ResultCallback<EmailToken> delegate;

	public EmailSaveCallback(CoppaPresenter presenter, ResultCallback<EmailToken> delegate) {
		this.presenter = presenter;
		this.delegate = delegate;
	}

	@Override
	public void onSuccess(@NonNull EmailToken result) {
		presenter.setSelectedEmail(new EmailEntry(result.email, result.token));

		// The entry is appended without checking for an existing one with the same email, so
		// sending the same address twice stores it twice.
		ArrayList<EmailEntry> emailEntries = presenter.getStorage().loadEmails();
		emailEntries.add(presenter.getSelectedEmail());
		presenter.getStorage().saveEmails(emailEntries);

		// The wrapped callback runs after storage is written, so anything it reads from storage
		// already includes the new entry.
		delegate.onSuccess(result);
	}

	@Override
	public void onError(@NonNull MRGSError error) {
		delegate.onError(error);
	}
}
