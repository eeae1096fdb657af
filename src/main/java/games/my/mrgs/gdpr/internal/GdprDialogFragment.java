/*
 * Shows the GDPR agreement as a full-screen dialog holding a web view and sends the user's answer
 * back through a ResultReceiver taken from the arguments. onCreate reads the arguments.
 * onCreateView loads an HTML asset, fills its placeholders from the localization file and adds the
 * app id to the terms and privacy links. The page reports the choice by navigating to an
 * about:blank URL that carries the checkbox names. The dismissed flag lets only the first of back
 * press, load error, missing input or agreement send a result. setLoading keeps the page hidden
 * behind a spinner until a load finishes.
 */
package games.my.mrgs.gdpr.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import games.my.mrgs.utils.MRGSStringUtils;
import com.sellevan.steamcity.android.R;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.gdpr.internal.ui.web.MRGSWebViewActivity;
import games.my.mrgs.utils.IoUtils;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.optional.Optional;

import java.io.IOException;
import java.util.Arrays;

public final class GdprDialogFragment extends DialogFragment {

    /**
     * Shared parameters that make the web view fill the whole frame.
     */
    public static final FrameLayout.LayoutParams MATCH_PARENT_PARAMS =
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );

    public WebView webView;
    public ProgressBar progressBar;
    /**
     * True from setLoading(true) until a page finishes; the delayed reveal in setLoading reads it
     * again before showing the page.
     */
    public volatile boolean loading;
    /**
     * Set by whichever path sends a result first; later dismiss attempts do nothing, so the
     * receiver gets at most one answer.
     */
    public boolean dismissed;

    public int backgroundColor;

    /**
     * Kept unless the LANGUAGE argument names one of the available localizations.
     */
    public String language = "en";

    public ResultReceiver resultReceiver;
    public boolean externalLinksInWebView = false;
    public boolean accepted;
    public boolean advertisingAccepted;
    public String gdprFileName;
    public String appId;

    /**
     * Main-thread handler used for the delayed read of the submit URL.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MRGSLog.vp("MRGSGDPRDialog Activity onCreate");

        Bundle args = getArguments();
        //noinspection ConstantConditions
        appId = args.getString("app_id", null);
        gdprFileName = args.getString("GDPR_FILE");
        resultReceiver = args.getParcelable("GDPR_RESULT_RECEIVER");
        String language = args.getString("LANGUAGE");
        // A requested language is used only when it is non-empty and listed by loadLocalizations;
        // for example "fr" stays "en" if "fr" is not listed.
        if (!MRGSStringUtils.isEmpty(language) &&
            MRGSGDPRImpl.loadLocalizations(getActivity()).contains(language)) {
            this.language = language;
        }

        backgroundColor = args.getInt("WEBVIEW_BACKGROUND", Color.BLACK);
        externalLinksInWebView = args.getBoolean("external_links_in_web_view");

        // Without an asset name or a receiver nothing can be shown or answered, so the dialog
        // closes at once; with no receiver no result is sent, but dismissed is still set.
        if (gdprFileName == null || resultReceiver == null) {
            dismissWithResult();
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back button counts as declining: it reports RESULT_CANCELED through
        // dismissWithResult rather than a plain cancel.
        return new Dialog(getActivity(), R.style.GDPRTheme) {
            @Override
            public void onBackPressed() {
                dismissWithResult();
            }
        };
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();

        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(backgroundColor);
        layout.getViewTreeObserver()
            .addOnWindowFocusChangeListener(new ImmersiveFocusListener(this));

        webView = new WebView(layout.getContext());
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new GdprWebViewClient());
        webView.setWebChromeClient(new GdprConsoleChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMinimumFontSize(1);
        webView.getSettings().setMinimumLogicalFontSize(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O specific WebSettings adjustment
            webView.getSettings().setSafeBrowsingEnabled(false);
        }
        webView.setLayoutParams(MATCH_PARENT_PARAMS);
        layout.addView(webView);

        progressBar = new ProgressBar(layout.getContext());
        FrameLayout.LayoutParams progressBarParams =
            new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
        progressBarParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressBarParams);
        layout.addView(progressBar);

        // Needs webView and progressBar built above; the page stays hidden and the spinner shown
        // until onPageFinished.
        setLoading(true);

        // Stays empty when the asset can't be opened or read, which leads to the dismiss below.
        Optional<String> oHtml = (Optional<String>) Optional.EMPTY;
        try {
            //noinspection ConstantConditions
            oHtml = Optional.ofNullable(IoUtils.readString(getActivity().getAssets().open(gdprFileName)));
        } catch (Exception exception) {
            MRGSLog.error("Can not open gdpr file", exception);
        }

        if (oHtml.isPresent()) {
            String content = oHtml.get();
            Optional<MRGSList> localizations = MRGSGDPRImpl.loadLocalizationsFile(getActivity());
            Optional<MRGSMap> localization = (Optional<MRGSMap>) Optional.EMPTY;
            if (localizations.isPresent()) {
                // Takes the first entry whose language matches case-insensitively; an entry with
                // no language field compares as an empty string.
                for (Object item : localizations.get()) {
                    MRGSMap itemMap = (MRGSMap) item;
                    if (((String) itemMap.get("language", "")).equalsIgnoreCase(language)) {
                        localization = Optional.of(itemMap);
                        break;
                    }
                }
            }

            // Placeholders are replaced only when a localization was found and the page has at
            // least one header placeholder; otherwise the asset is shown unchanged.
            if (localization.isPresent() && (content.contains("$GDPR_HEADER$") ||
                content.contains("$GDPR_UPDATE_HEADER$"))) {
                final MRGSMap localizationMap = localization.get();
                for (final MRGSPair<String, String> entry : Arrays.asList(
                    new MRGSPair<>("$GDPR_HEADER$", "gdpr_header"),
                    new MRGSPair<>("$GDPR_UPDATE_HEADER$", "gdpr_update_header"),
                    new MRGSPair<>("$GDPR_TEXT$", "gdpr_text"),
                    new MRGSPair<>("$GDPR_UPDATE_TEXT$", "gdpr_update_text"),
                    new MRGSPair<>("$GDPR_UPDATE_CHECK_BOX$", "gdpr_update_check_box"),
                    new MRGSPair<>("$GDPR_ADVERTISING_TEXT$", "gdpr_advertising_text"),
                    new MRGSPair<>("$GDPR_ADVERTISING_CHECK_BOX$", "gdpr_advertising_check_box"),
                    new MRGSPair<>("$GDPR_SUBMIT_BUTTON$", "gdpr_submit_button"),
                    new MRGSPair<>("$GDPR_CONTINUE_BUTTON$", "gdpr_continue_button")
                )) {
                    // A key missing from the localization becomes an empty string, so its
                    // placeholder is removed rather than left visible.
                    String value = (String)localizationMap.get(entry.second, "");
                    // Korean text is wrapped in a paragraph with word-break keep-all so words are
                    // not split across lines.
                    if ("ko".equals(language))
                        value = "<p style=\"word-break: keep-all; margin: 0; padding: 0;\">" + value + "</p>";

                    content = content.replace(entry.first, value);
                }
            }
            if (!MRGSStringUtils.isEmpty(appId) && !MRGSStringUtils.isEmpty(content)) {
                String prefix = "https://portal.example/pub/terms.php?lang=";
                String url = prefix + language;
                content = content.replace(String.format("\"%s\"", url),
                    String.format("\"%s&appId=%s\"", url, appId));

                prefix = "https://portal.example/pub/privacy.php?lang=";
                url = prefix + language;
                content = content.replace(String.format("\"%s\"", url),
                    String.format("\"%s&appId=%s\"", url, appId));
            }
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else {
            // A missing or unreadable asset closes the dialog with a cancelled result.
            dismissWithResult();
        }

        return layout;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // nothing to do
    }

    /**
     * Closes the dialog as a refusal: accepted and advertisingAccepted are cleared, so the
     * receiver gets RESULT_CANCELED with ADVERTISING_ACCEPT_RESULT false. Calls after the first do
     * nothing.
     */
    public final void dismissWithResult() {
        if (!dismissed) {
            dismissed = true;

            if (webView != null) {
                // webView is still null when this runs from onCreate, before any view exists.
                webView.stopLoading();
            }

            advertisingAccepted = false;
            accepted = false;

            Bundle bundle = new Bundle();
            bundle.putBoolean("ADVERTISING_ACCEPT_RESULT", advertisingAccepted);

            if (resultReceiver != null) {
                resultReceiver.send(accepted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, bundle);
            }

            // Allowing state loss lets the dismiss go through after the activity has saved its
            // state, where a plain dismiss would throw.
            dismissAllowingStateLoss();
        }
    }

    /**
     * Touches both views, so it must run on the main thread after onCreateView has built them.
     */
    public final void setLoading(boolean value) {
        this.loading = value;
        if (value) {
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
        } else {
            // Show the page after a short delay unless loading started again
            new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Checked again after the 50 ms delay: if loading started again in the
                        // meantime, the spinner stays and the page remains hidden.
                        if (!GdprDialogFragment.this.loading) {
                            progressBar.setVisibility(View.INVISIBLE);
                            webView.setVisibility(View.VISIBLE);
                        }
                    }
                },
                50
            );
        }
    }

    public final class GdprWebViewClient extends WebViewClient {

        /**
         * Once the about:blank submit URL is seen, every later navigation is swallowed, so the
         * choice is read only once.
         */
        public boolean blankPageLoaded = false;

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each finished page schedules the delayed reveal of the web view.
            setLoading(false);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            final Throwable throwable = new IOException(description + " (" + errorCode + ")");
            // Any load error closes the dialog with a cancelled result; dismissing touches views,
            // so it runs directly on the main thread or is posted there.
            if (!dismissed) {
                DismissRunnable dismissRunnable = new DismissRunnable(GdprDialogFragment.this);
                Looper mainLooper = Looper.getMainLooper();
                if (mainLooper.getThread() == Thread.currentThread()) {
                    dismissRunnable.run();
                } else {
                    new Handler(mainLooper).post(dismissRunnable);
                }
            }
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, final String url) {
            if (blankPageLoaded) {
                return true;
            }
            // The page submits by navigating to about:blank; a URL there containing checkboxAgree
            // and checkboxContact gives accepted true and advertising true.
            if (url.startsWith("about:blank")) {
                blankPageLoaded = true;
                // The checkbox names are read 128 ms later on the main thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean userAgreed = url.contains("checkboxAgree");
                        boolean advertisingChecked = url.contains("checkboxContact");
                        // The page reports the user's choice through the URL of the submit link
                        if (userAgreed) {
                            // Skipped when a back press, error or missing input already sent a
                            // result; with no checkboxAgree in the URL no result is sent and the
                            // dialog stays open.
                            if (!dismissed) {
                                dismissed = true;
                                webView.stopLoading();
                                advertisingAccepted = advertisingChecked;
                                accepted = true;
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("ADVERTISING_ACCEPT_RESULT", advertisingAccepted);
                                // resultReceiver is not null-checked here; a null receiver already
                                // set dismissed in onCreate, so this branch is not reached then.
                                resultReceiver.send(accepted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, bundle);
                                dismissAllowingStateLoss();
                            }
                        }
                    }
                }, 128);
            } else {
                Log.d("MRGSGDPR", "Opening external URL - " + url);

                Context context = getActivity();
                // The in-app web activity is used only when external_links_in_web_view was set and
                // the fragment is attached; otherwise the system picks a handler for ACTION_VIEW.
                if (externalLinksInWebView && context != null) {
                    Intent intent = new Intent(context, MRGSWebViewActivity.class);
                    intent.putExtra("title", "GDPR");
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
            // Returning true keeps every navigation out of this web view, so the agreement page is
            // never replaced.
            return true;
        }
    }

    public final class GdprConsoleChromeClient extends WebChromeClient {
        @Override
        public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Forwards page console output, prefixed with its level, to the verbose log.
            String message = String.format("%s - %s", consoleMessage.messageLevel(),
                    consoleMessage.message());
            MRGSLog.vp("MRGSGDPR Console " + message);
            return super.onConsoleMessage(consoleMessage);
        }
    }

}
