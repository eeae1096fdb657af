/*
 * Coordinates the consent flow between the dialog, the page navigator and the encrypted email
 * storage. When the dialog is created, it resumes with the newest saved email on the check page,
 * or starts at the birthday page when none is saved. The result callbacks reach it to update the
 * selection, the last send time and storage, and they use getView() to tell whether the dialog
 * still exists. The caller's ResultReceiver gets an error when the user backs out of the first
 * page, or AGREEMENT_ACCEPTED, sent from ConsentCheckCallback.
 */
package games.my.mrgs.coppa.internal.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.internal.EmailEntry;
import games.my.mrgs.coppa.internal.EmailStorage;
import games.my.mrgs.coppa.internal.ResultHandler;
import games.my.mrgs.coppa.internal.data.TokenStatus;
import games.my.mrgs.coppa.internal.ui.pages.BasePage;
import games.my.mrgs.coppa.internal.ui.pages.BirthdayPage;
import games.my.mrgs.coppa.internal.ui.pages.CheckPage;
import games.my.mrgs.coppa.internal.ui.pages.EmailPage;
import games.my.mrgs.coppa.internal.ui.pages.PageNavigator;
import games.my.mrgs.gdpr.MRGSGDPR;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class CoppaPresenter implements
		CoppaWebClient.WebHost,
		PageNavigator.NavigatorHost
{

	/**
	 * Five minutes expressed in seconds, which is 300.
	 */
	public static final long TIMEOUT_SECONDS = TimeUnit.MINUTES.toSeconds(5);

	/**
	 * Bound to the main looper, so the runnables posted here run on the UI thread.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final CoppaOptions options;
	public final EmailStorage storage;
	public final ResultReceiver callback;
	public final PageNavigator navigator;
	public DialogView view;
	/**
	 * Set by the email send callbacks from EncryptionUtils.unixTimestamp(); it stays 0 until an
	 * email has been sent.
	 */
	public long lastSentTime = 0L;
	@Nullable
	public EmailEntry selectedEmail = null;

	public CoppaPresenter(@NonNull DialogView view, @NonNull CoppaOptions options, @NonNull EmailStorage storage, @NonNull ResultReceiver callback) {
		this.view = view;
		this.options = options;
		this.storage = storage;
		this.callback = callback;
		// The navigator gets this presenter as its host, so page actions call back into it.
		this.navigator = new PageNavigator(options, this);
	}

	@NonNull
	public ResultReceiver getCallback() {
		return callback;
	}

	@Nullable
	public DialogView getView() {
		return view;
	}

	void setView(@Nullable DialogView view) {
		this.view = view;
	}

	@NonNull
	EmailStorage getStorage() {
		return storage;
	}

	/**
	 * The strict comparison keeps the first of equal timestamps: with entries at 100, 300 and 300,
	 * the first entry at 300 is chosen.
	 */
	public void onDialogCreated() {
		DialogView view = this.view;
		if (view == null) return;
		((CoppaDialogFragment) view).showLoader("Loading...");

		// pick the most recently saved email
		EmailEntry last = null;
		for (EmailEntry emailEntry : storage.loadEmails()) {
			if (last == null || emailEntry.timestamp > last.timestamp) {
				last = emailEntry;
			}
		}

		selectedEmail = last;
		if (selectedEmail != null) {
			showCheckPage(selectedEmail.email);
		}
		else {
			showBirthdayPage();
		}
	}

	void showBirthdayPage() {
		// Pages are looked up by their class in the navigator's map and cast to BasePage for
		// navigateTo.
		BasePage page = (BasePage) navigator.pages.get(BirthdayPage.class);
		Log.d("MRGSCOPPA.Navigation", "show page: birthday");
		navigator.navigateTo(page);
	}

	/**
	 * Back is available only when a current page exists and it names a page to go back to.
	 */
	public boolean isBackAvailable() {
		BasePage page = navigator.currentPage;
		if (page == null)
			return false;

		Class<?> backPage = page.getBackPageClass();
		return backPage != null;
	}

	/**
	 * Going back from the first page ends the flow with error code 5, and the dismissal is posted
	 * to the handler so it runs after this callback returns.
	 */
	@UiThread
	public void onBackPressed() {
		if (isBackAvailable()) { // back to prev page
			BasePage page = navigator.currentPage;
			if (page != null) {
				navigator.navigateTo((BasePage) navigator.pages.get(page.getBackPageClass()));
			}
		}
		else { // close dialog
			ResultHandler.sendError(callback, new MRGSError(5, "User closed the COPPA dialog"));
			handler.post(new DismissRunnable(this));
		}
	}

	void showEmailPage() {
		BasePage page = (BasePage) navigator.pages.get(EmailPage.class);
		Log.d("MRGSCOPPA.Navigation", "show page: email");
		navigator.navigateTo(page);
	}

	/**
	 * The email is set on the shared CheckPage instance before navigating, so that page shows the
	 * address to check.
	 */
	public final void showCheckPage(String email) {
		CheckPage checkPage = (CheckPage) navigator.pages.get(CheckPage.class);
		checkPage.email = email;
		Log.d("MRGSCOPPA.Navigation", "show page: check result");
		navigator.navigateTo(checkPage);
	}

	/**
	 * One status with proceeded set is enough to count as accepted, whatever the other statuses
	 * say.
	 */
	boolean isAgreementAccepted(ArrayList<TokenStatus> statuses) {
		boolean accepted = false;
		for (TokenStatus status : statuses) {
			if (status.proceeded) {
				accepted = true;
				break;
			}
		}
		return accepted;
	}

	/**
	 * Each preference change is its own apply, and both go to the same preferences that
	 * EmailStorage uses.
	 */
	void confirmAgreement(@NonNull Context context) {
		CoppaPresenter presenter = this;
		// drop all stored emails
		presenter.getStorage().getPreferences().edit().remove("emails").apply();

		// the agreement was accepted so mark gdpr as accepted.
		presenter.getStorage().getPreferences().edit().putBoolean("has_proceed_email", true).apply();
		MRGSGDPR.getInstance().setUserHasAcceptedAgreement(
				context,
				false,
				true,
				presenter.options.bundleId);
	}

	/**
	 * For each invalid status, only the first entry with a matching token is removed. With stored
	 * tokens a, b and c and invalid statuses for b and x, the result is a and c. The list is saved
	 * even when nothing changes, and what remains is returned.
	 */
	ArrayList<EmailEntry> removeNotValidTokens(ArrayList<TokenStatus> statuses) {
		ArrayList<EmailEntry> toRemove = new ArrayList<>();
		ArrayList<EmailEntry> emailEntries = storage.loadEmails();
		for (TokenStatus status : statuses) {
			if (status.valid) continue;
			for (EmailEntry entry : emailEntries) {
				if (entry.token.equals(status.token)) {
					toRemove.add(entry);
					break;
				}
			}
		}
		// EmailEntry doesn't override equals, so removeAll matches by identity; this works because
		// toRemove holds the very objects loaded above.
		emailEntries.removeAll(toRemove);
		storage.saveEmails(emailEntries);
		return emailEntries;
	}

	void setSelectedEmail(@Nullable EmailEntry selectedEmail) {
		this.selectedEmail = selectedEmail;
	}

	@Nullable
	EmailEntry getSelectedEmail() {
		return selectedEmail;
	}

	void setLastSentTime(long lastSentTime) {
		this.lastSentTime = lastSentTime;
	}
}
