/*
 * Shows a URL from the launching intent in a full-screen WebView with a centered spinner. onCreate
 * reads the title and url extras, stacks the WebView and ProgressBar in a FrameLayout, shows the
 * spinner and starts loading. PageLoadClient hides the spinner 250 ms after a page finishes. Back
 * and up navigation step back through the WebView's history before leaving the activity.
 */
package ru.pelraro.mrgservice.gdpr.internal.ui.web;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.b_2;
import androidx.appcompat.widget.m;

public class MRGSWebViewActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAGS;
    static {
        DEFAULT_FLAGS = 0;
    }

    public final class PageLoadClient extends WebViewClient {

        /**
         * Bound to the looper of the thread that builds the client, which is onCreate's thread, so
         * the delayed hide runs on the thread that owns the views.
         */
        public final Handler handler = new Handler(Looper.myLooper());

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hide the spinner shortly after the page has finished loading
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // Repeated finish callbacks are harmless, because only a visible spinner is
                    // hidden.
                    if (progressBar.getVisibility() == View.VISIBLE ) {
                        progressBar.setVisibility(View.INVISIBLE );
                    }
                }
            }, 250);
        }
    }

    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // Without a title extra the activity keeps its default title.
        if (title != null) {
            this.setTitle(title);
        }
        String url = intent.getStringExtra("url");
        // When b_2.d0 accepts the url, the activity logs, finishes and returns before any view is
        // built, so webView and progressBar stay null.
        if (b_2.d0(url)) {
            Log.d("MRGSWebViewActivity","url cannot be null or empty");
            finish();
            return;
        }

        // Main layout
        FrameLayout mainLayout = new FrameLayout(this);
        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // Webview
        webView = new WebView(mainLayout.getContext());
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new PageLoadClient());
        // JavaScript and DOM storage are enabled, and the minimum font sizes of 1 let text render
        // below the WebView's default minimum.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMinimumFontSize(1);
        webView.getSettings().setMinimumLogicalFontSize(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.webkit.WebSettings webSettings = webView.getSettings();
            
            m.v(webSettings);
        }

        FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewParams);
        mainLayout.addView(webView);

        // Spinner
        progressBar = new ProgressBar(mainLayout.getContext());
        FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBarLayoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressBarLayoutParams);
        mainLayout.addView(progressBar);

        setContentView(mainLayout);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }

        // The spinner is shown before loading starts, so it stays up until PageLoadClient hides
        // it.
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }


    @Override
    public final boolean onSupportNavigateUp() {
        // Routing the up button through onBackPressed makes it step back through web history as
        // well.
        onBackPressed();
        return true;
    }

    @Override
    public final void onBackPressed() {
        // Web history is used up first, and the activity closes only once the WebView can't go
        // back.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
