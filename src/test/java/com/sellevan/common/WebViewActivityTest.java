/*
 * Starts WebViewActivity with a JSON "data" extra and checks how its WebViewClient decides each
 * navigation. The WebView is found by walking the content view tree. shouldOverrideUrlLoading is
 * then called directly with a hand-built request. True means the activity took the URL over, by
 * finishing or by starting another activity; false leaves the load to the WebView. Outcomes are
 * read back through the Robolectric shadow: the result code, the result intent's "data" extra and
 * the next started activity.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Only the URL varies; every request claims to be a main-frame GET redirect without a user
     * gesture and with no headers.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * setup() runs create, start and resume, so the first page load has been issued by the time
     * the controller returns.
     */
    private static ActivityController<WebViewActivity> start(String json) {
        Intent intent = new Intent().putExtra("data", json);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    /**
     * Returns the client's decision for url, as the activity would get it from a navigation inside
     * the page.
     */
    private static boolean navigate(WebViewActivity activity, String url) {
        WebView web = findWebView((ViewGroup) activity.findViewById(android.R.id.content));
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(url));
    }

    /**
     * Depth-first over the children in order: the first WebView met wins, and null comes back when
     * the tree has none.
     */
    private static WebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); ++i) {
            if (group.getChildAt(i) instanceof WebView)
                return (WebView) group.getChildAt(i);
            if (group.getChildAt(i) instanceof ViewGroup) {
                WebView found = findWebView((ViewGroup) group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void exitRedirectFinishesWithTheUrl() {
        WebViewActivity activity = start("{\"url\":\"https://pay.example/start\",\"redirect_urls_to_exit\":[\"/done\"]}").get();
        WebView web = findWebView((ViewGroup) activity.findViewById(android.R.id.content));
        assertEquals("https://pay.example/start", shadowOf(web).getLastLoadedUrl());
        assertTrue(activity.getSupportActionBar().isShowing());

        // A path outside redirect_urls_to_exit stays in the WebView. "/done?id=5" matches the
        // "/done" entry, so the activity finishes and returns the whole URL, query included.
        assertFalse(navigate(activity, "https://pay.example/step"));
        assertFalse(activity.isFinishing());
        assertTrue(navigate(activity, "https://pay.example/done?id=5"));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://pay.example/done?id=5", shadowOf(activity).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void schemesDecideWhatLeavesTheWebView() {
        WebViewActivity game = start("{\"url\":\"https://a.example/\"}").get();
        // With no allowed_app_url_schemes, steamcity: and market: are both taken over. market: is
        // also started as an activity whose data string is the URL, while https stays in the
        // WebView.
        assertTrue(navigate(game, "steamcity://open"));
        assertTrue(navigate(game, "market://details?id=x"));
        assertEquals("market://details?id=x", shadowOf(game).getNextStartedActivity().getDataString());
        assertFalse(navigate(game, "https://a.example/next"));

        // Listing "tel" leaves mailto: to the WebView while tel: is taken over.
        WebViewActivity allowed = start("{\"url\":\"https://a.example/\",\"allowed_app_url_schemes\":[\"tel\"]}").get();
        assertFalse(navigate(allowed, "mailto:a@b.c"));
        assertTrue(navigate(allowed, "tel:123"));
    }

    @Test
    public void closeMenuAndBrokenJsonEndTheScreen() {
        WebViewActivity activity = start("{\"url\":\"https://a.example/\"}").get();
        // The close item's id is looked up by the resource name "action_close"; clicking it sets
        // "close" as the result data.
        shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier("action_close", "id", activity.getPackageName()));
        assertEquals("close", shadowOf(activity).getResultIntent().getStringExtra("data"));

        // A data extra that is not JSON makes the activity finish at once.
        assertTrue(start("not json").get().isFinishing());
    }
}
