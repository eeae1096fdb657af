/*
 * Hosts a full-screen web page in a WebView, configured from a JSON string passed by start(), and
 * reports back to the caller through exit(). onCreate parses the target URL and two filter lists,
 * builds a FrameLayout holding the WebView with a spinner above it, and starts loading. Every
 * navigation goes through WebClient into processUrl, which either ends the activity, hands the URL
 * to another app, swallows it, or lets the WebView load it. The back key, the home button and the
 * close menu item all end the activity with the result "close".
 */
package com.sellevan.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity {
    private static final String TAG = "WebViewActivity";
    private WebView webView;
    private ProgressBar loaderView;
    /**
     * Substrings: a navigation whose URL contains any entry ends the activity, with that full URL
     * as the result.
     */
    ArrayList<String> redirectUrlsToExit = new ArrayList<>();
    /**
     * Schemes compared by exact match; when non-empty, this list alone decides which URLs leave
     * the WebView for another app.
     */
    ArrayList<String> allowedAppUrlSchemes = new ArrayList<>();

    /**
     * Routes WebView callbacks back into the activity. The handler is bound to the looper of the
     * thread that builds the client, which is the thread running onCreate.
     */
    public class WebClient extends WebViewClient
    {
        final Handler handler = new Handler(Looper.myLooper());
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // The 250 ms delay keeps the spinner up briefly after the page reports it has
            // finished.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    hideLoader();
                }
            }, 250);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            final String url = request.getUrl().toString();
            Log.i("WebClient", url);
            // Returning true stops the WebView from loading the URL; false lets it load normally.
            return processUrl(url);
        }
    }

    private void addProgressBar(ViewGroup parent) {
        loaderView = new ProgressBar(parent.getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        loaderView.setLayoutParams(layoutParams);
        // The bar is added after the WebView, so the FrameLayout draws it on top, centred.
        parent.addView(loaderView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void addWebView(ViewGroup parent) {
        webView = new WebView(parent.getContext());
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // A minimum of 1 lets pages use very small font sizes.
        webSettings.setMinimumFontSize(1);
        webSettings.setMinimumLogicalFontSize(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }
        ViewGroup.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        webView.setLayoutParams(webViewLayoutParams);
        parent.addView(webView);
    }

    private void showLoader() {
        loaderView.setVisibility(View.VISIBLE);
    }

    /**
     * The data string must be a JSON object with a non-empty "url" and may hold the arrays
     * "redirect_urls_to_exit" and "allowed_app_url_schemes". The result arrives in the caller's
     * onActivityResult under the "data" extra.
     */
    public static void start(@NonNull Activity activity, @NonNull String data, int requestCode) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("data", data);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Both lists are cleared first, so any navigation processed afterwards matches nothing and
     * cannot call exit again. The result is always RESULT_OK; callers tell a close from a redirect
     * by the string, "close" or the matched URL.
     */
    public void exit(String result) {
        redirectUrlsToExit.clear();
        allowedAppUrlSchemes.clear();

        Intent intent = new Intent();
        intent.putExtra("data", result);

        setResult(RESULT_OK, intent);
        finish();
    }

    public void hideLoader() {
        // INVISIBLE rather than GONE keeps the bar in the layout, so showLoader can bring it back
        // without a relayout.
        if (loaderView.getVisibility() == View.VISIBLE) {
            loaderView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();

        try {
            Intent startingIntent = getIntent();
            // Malformed JSON throws JSONException, which the catch below turns into a log entry
            // and finish().
            JSONObject jsonData = new JSONObject(startingIntent.getStringExtra("data"));
            String url = jsonData.optString("url");
            if (url.isEmpty()) {
                Log.d(TAG, "url cannot be null or empty");
                finish();
                return;
            }
            if (jsonData.has("redirect_urls_to_exit")) {
                JSONArray redirectUrlsToExitArray = jsonData.optJSONArray("redirect_urls_to_exit");
                int urlsToExitLength = redirectUrlsToExitArray.length();
                for (int i = 0; i < urlsToExitLength; ++i) {
                    redirectUrlsToExit.add(redirectUrlsToExitArray.getString(i));
                }
            }
            if (jsonData.has("allowed_app_url_schemes")) {
                JSONArray allowedAppUrlSchemesArray = jsonData.optJSONArray("allowed_app_url_schemes");
                int allowedAppUrlSchemesLength = allowedAppUrlSchemesArray.length();
                for (int i = 0; i < allowedAppUrlSchemesLength; ++i) {
                    allowedAppUrlSchemes.add(allowedAppUrlSchemesArray.getString(i));
                }
            }

            FrameLayout parent = new FrameLayout(this);
            ViewGroup.LayoutParams parentLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            parent.setLayoutParams(parentLayoutParams);
            // The WebView must exist before showLoader and loadUrl run, since both use the fields
            // these helpers set.
            addWebView(parent);
            addProgressBar(parent);
            setContentView(parent);
            showLoader();

            webView.loadUrl(url);
        } catch (JSONException e) {
            Log.w(TAG, e.toString());
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String packageName = getApplicationContext().getPackageName();
        Resources res = getApplicationContext().getResources();
        // The menu is looked up by name at runtime rather than by a compiled R constant.
        int menuResId = res.getIdentifier("menu_web_view", "menu", packageName);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuResId, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back never steps through the WebView history; it always closes the screen with
            // "close".
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                exit("close");
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String packageName = getApplicationContext().getPackageName();
        Resources res = getApplicationContext().getResources();
        int actionCloseResId = res.getIdentifier("action_close", "id", packageName);
        int id = item.getItemId();
        // android.R.id.home is the action-bar up button. action_close is resolved by name, and
        // both end with the same "close" result.
        if (android.R.id.home == id || actionCloseResId == id) {
            exit("close");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the URL as a browsable ACTION_VIEW intent. When no activity resolves, it still tries
     * startActivity; any exception from either attempt is logged and yields false, so the WebView
     * then loads the URL itself.
     */
    public boolean openApplication(String url) {
        try {
            Intent start_intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
            start_intent.addCategory(Intent.CATEGORY_BROWSABLE);
            if (start_intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                startActivity(start_intent);
                return true;
            } else {
                Log.i(TAG, "Try another way for start activity");
                startActivity(start_intent);
            }
            return true;
        } catch (Exception e) {
            Log.d(TAG, "The application does not support the transition");
        }
        return false;
    }

    /**
     * Checks run in a fixed order. First, exit substrings, so even an http link can end the
     * activity. Next, the allowed-scheme list when it is non-empty. Then the app's own
     * supported_url_schemes, which are swallowed. Finally, any scheme other than http or https,
     * which goes to another app. For example, with allowed schemes ["tel"], a "tel:" URL returns
     * openApplication's result, while a "mailto:" or "https:" URL returns false and loads in the
     * WebView.
     */
    public boolean processUrl(String url) {
        try {
            for (String item : redirectUrlsToExit) {
                if (url.contains(item)) {
                    exit(url);
                    return true;
                }
            }

            Uri parsed_uri = Uri.parse(url);
            final String scheme = parsed_uri.getScheme();
            // A URL with no scheme cannot be matched, so the WebView gets it unchanged.
            if (scheme == null) {
                return false;
            }
            if (!allowedAppUrlSchemes.isEmpty()) {
                if (allowedAppUrlSchemes.contains(scheme)) {
                    return openApplication(url);
                } else {
                    return false;
                }
            }

            Resources res = getResources();
            String packageName = getPackageName();
            int urlSchemeResource = res.getIdentifier("supported_url_schemes", "array", packageName);
            final String[] supported_url_schemes = res.getStringArray(urlSchemeResource);
            for (String supported_scheme : supported_url_schemes) {
                if (scheme.equals(supported_scheme)) {
                    Log.i(TAG, "Our game URL scheme, do nothing");
                    return true;
                }
            }

            // Plain http and https links fall through to the final false and load in the WebView.
            if (!"https".equals(scheme) && !"http".equals(scheme)) {
                return openApplication(url);
            }
        } catch (Exception e) {
            // Any failure, such as a missing supported_url_schemes resource, lets the WebView load
            // the URL.
            Log.d(TAG, "Exception raised during URL processing: " + e);
        }
        return false;
    }
}
