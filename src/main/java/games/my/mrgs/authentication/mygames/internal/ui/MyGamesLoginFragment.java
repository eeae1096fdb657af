/*
 * Hosts the web view login flow in a dialog. The controller is built from the fragment arguments
 * on attach, and onCreateView configures the web view and loads the controller's URL. The web view
 * client forwards each navigation to the controller, which reports the result and closes this
 * fragment through WebViewInterface. Back press, SSL errors and controller-driven closing all end
 * in dismissAllowingStateLoss.
 */
package games.my.mrgs.authentication.mygames.internal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.R;
import games.my.mrgs.authentication.internal.WebViewInterface;

/**
 * This class is a very small dialog that manages the login dialog interaction with MyGames. This is
 * presented modally in the context of the current Activity.
 *
 * <p> It is created using {@link MyGamesLoginController#loginInWebView}.
 */
public final class MyGamesLoginFragment extends DialogFragment implements WebViewInterface {

    private MyGamesLoginController loginController;

    private WebView webView;
    private View loaderView;

    private MyGamesLoginController createController(Bundle bundle) {
        return new MyGamesLoginController(this, bundle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Built here so it exists before onCreateView asks it for the URL.
        this.loginController = createController(getArguments());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with the login theme. Back press first reports a cancellation through the
        // controller, so the callback always hears back.
        return new Dialog(getActivity(), R.style.LoginFragmentTheme) {
            @Override
            public void onBackPressed() {
                loginController.dismiss();
                dismiss();
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, parent);
        webView = view.findViewById(R.id.webview);
        loaderView = view.findViewById(R.id.loader);
        setupWebView();

        // The URL is loaded only after setupWebView installs LoginWebViewClient, so the final
        // redirect is sure to be intercepted.
        String path = loginController.getUrl();
        webView.loadUrl(path);
        return view;
    }

    private void setupWebView() {
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        webView.setWebViewClient(new LoginWebViewClient());
        webView.setWebChromeClient(new LoginChromeClient());
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are turned on for the login page.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMinimumFontSize(1);
        settings.setMinimumLogicalFontSize(1);

        if (Build.VERSION.SDK_INT >= 26) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }
    }

    @Override
    public void dismiss() {
        // Allows state loss so the controller can close the dialog even after the activity has
        // saved its state.
        dismissAllowingStateLoss();
    }

    public static final class LoginChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            final String consoleLog = String.format("%s - %s",
                    consoleMessage.messageLevel(),
                    consoleMessage.message());
            // Page console output is written to the MRGS verbose log with its level.
            MRGSLog.vp("MRGSMyGames Console " + consoleLog);
            return super.onConsoleMessage(consoleMessage);
        }
    }

    public final class LoginWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String urlString) {
            // Returns the controller's decision, so only the success redirect is stopped from
            // loading.
            return loginController.shouldOverrideUrlLoading(urlString);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // The loader stays visible from the start of each page load until onPageFinished hides
            // it.
            loaderView.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            loaderView.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient behavior cancels the load. The controller then reports the
            // SSL error code and the dialog closes. The null check covers callbacks that arrive
            // before onAttach has built the controller.
            super.onReceivedSslError(view, handler, error);
            if (loginController != null) {
                String errorMessage = (error != null ? "ssl error with code: " +
                        error.getPrimaryError() : "ssl error");
                loginController.dismissWithError(errorMessage);

                MyGamesLoginFragment.this.dismiss();
            }
        }
    }
}
