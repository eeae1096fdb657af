/*
 * Takes the parent email entered on the email page. A url without a parentEmail query parameter
 * counts as the back action and returns to the birthday page. Otherwise the trimmed value is
 * checked for a basic address shape and then sent through SendEmailTask while a loader shows. The
 * soft keyboard is hidden before the check whenever the dialog has a focused view.
 */
package games.my.mrgs.coppa.internal.ui.pages;

import android.app.Dialog;
import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.os.IBinder;
import android.util.Log;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.internal.CoppaImpl;
import games.my.mrgs.coppa.internal.SendEmailTask;
import games.my.mrgs.coppa.internal.ui.CoppaDialogFragment;
import games.my.mrgs.coppa.internal.ui.CoppaPresenter;
import games.my.mrgs.coppa.internal.ui.DialogView;
import games.my.mrgs.coppa.internal.ui.EmailSaveCallback;
import games.my.mrgs.coppa.internal.ui.EmailSendCallback;
import games.my.mrgs.utils.TaskRunner;

import java.util.regex.Pattern;

public final class EmailPage extends BasePage {

	public EmailPage(String assetsName) {
		super(assetsName, "coppa/mrgscoppa_email.html");
	}

	@Override
	public final String loadHtml(Context context) throws AssertionError {
		// The back link becomes an about:blank url, like CheckPage's action links.
		return super.loadHtml(context)
				.replace("?action=back", "about:blank?action=back");
	}

	@Override
	public final Class<?> getBackPageClass() {
		return BirthdayPage.class;
	}

	@Override
	public final void handleNavigation(PageNavigator navigator, String url) {
		if (Patterns.WEB_URL.matcher(url).matches()) return;
		if (MRGSStringUtils.isNotEmpty(url)) {
			boolean back;
			UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
			// No parameters are registered, so without this the sanitizer would drop parentEmail.
			sanitizer.setAllowUnregisteredParamaters(true);

			sanitizer.parseUrl(url);
			// Any url that lacks parentEmail, including the back link, counts as back.
			back = !sanitizer.hasParameter("parentEmail");

			if (back) {
				BasePage birthdayPage = navigator.pages.get(BirthdayPage.class);
				Log.d("MRGSCOPPA.Navigation", "show page: birthday");
				navigator.navigateTo(birthdayPage);
			} else {
				String parentEmail = sanitizer.getValue("parentEmail");
				CoppaPresenter presenter = (CoppaPresenter) navigator.host;
				// An empty parentEmail or a missing view leaves the page as it is.
				if (presenter.view != null && !MRGSStringUtils.isEmpty(parentEmail)) {
					CoppaDialogFragment fragment = (CoppaDialogFragment) presenter.view;
					if (!fragment.isDetached()) {
						Dialog dialog = fragment.getDialog();
						// Hide the soft keyboard of the focused view
						if (dialog != null && dialog.getCurrentFocus() != null
								&& dialog.getCurrentFocus().getWindowToken() != null) {
							Context context = dialog.getContext();
							if (context != null) {
								IBinder windowToken = dialog.getCurrentFocus().getWindowToken();
								((InputMethodManager) context.getSystemService("input_method"))
										.hideSoftInputFromWindow(windowToken, 2);
							}
						}
					}
					String email = parentEmail.trim();
					if (!Pattern.compile("^\\S+@\\S+\\.\\S+").matcher(email).matches()) {
						DialogView view = presenter.view;
						if (view != null) {
							((CoppaDialogFragment) view).showError("Error", "Invalid email format.");
						}
					} else {
						((CoppaDialogFragment) presenter.view).showLoader("Sending...");
						EmailSendCallback sendCallback = new EmailSendCallback(presenter);
						CoppaImpl coppa = (CoppaImpl) MRGSCOPPA.getInstance();
						EmailSaveCallback saveCallback = new EmailSaveCallback(presenter, sendCallback);
						TaskRunner.execute(new SendEmailTask(coppa, email, saveCallback));
					}
				}
			}
		}
	}
}
