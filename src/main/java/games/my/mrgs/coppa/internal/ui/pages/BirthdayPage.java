/*
 * Handles the birthday page's answer. A non-empty url that is not a web url counts as the answer,
 * and "overAged" anywhere in it marks an adult. Adults are stored in preferences and the dialog
 * closes with USER_OVERAGED. Underage users go to the restrict page when restrictUnderage is set,
 * and to the email page otherwise.
 */
package games.my.mrgs.coppa.internal.ui.pages;

import android.util.Log;
import android.util.Patterns;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.coppa.MRGSCOPPAShowResult;
import games.my.mrgs.coppa.internal.ResultHandler;
import games.my.mrgs.coppa.internal.ui.CoppaDialogFragment;
import games.my.mrgs.coppa.internal.ui.CoppaPresenter;

public final class BirthdayPage extends BasePage {

	public BirthdayPage(String assetsName) {
		super(assetsName, "coppa/mrgscoppa_birthday.html");
	}

	@Override
	public final void handleNavigation(PageNavigator navigator, String url) {
		// Real web urls are ignored; only the page's own action links, which do not match WEB_URL,
		// count as answers.
		if (!Patterns.WEB_URL.matcher(url).matches()) {
			if (MRGSStringUtils.isNotEmpty(url)) {
				PageNavigator.NavigatorHost host = navigator.host;
				boolean overAged = url.contains("overAged");
				CoppaPresenter presenter = (CoppaPresenter) host;
				// Once the presenter has no view, the answer is dropped.
				if (presenter.view != null) {
					if (presenter.options.restrictUnderage && !overAged) {
						PageNavigator pageNavigator = presenter.navigator;
						BasePage restrictPage = pageNavigator.pages.get(RestrictPage.class);
						Log.d("MRGSCOPPA.Navigation", "show page: restrict result");
						pageNavigator.navigateTo(restrictPage);
					} else if (overAged) {
						// Stored emails are cleared and the adult flag is set in two separate
						// edits, each applied asynchronously.
						presenter.storage.getPreferences().edit().remove("emails").apply();
						presenter.storage.getPreferences().edit().putBoolean("was_accepted_adult_user", true).apply();
						ResultHandler.sendResult(presenter.callback, MRGSCOPPAShowResult.Reason.USER_OVERAGED);
						CoppaDialogFragment fragment = (CoppaDialogFragment) presenter.view;
						// The result is already sent, so a detached fragment only skips stopping
						// and dismissing.
						if (!fragment.isDetached()) {
							fragment.webView.stopLoading();
							fragment.dismissAllowingStateLoss();
						}
					} else {
						PageNavigator pageNavigator = presenter.navigator;
						BasePage emailPage = pageNavigator.pages.get(EmailPage.class);
						Log.d("MRGSCOPPA.Navigation", "show page: email");
						pageNavigator.navigateTo(emailPage);
					}
				}
			}
		}
	}
}
