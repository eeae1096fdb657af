/*
 * Connects the COPPA dialog's WebView to its presenter. On a load error it logs the failure,
 * reports a generic error through the presenter's callback and posts a dismiss to the presenter's
 * handler. On a link the WebView would follow, it cancels that load and, after a delay on the main
 * thread, passes the url to the navigator's current page. The host must be a CoppaPresenter
 * because both callbacks cast it.
 */
package games.my.mrgs.coppa.internal.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.internal.ResultHandler;
import games.my.mrgs.coppa.internal.ui.pages.BasePage;
import games.my.mrgs.coppa.internal.ui.pages.PageNavigator;

import java.io.IOException;

public final class CoppaWebClient extends WebViewClient {
	public final WebHost host;
	public final Handler handler;

	public CoppaWebClient(CoppaPresenter host) {
		this.host = host;
		this.handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// The IOException is only logged; the callback always gets code 0 with "Unknown error",
		// whatever errorCode was.
		IOException error = new IOException(description + " (" + errorCode + ")");
		CoppaPresenter presenter = (CoppaPresenter) host;
		Log.e("MRGSCoppaPresenter", "WebView has exception, so we close dialog", error);
		ResultHandler.sendError(presenter.callback, new MRGSError(0, "Unknown error"));
		presenter.handler.post(new DismissRunnable(presenter));
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, final String url) {
		Runnable loadUrl = new Runnable() {
			@Override
			public void run() {
				PageNavigator navigator = ((CoppaPresenter) host).navigator;
				BasePage page = navigator.currentPage;
				if (page != null) {
					page.handleNavigation(navigator, url);
				}
			}
		};
		// The current page handles the url on the main thread after a short delay
		handler.postDelayed(loadUrl, 128);

		// Returning true stops the WebView from loading the url itself, so pages change only
		// through handleNavigation and PageNavigator.
		return true;
	}

	public interface WebHost {
	}
}
