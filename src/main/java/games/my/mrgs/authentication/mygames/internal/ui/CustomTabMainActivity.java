/*
 * Runs the MyGames login in a Custom Tab. On first creation it reads a parameter bundle from the
 * launch intent, builds a MyGamesLoginController and opens the controller's URL in a tab for a
 * result. Redirects come back as ACTION_VIEW intents, through onCreate or onNewIntent, and are
 * handed to the controller, which decides whether the URI ends the login. A cancelled tab result
 * schedules a short delayed dismiss that a newly arriving intent cancels, and controller state
 * goes through the instance-state bundle so a recreated activity rebuilds it without reopening the
 * tab.
 */
package games.my.mrgs.authentication.mygames.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.internal.CustomTab;
import games.my.mrgs.authentication.internal.WebViewController;
import games.my.mrgs.authentication.internal.WebViewInterface;
import games.my.mrgs.utils.MRGSStringUtils;

public final class CustomTabMainActivity extends Activity implements WebViewInterface {

    public static final String EXTRA_PARAMS = "CustomTabMainActivity.extra_params";
    /**
     * The 100 ms delay lets a redirect intent that arrives right after the tab closes cancel the
     * dismiss in onNewIntent before it runs.
     */
    private static final long POSTPONE_TIME_DEFAULT = 100L;
    /**
     * Matches the tab's result in onActivityResult; results with any other request code are
     * ignored.
     */
    private static final int REQUEST_CODE = 1894;
    /**
     * Bound to the main looper, so the delayed dismiss runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebViewController webViewController;
    @Nullable
    private Runnable postponedDismiss;

    private WebViewController createController(Bundle extras) {
        // The same constructor takes either the launch extras or a restored state bundle.
        return new MyGamesLoginController(this, extras);
    }

    private void tryHandleLogin(Intent intent) {
        // Only VIEW intents carry a redirect URI; a plain launch intent stops here.
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        String uri = intent.getDataString();
        MRGSLog.d("MRGSMyGames CustomTabMainActivity tryHandleLogin " + uri);
        // A true result means the controller consumed the URI, and the activity then closes
        // itself.
        boolean handled = webViewController.shouldOverrideUrlLoading(uri);
        if (handled) {
            MRGSLog.d("MRGSMyGames CustomTabMainActivity tryHandleLogin failed");
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // The guard keeps finish from being called again when the controller and the back or
        // result paths both dismiss.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_CANCELED from this activity's own tab request leads to dismissal; any
        // other result leaves the activity waiting for a redirect.
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_CANCELED) {
            return;
        }
        if (!isFinishing()) {
            postponedDismiss = () -> {
                MRGSLog.vp(
                        "MRGSMyGames CustomTabMainActivity onActivityResult with resultCode: " + requestCode
                );
                webViewController.dismiss();
                dismiss();
            };
            handler.postDelayed(postponedDismiss, POSTPONE_TIME_DEFAULT);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the activity handles back, the controller is dismissed too, so the login flow ends
        // with the activity.
        webViewController.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MRGSLog.vp("MRGSMyGames CustomTabMainActivity onCreate " + savedInstanceState);
        super.onCreate(savedInstanceState);
        // On recreation the controller is rebuilt from saved state and no new tab is launched.
        if (savedInstanceState != null) {
            webViewController = createController(savedInstanceState);
        } else {
            Intent intent = getIntent();
            Bundle extras = intent.getBundleExtra(EXTRA_PARAMS);
            // Without parameters there is nothing to log in with, so the activity closes before
            // creating a controller.
            if (extras == null || extras.isEmpty()) {
                MRGSLog.vp("MRGSMyGames CustomTabMainActivity extras can't be null or empty");
                finish();
                return;
            }

            webViewController = createController(extras);

            String customTabPackage = webViewController.getCustomTabPackage();
            if (MRGSStringUtils.isEmpty(customTabPackage)) {
                MRGSLog.error("MRGSMyGames CustomTabMainActivity, CustomTab package cannot be null or empty");
                finish();
                return;
            }

            CustomTab customTab = new CustomTab(webViewController.getUrl(), customTabPackage);
            // If no browser can be started for the package, the activity finishes at once.
            if (!customTab.openCustomTabForResult(this, REQUEST_CODE)) {
                MRGSLog.error("MRGSMyGames couldn't launch browser: " + customTabPackage);
                finish();
                return;
            }
        }
        // Runs on both creation paths; a launch intent is ignored unless it is ACTION_VIEW, so a
        // redirect that itself starts the activity is still handled.
        tryHandleLogin(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        MRGSLog.d("MRGSMyGames CustomTabMainActivity onNewIntent " + intent);
        // Cancels a pending dismiss so the incoming redirect is processed instead of the activity
        // closing beneath it.
        if (postponedDismiss != null) {
            handler.removeCallbacks(postponedDismiss);
            postponedDismiss = null;
        }
        super.onNewIntent(intent);
        tryHandleLogin(intent);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Whatever the controller writes here is what onCreate later passes back into
        // createController.
        webViewController.saveStateToBundle(outState);
    }
}
