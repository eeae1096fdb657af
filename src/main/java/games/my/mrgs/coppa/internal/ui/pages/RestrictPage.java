/*
 * Shows the restriction notice; any url that does not match Patterns.WEB_URL, an empty one
 * included, returns to the birthday page.
 */
package games.my.mrgs.coppa.internal.ui.pages;

import android.util.Patterns;

public final class RestrictPage extends BasePage {

	public RestrictPage(String assetsName) {
		super(assetsName, "coppa/mrgscoppa_restrict.html");
	}

	@Override
	public final void handleNavigation(PageNavigator navigator, String url) {
		if (!Patterns.WEB_URL.matcher(url).matches()) {
			BasePage birthdayPage = navigator.pages.get(BirthdayPage.class);
			navigator.navigateTo(birthdayPage);
		}
	}
}
