/*
 * Connects WebView navigation and error events to the presenter through the WebClientHandler
 * interface. Every link the page tries to open is captured and returns true, so the WebView never
 * navigates by itself; a task carrying the URL is posted to the main thread 128 ms later. Load
 * errors are wrapped in an IOException and handed to the handler.
 */
package games.my.mrgs.coppa.internal.ui;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.browser.trusted.i_2;

import java.io.IOException;

public final class WebClient extends WebViewClient {

    @NonNull
    public final Handler mainHandler;
    @NonNull
    public final WebClientHandler handler;

    public WebClient(@NonNull Contract.Presenter handler) {
        super();
        Looper looper = Looper.getMainLooper();
        this.mainHandler = new Handler(looper);
        this.handler = handler;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        i_2 task = new i_2(13, WebClient.this, url);
        mainHandler.postDelayed(task, 128L);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The description and code are combined into one message, so "timeout" with code -8
        // becomes "timeout (-8)".
        IOException error = new IOException(description + " (" + errorCode + ')');
        handler.onReceivedError(error);
    }

    public interface WebClientHandler {

        void onShouldOverrideUrlLoading(String url);

        void onReceivedError(@NonNull IOException error);
    }
}
