/*
 * Hosts the COPPA web page in a full-screen DialogFragment and serves as the View side of a
 * presenter contract. show() packs options and the result callback into fragment arguments;
 * onCreate turns them into a CoppaPresenter, together with storage taken from the COPPA singleton,
 * and dismisses itself if that fails. onViewCreated hides the system bars, binds the views,
 * configures the WebView with a WebClient backed by the presenter and a keyboard layout listener,
 * and only then asks the presenter to load content. The presenter drives the screen through
 * showPage, showLoader, showError and closeDialog, each of which returns early once the fragment
 * is detached. The isKeyboardShow flag is shared with KeyboardLayoutListener, which calls back
 * into isJsValueExist and setInputKeyboardOffsetIfNeed through VisibleValueCallback.
 */
package games.my.mrgs.coppa.internal.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.compose.ui.graphics.f_2;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.internal.CoppaIml;
import games.my.mrgs.coppa.internal.CoppaStorage;
import games.my.mrgs.coppa.internal.utils.AlertUtils;
import games.my.mrgs.coppa.internal.utils.KeyboardUtils;
import games.my.mrgs.gdpr.R;
import games.my.mrgs.utils.MRGSStringUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CoppaDialog extends DialogFragment implements Contract.View {

    private static final String EXTRA_OPTIONS = "coppa_options";
    private static final String EXTRA_CALLBACK = "callback";
    /**
     * Also used as the fragment tag in the transaction that adds the dialog.
     */
    private static final String TAG = "MRGSCoppaDialog";

    private WebView webView;
    private View loaderView;
    private TextView loaderTextView;

    @Nullable
    private Contract.Presenter presenter;


    /**
     * Package-private so KeyboardLayoutListener can flip it; it makes the input-position script
     * run once per keyboard show or hide instead of on every layout pass.
     */
    boolean isKeyboardShow;


    public CoppaDialog() {
    }


    /**
     * Primary show method
     *
     * @param activity host for dialog
     * @param options  coppa options(like data, urls, etc)
     * @param callback to pass the result back
     */
    public static void show(@NonNull Activity activity,
                            @Nullable CoppaOptions options,
                            @Nullable ResultReceiver callback) {
        Bundle extras = new Bundle();
        // Null options or callback are stored as-is and reach the presenter unchanged.
        extras.putParcelable(EXTRA_OPTIONS, options);
        extras.putParcelable(EXTRA_CALLBACK, callback);

        DialogFragment fragment = new CoppaDialog();
        fragment.setArguments(extras);

        FragmentManager fragmentManager = activity.getFragmentManager();
        // commitAllowingStateLoss lets show() run after the host activity has saved its state
        // without throwing, at the cost that such a dialog can be lost if the activity is
        // recreated.
        fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        //avoid sending data in instance
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back key is routed to the fragment and then to the presenter, and super is never
        // called, so back closes the dialog only if the presenter chooses to.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public final void onBackPressed() {
                CoppaDialog.this.onBackPressed();
            }
        };
    }

    // set dialog theme
    @Override
    public int getTheme() {
        return R.style.CoppaDialogTheme;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_coppa, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // create presenter
        boolean success = createPresenter(getArguments());
        // The presenter stays null after a failure, which is why every later use of it is
        // null-checked.
        if (!success) {
            Log.d(TAG, "Couldn't extract arguments, so close the dialog");
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Window window = getDialog().getWindow();
        if (window != null) {
            // From API 30 the status and navigation bars are hidden and can only be revealed
            // briefly by a swipe. Below API 30 only the status bar is made translucent. The
            // decor-fits call is made only below API 35.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    WindowCompat.setDecorFitsSystemWindows(window, false);
                }
                WindowInsetsControllerCompat windowInsetsController =
                        WindowCompat.getInsetsController(window, window.getDecorView());
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
                windowInsetsController.setSystemBarsBehavior(
                        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                );
            } else {
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        // init views
        webView = view.findViewById(R.id.web_view);
        // The views must be bound before loadContent runs, because the presenter's calls to
        // showLoader and showPage touch them.
        loaderView = view.findViewById(R.id.loader_view);
        loaderTextView = view.findViewById(R.id.loader_text);

        applyRootLayout(view);
        applyWebViewSettings(webView);

        // When the presenter is null the dialog is already being dismissed, so nothing is loaded.
        if (presenter != null) {
            presenter.loadContent();
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is told before the view hierarchy is torn down.
        if (presenter != null)
            presenter.onDetach();
        super.onDestroyView();
    }

    private void applyRootLayout(@NonNull View root) {}

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void applyWebViewSettings(WebView webView) {
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setWebViewClient(new WebClient(presenter));
        webView.setWebChromeClient(new CoppaWebChromeClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A minimum of 1 stops the WebView from enlarging small text above the sizes the page
        // sets.
        webSettings.setMinimumFontSize(1);
        webSettings.setMinimumLogicalFontSize(1);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            f_2.n(webSettings);
        }

        // Set keyboard height offset height listener
        setKeyboardHeightOffset(webView);
    }


    /**
     * Create dialog presenter
     *
     * @param arguments bundle with options and callback
     * @return true if presenter was created
     */
    private boolean createPresenter(@Nullable Bundle arguments) {
        if (arguments == null || arguments.isEmpty()) {
            Log.d(TAG, "Arguments cannot be null or empty");
            return false;
        }

        CoppaOptions options;
        ResultReceiver callback;
        // Any failure while unparcelling, including class-loading errors, is caught so that
        // onCreate can dismiss the dialog instead of crashing.
        try {
            options = arguments.getParcelable(EXTRA_OPTIONS);
            callback = arguments.getParcelable(EXTRA_CALLBACK);
        } catch (Throwable t) {
            Log.d(TAG, "Extract arguments, failed: " + t);
            return false;
        }

        // The cast requires MRGSCOPPA.getInstance() to return a CoppaIml; any other implementation
        // throws ClassCastException here, and it is not caught.
        CoppaIml coppa = (CoppaIml) MRGSCOPPA.getInstance();
        CoppaStorage storage = coppa.getEmailStorage();
        if (storage == null) {
            Log.d(TAG, "Get storage, failed: cause storage is null");
            return false;
        }

        presenter = new CoppaPresenter(this, options, storage, callback);
        return true;
    }

    @Override
    public void closeDialog() {
        if (isDetached()) {
            return;
        }
        // The current load is stopped before dismissal so the page stops working while the dialog
        // closes.
        webView.stopLoading();
        dismissAllowingStateLoss();
    }

    @Override
    public void showPage(@NonNull String url) {
        if (isDetached()) {
            return;
        }
        // Despite the parameter name, the string is rendered as the HTML document itself, with no
        // base URL, and is not navigated to.
        webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
    }

    @Override
    public void showError(@NonNull String message, @NonNull String callback) {
        if (isDetached()) {
            return;
        }

        Activity activity = getActivity();
        if (activity != null) {
            // The alert needs a live Activity, so it is silently skipped once the host is gone.
            AlertUtils.showAlert(activity, message, callback);
        }
    }

    /**
     * Show loader with message
     */
    @Override
    public void showLoader(@NonNull String message) {
        if (isDetached()) {
            return;
        }

        loaderTextView.setText(message);
        loaderView.setVisibility(View.VISIBLE);
    }

    /**
     * Hide loader view
     */
    @Override
    public void hideLoader() {
        if (isDetached()) {
            return;
        }
        // INVISIBLE keeps the loader's layout space, so the page does not shift when the loader
        // hides.
        loaderView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideKeyboard() {
        if (isDetached()) {
            return;
        }
        KeyboardUtils.hideKeyboard(getDialog());
    }

    @Override
    public Context getContext() {
        // Returns the application context, which requires the fragment to be attached;
        // getActivity() is otherwise null.
        return getActivity().getApplicationContext();
    }

    private void onBackPressed() {
        if (isDetached()) {
            return;
        }

        if (presenter != null) {
            // With no presenter, the back key does nothing.
            presenter.onBackPressed();
        }
    }

    private void setKeyboardHeightOffset(WebView webView) {
        Dialog dialog = getDialog();

        @SuppressWarnings("ConstantConditions")
        Window window = dialog.getWindow();
        // The dialog window's decor view is the root used to measure the visible frame, while the
        // listener is registered on the WebView's tree.
        View isRoot = window.getDecorView();
        ViewTreeObserver observer = webView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new KeyboardLayoutListener(CoppaDialog.this, isRoot, webView));
    }

    final boolean isJsValueExist(String value) {
        // evaluateJavascript reports values as JSON text, so a JavaScript null or undefined
        // arrives as "null" and an empty string as two quote characters; both count as no value.
        return MRGSStringUtils.isNotEmpty(value) && !value.equals("null") && !value.equals("\"\"");
    }

    final void setInputKeyboardOffsetIfNeed(WebView webView, int keyboardHeight, int inputBottom) {
        // Converts the keyboard height from device pixels to CSS pixels: 840 px at density 2.625
        // gives 320.
        int displayHeight = (int) ((double) keyboardHeight / getResources().getDisplayMetrics().density);

        // inputBottom is the input's distance from the window bottom, so a smaller value than the
        // keyboard height means the input is covered. For example, 320 - 200 gives an offset of
        // 120. Nothing happens until the page has finished loading (progress 100).
        if (inputBottom < displayHeight && webView.getProgress() == 100) {
             int inputHeightOffset = displayHeight - inputBottom;

             //language=JavaScript
            String js =
                    "javascript:(" +
                        "function(){ " +

                            "function offsetInput(input){" +
                                "   var offsetHeight = parseInt("+ inputHeightOffset+" + input.clientHeight);" +
                                "   document.firstElementChild.style.position = 'relative';" +
                                "   document.firstElementChild.style.bottom = offsetHeight + 'px';" +
                            "};" +

                            "var elements = document.querySelectorAll('input');" +
                            "for(var i = 0; i < elements.length; i++){" +
                            "   if(elements[i] === document.activeElement && (elements[i].type.toLowerCase() == 'text' || elements[i].type.toLowerCase() == 'email')){" +
                            "       offsetInput(elements[i]);" +
                            "   }" +
                            "};" +

                        "})()";

            // For the focused text or email input, the script makes the document root relatively
            // positioned and raises it by the offset plus the input's height.
            // KeyboardLayoutListener resets the bottom to 0 when the keyboard hides.
            webView.evaluateJavascript(js, null);
        }
    }
}
