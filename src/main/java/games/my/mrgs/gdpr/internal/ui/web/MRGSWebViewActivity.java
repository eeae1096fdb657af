/*
 * Shows the page from the "url" intent extra in a full-screen WebView with a centred spinner on
 * top. The screen title comes from the optional "title" extra, and the activity finishes at once
 * when the url is null or empty. Back and the action-bar up arrow step through the WebView history
 * before leaving the activity. The nested client hides the spinner 250 ms after a page finishes
 * loading.
 */
package games.my.mrgs.gdpr.internal.ui.web;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import games.my.mrgs.utils.MRGSStringUtils;

public class MRGSWebViewActivity extends AppCompatActivity {

    public static final int DEFAULT_CODE = 0;

    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public final boolean onSupportNavigateUp() {
        // Up is routed through onBackPressed so that it steps back in web history instead of
        // closing the screen at once.
        onBackPressed();
        return true;
    }

    @Override
    public final void onBackPressed() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String title = intent.getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }

        String url = intent.getStringExtra("url");
        if (MRGSStringUtils.isEmpty(url)) {
            Log.d("MRGSWebViewActivity", "url cannot be null or empty");
            this.finish();
            return;
        }

        FrameLayout mainContainer = new FrameLayout(this);
        // -1 is MATCH_PARENT, so the container fills the window in both directions.
        mainContainer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

        this.webView = new WebView(mainContainer.getContext());
        this.webView.setVerticalScrollBarEnabled(true);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setWebViewClient(new ProgressHidingWebViewClient());
        // JavaScript and DOM storage are enabled for script-driven pages, and minimum font sizes
        // of 1 keep the WebView from enlarging small text.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setMinimumFontSize(1);
        this.webView.getSettings().setMinimumLogicalFontSize(1);
        // setSafeBrowsingEnabled exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= 26) {
            this.webView.getSettings().setSafeBrowsingEnabled(false);
        }

        FrameLayout.LayoutParams wvLP = new FrameLayout.LayoutParams(-1, -1);
        this.webView.setLayoutParams(wvLP);
        mainContainer.addView(this.webView);

        this.progressBar = new ProgressBar(mainContainer.getContext());
        // -2 is WRAP_CONTENT and gravity 17 is Gravity.CENTER, so the spinner keeps its natural
        // size in the middle. Because it is added after the WebView, it draws above it.
        FrameLayout.LayoutParams pbLP = new FrameLayout.LayoutParams(-2, -2);
        pbLP.gravity = 17;
        this.progressBar.setLayoutParams(pbLP);
        mainContainer.addView(this.progressBar);
        this.setContentView(mainContainer);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // The spinner is shown before loading starts and is hidden only by the client's
        // onPageFinished.
        this.progressBar.setVisibility(View.VISIBLE);
        this.webView.loadUrl(url);
    }

    public final class ProgressHidingWebViewClient extends WebViewClient {

        public final Handler handler;

        ProgressHidingWebViewClient() {
            // The handler binds to the looper of the creating thread, which is the UI thread in
            // onCreate, so the delayed hide runs there.
            this.handler = new Handler(Looper.myLooper());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            this.handler.postDelayed(new Runnable() {
                public final void run() {
                    // The visibility check makes repeated posts harmless when several pages
                    // finish.
                    if (MRGSWebViewActivity.this.progressBar.getVisibility() == View.VISIBLE) {
                        MRGSWebViewActivity.this.progressBar.setVisibility(View.INVISIBLE);
                    }

                }
            }, 250L);
        }
    }
}
