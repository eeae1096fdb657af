/*
 * Drives the page that waits for a parent's confirmation and reacts to its three actions.
 * changeEmail returns to the email page. sendEmailAgain resends to the selected email, but only
 * once the timeout since the last send has passed. checkConfirm asks about the token of every
 * stored email. Network work runs through TaskRunner with callbacks bound to the presenter while
 * the view shows a loader. email must be set before loadHtml runs.
 */
package games.my.mrgs.coppa.internal.ui.pages;

import android.content.Context;
import android.util.Patterns;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.internal.CheckConfirmTask;
import games.my.mrgs.coppa.internal.CoppaImpl;
import games.my.mrgs.coppa.internal.EmailEntry;
import games.my.mrgs.coppa.internal.SendEmailTask;
import games.my.mrgs.coppa.internal.ui.CoppaDialogFragment;
import games.my.mrgs.coppa.internal.ui.CoppaPresenter;
import games.my.mrgs.coppa.internal.ui.ConsentCheckCallback;
import games.my.mrgs.coppa.internal.ui.DialogView;
import games.my.mrgs.coppa.internal.ui.EmailSaveCallback;
import games.my.mrgs.coppa.internal.ui.EmailSendSilentCallback;
import games.my.mrgs.utils.TaskRunner;

import java.util.ArrayList;

public final class CheckPage extends BasePage {

	/**
	 * Must be non-null before loadHtml, because String.replace throws NullPointerException on a
	 * null replacement.
	 */
	public String email = null;

	public CheckPage(String assetsName) {
		super(assetsName, "coppa/mrgscoppa_check.html");
	}

	@Override
	public final String loadHtml(Context context) throws AssertionError {
		// Fills in the email and turns the relative action links into about:blank urls, which
		// handleNavigation matches by substring.
		return super.loadHtml(context)
				.replace("$COPPA_EMAIL_PLACEHOLDER$", email)
				.replace("?action=changeEmail", "about:blank?action=changeEmail")
				.replace("?action=sendEmailAgain", "about:blank?action=sendEmailAgain");
	}

	@Override
	public final Class<?> getBackPageClass() {
		return EmailPage.class;
	}

	@Override
	public final void handleNavigation(PageNavigator navigator, String url) {
		if (!Patterns.WEB_URL.matcher(url).matches()) {
			if (MRGSStringUtils.isNotEmpty(url)) {
				if (url.contains("changeEmail")) {
					BasePage emailPage = navigator.pages.get(EmailPage.class);
					navigator.navigateTo(emailPage);
				} else if (url.contains("sendEmailAgain")) {
					CoppaPresenter presenter = (CoppaPresenter) navigator.host;
					if (presenter.view != null && presenter.selectedEmail != null) {
						// Seconds left until another email may be sent
						long remaining = presenter.lastSentTime + CoppaPresenter.TIMEOUT_SECONDS - EncryptionUtils.unixTimestamp();
						if (remaining > 0L) {
							long minutes = remaining / 60L % 60L;
							String message = minutes > 1L
									? "Request limit exceeded. The next request can be made in " + minutes + " minutes"
									: minutes == 1L ? "Request limit exceeded. The next request can be made in  1 minute"
									: "Request limit exceeded. The next request can be made in  less than a minute";
							DialogView view = presenter.view;
							if (view != null) {
								((CoppaDialogFragment) view).showError("Error", message);
							}
						} else {
							((CoppaDialogFragment) presenter.view).showLoader("Sending...");
							String lastEmail = presenter.selectedEmail.email;
							// Uses EmailSendSilentCallback where EmailPage uses EmailSendCallback;
							// both reach SendEmailTask wrapped in EmailSaveCallback.
							EmailSendSilentCallback sendCallback = new EmailSendSilentCallback(presenter);
							CoppaImpl coppa = (CoppaImpl) MRGSCOPPA.getInstance();
							EmailSaveCallback saveCallback = new EmailSaveCallback(presenter, sendCallback);
							TaskRunner.execute(new SendEmailTask(coppa, lastEmail, saveCallback));
						}
					}
				} else if (url.contains("checkConfirm")) {
					CoppaPresenter presenter = (CoppaPresenter) navigator.host;
					DialogView view = presenter.view;
					if (view != null) {
						((CoppaDialogFragment) view).showLoader("Checking...");
						// Collects the token of every stored email so one check covers them all;
						// an empty store gives an empty list.
						ArrayList<EmailEntry> emails = presenter.storage.loadEmails();
						ArrayList<String> ids = new ArrayList<>(emails.size());
						for (EmailEntry entry : emails) {
							ids.add(entry.token);
						}
						CoppaImpl coppa = (CoppaImpl) MRGSCOPPA.getInstance();
						ConsentCheckCallback checkCallback = new ConsentCheckCallback(presenter);
						TaskRunner.execute(new CheckConfirmTask(coppa, ids, checkCallback));
					}
				}
			}
		}
	}
}
