/*
 * Shows a playable ad as a full-screen dialog: a cached HTML page runs in a WebView while a
 * countdown and a close-progress timer run. onCreate builds the controller from the fragment
 * arguments; onCreateView wires the views, the JavaScript bridge and the clients, then starts
 * loading the page. onPause cancels and clears both timers and onResume rebuilds any that are
 * null, the countdown from the controller's timeLeft. Back presses and the close button close the
 * ad only after the controller marks it finished. Views and timers are public fields shared with
 * the controller and the listener classes.
 */
package games.my.mrgs.advertising.internal;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.sellevan.steamcity.android.R;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.advertising.internal.controllers.BannerBitmapTask;
import games.my.mrgs.advertising.internal.controllers.BannerCountDownTimer;
import games.my.mrgs.advertising.internal.controllers.BannerImageCallback;
import games.my.mrgs.advertising.internal.controllers.PlayableAdsController;
import games.my.mrgs.utils.TaskRunner;
import games.my.mrgs.utils.optional.Optional;

import java.io.File;
import java.util.concurrent.TimeUnit;

public final class PlayableAdsFragment extends BaseFragment {
    private static final FrameLayout.LayoutParams FULL_SCREEN_LAYOUT = new FrameLayout.LayoutParams(-1, -1);
    public ImageView image;
    public TextView closeButton;
    public ProgressBar progressBar;
    public ProgressBar closeProgress;
    public WebView webView;
    public PlayableAdsController controller;

    public PlayableAdsFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before onCreateView reads the controller's campaign, delays and timers.
        this.controller = new PlayableAdsController(this, this.getArguments());
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(R.layout.playable_ads, viewGroup, false);
        this.webView = (WebView)inflate.findViewById(R.id.webview);
        this.image = (ImageView)inflate.findViewById(R.id.image);
        this.closeButton = (TextView)inflate.findViewById(R.id.close_button);
        this.progressBar = (ProgressBar)inflate.findViewById(R.id.progress_bar);
        this.closeProgress = (ProgressBar)inflate.findViewById(R.id.close_progress);
        this.webView.setVerticalScrollBarEnabled(true);
        this.webView.setHorizontalScrollBarEnabled(false);
        // A minimum of 1 lets the page's small text render at its own size instead of being
        // enlarged.
        this.webView.getSettings().setMinimumFontSize(1);
        this.webView.getSettings().setMinimumLogicalFontSize(1);
        this.webView.getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= 26) {
            this.webView.getSettings().setSafeBrowsingEnabled(false);
        }
        final VectorDrawableCompat closeBackground = VectorDrawableCompat.create(this.getResources(), R.drawable.ic_close_back, null);
        this.closeButton.setBackground(closeBackground);
        // The close-progress indicator shows from the start, while the close button is hidden
        // further down.
        closeProgress.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new CloseClickListener(this));
        // Display cutout insets exist only from API 28, so both cutout listeners are registered
        // only there.
        if (Build.VERSION.SDK_INT >= 28) {
            closeButton.setOnApplyWindowInsetsListener(new CutoutInsetsListener(this));
            closeProgress.setOnApplyWindowInsetsListener(new ProgressInsetsListener(this));
        }
        inflate.getViewTreeObserver().addOnWindowFocusChangeListener(new FocusChangeListener(this));
        final PlayableAdsController controller = this.controller;
        // Each step re-reads the controller's fragment reference and skips its work when it yields
        // null.
        final PlayableAdsFragment fragment = controller.fragmentRef.get();
        if (fragment != null) {
            final WebView adWebView = fragment.webView;
            // Opaque black (0xFF000000) fills the area until the page paints.
            adWebView.setBackgroundColor(-16777216);
            adWebView.setWebChromeClient(new PlayableAdsController.AdWebChromeClient());
            // The same bridge type is exposed under two JavaScript names so pages written for
            // either can call it; each name gets its own instance.
            adWebView.addJavascriptInterface(controller.new JsInterface(), "FbPlayableAd");
            adWebView.addJavascriptInterface(controller.new JsInterface(), "mraid");
            adWebView.setWebChromeClient(new PlayableAdsController.AdWebChromeClient());
            adWebView.setWebViewClient(controller.new AdWebViewClient());
            adWebView.getSettings().setJavaScriptEnabled(true);
            adWebView.getSettings().setDomStorageEnabled(true);
            // timeLeft restarts at closeDelay seconds and is converted to milliseconds, e.g. 5
            // gives 5000 ms.
            final int timeLeft = controller.timeLeft = controller.closeDelay;
            // Created only if none exists, so an existing countdown is kept.
            if (controller.countDownTimer == null) {
                controller.countDownTimer = new BannerCountDownTimer(controller, TimeUnit.SECONDS.toMillis(timeLeft));
            }
            controller.createCloseProgressTimer(controller.closeProgressDuration);
            final Fragment imageFragment = controller.fragmentRef.get();
            if (imageFragment != null) {
                final File dir = AdvertisingUtils.getPiligrimDir(imageFragment.getActivity());
                // With no background image in the campaign folder, no bitmap task is queued and
                // the log shows "none".
                final Optional<String> background = AdvertisingUtils.getBackgroundImagePath(controller.campaign, dir);
                if (background.isPresent()) {
                    final String path = background.get();
                    final BannerBitmapTask bitmapTask = new BannerBitmapTask(controller, path);
                    final BannerImageCallback imageCallback = new BannerImageCallback(controller);
                    // The bitmap task and the callback for its result are handed to TaskRunner
                    // together.
                    TaskRunner.execute(new TaskRunner.Task<>(bitmapTask, imageCallback));
                }
                MRGSLog.vp("PlayableAdsController show campaign id: " + controller.campaign.id
                        + " image path: " + background.orElse("none"));
            }
            final PlayableAdsFragment progressFragment = controller.fragmentRef.get();
            if (progressFragment != null) {
                progressFragment.progressBar.setVisibility(View.VISIBLE);
            }
            final PlayableAdsFragment loadFragment = controller.fragmentRef.get();
            if (loadFragment != null) {
                final File dir = AdvertisingUtils.getPiligrimDir(loadFragment.getActivity());
                final File campaignDir = new File(dir, controller.campaign.id);
                final String absolutePath = new File(campaignDir, "index.html").getAbsolutePath();
                // Loads <cache>/piligrim/<campaign id>/index.html.
                loadFragment.webView.loadUrl("file://" + absolutePath);
            }
            final PlayableAdsFragment closeFragment = controller.fragmentRef.get();
            if (closeFragment != null) {
                // INVISIBLE rather than GONE keeps the button's layout space.
                closeFragment.closeButton.setVisibility(View.INVISIBLE);
            }
        }
        return inflate;
    }

    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        // The anonymous Dialog overrides back so it is ignored until the controller marks the ad
        // finished.
        return new Dialog(this.getActivity(), R.style.NotTranslucentTheme) {
            @Override
            public void onBackPressed() {
                if (PlayableAdsFragment.this.controller.finished) {
                    PlayableAdsFragment.this.controller.closeAd(false);
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        final PlayableAdsController controller = this.controller;
        controller.resumed = true;
        // Timers are only started here when they were dropped in onPause
        if (controller.countDownTimer == null) {
            // Rebuilt from the seconds still left, e.g. timeLeft 3 gives a 3000 ms countdown.
            controller.countDownTimer = new BannerCountDownTimer(controller, TimeUnit.SECONDS.toMillis(controller.timeLeft));
            controller.countDownTimer.start();
        }
        if (controller.closeProgressTimer == null) {
            // The close-progress timer restarts from its full duration.
            controller.createCloseProgressTimer(controller.closeProgressDuration);
            controller.closeProgressTimer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        final PlayableAdsController controller = this.controller;
        // Both timers are cancelled and set to null so onResume can tell which ones to rebuild.
        final CountDownTimer countDownTimer = controller.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            controller.countDownTimer = null;
        }
        final CountDownTimer closeProgressTimer = controller.closeProgressTimer;
        if (closeProgressTimer != null) {
            closeProgressTimer.cancel();
            controller.closeProgressTimer = null;
        }
    }

    /**
     * Shared by both insets listeners; the fragment argument is not read.
     */
    public static void applyDisplayCutoutInsets(PlayableAdsFragment fragment, View view, WindowInsets windowInsets)
    {
        // getDisplayCutout exists only from API 28.
        if (Build.VERSION.SDK_INT >= 28)
        {
            if (windowInsets.getDisplayCutout() != null) {
                Boolean tag = (Boolean) view.getTag();

                // The tag marks views whose margins were already shifted
                if (tag == null) {
                    // The cast assumes the view's parent is a FrameLayout.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();

                    // Adds the cutout's safe insets to the existing margins, e.g. a top margin of
                    // 16 px and a top inset of 80 px give 96 px.
                    lp.rightMargin = lp.rightMargin + windowInsets.getDisplayCutout().getSafeInsetRight();
                    lp.topMargin   = lp.topMargin + windowInsets.getDisplayCutout().getSafeInsetTop();

                    // Setting the tag before relayout stops later insets passes from adding the
                    // inset again.
                    view.setTag(true);
                    view.setLayoutParams(lp);
                    view.requestLayout();

                    windowInsets.consumeDisplayCutout();
                }
            }
        }
    }
}
