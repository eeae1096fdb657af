/*
 * Holds one instance of each of the four pages, keyed by class, and shows a page by loading its
 * HTML into the dialog's WebView. currentPage is where CoppaWebClient sends later urls, so pages
 * move the flow forward by calling navigateTo with a neighbour fetched from pages. The host must
 * be a CoppaPresenter. Any failure while loading reports a generic error and dismisses the dialog.
 */
package games.my.mrgs.coppa.internal.ui.pages;

import android.content.Context;
import android.util.Log;

import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.internal.ResultHandler;
import games.my.mrgs.coppa.internal.ui.CoppaDialogFragment;
import games.my.mrgs.coppa.internal.ui.CoppaOptions;
import games.my.mrgs.coppa.internal.ui.CoppaPresenter;
import games.my.mrgs.coppa.internal.ui.DismissRunnable;

import java.util.HashMap;

public final class PageNavigator {
	public interface NavigatorHost {}

	public final NavigatorHost host;
	/**
	 * Pages find their neighbours with pages.get(SomePage.class); each class maps to a single
	 * shared instance.
	 */
	public final HashMap<Class<? extends BasePage>, BasePage> pages;
	public BasePage currentPage;

	public PageNavigator(CoppaOptions options, NavigatorHost host) {
		this.pages = new HashMap<>();
		this.host = host;

		pages.put(BirthdayPage.class, new BirthdayPage(options.birthdayPagePath));
		pages.put(EmailPage.class, new EmailPage(options.emailPagePath));
		pages.put(CheckPage.class, new CheckPage(options.checkPagePath));
		pages.put(RestrictPage.class, new RestrictPage(options.restrictPagePath));
	}

	public final void navigateTo(BasePage page) {
		if (page == null) return;

		// This is set before the view checks, so the page receives later urls even when nothing
		// could be rendered.
		currentPage = page;
		final CoppaPresenter presenter = (CoppaPresenter)host;

		if (presenter.view == null) return;

		Context html5Context = ((CoppaDialogFragment)presenter.view).getContext();
		if (html5Context == null) return;

		try {
			((CoppaDialogFragment)presenter.view).hideLoader();
			CoppaDialogFragment fragment = (CoppaDialogFragment)presenter.view;
			String html = page.loadHtml(html5Context);
			if (!fragment.isDetached()) {
				fragment.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			}
		} catch (Throwable e) {
			Log.e("MRGSCoppaPresenter", "Could not get a content page", e);
			ResultHandler.sendError(presenter.callback, new MRGSError(0, "Unknown error"));
			presenter.handler.post(new DismissRunnable(presenter));
		}
	}
}
