/*
 * Full-screen dialog that hosts the consent flow in a WebView. In onCreate it takes the options
 * and the result receiver from its arguments and the storage from the COPPA singleton, then builds
 * the CoppaPresenter; if any of these is missing, it dismisses itself. onViewCreated sets up the
 * window and the WebView, then lets the presenter choose the first page. The presenter drives the
 * UI through showLoader, hideLoader, showError and stopWebAndClose, and onDestroyView detaches the
 * presenter so that late callbacks find no view.
 */
package games.my.mrgs.coppa.internal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.sellevan.steamcity.android.R;

import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.internal.CoppaImpl;
import games.my.mrgs.coppa.internal.EmailStorage;
import games.my.mrgs.coppa.internal.utils.DismissDialogClickListener;

public final class CoppaDialogFragment extends DialogFragment implements DialogView {

	public static final int DEFAULT_ARG;

	static {
		DEFAULT_ARG = 0;
	}

	public WebView webView;
	public View loaderView;
	public TextView loaderText;
	public CoppaPresenter presenter;

	/**
	 * Returns the application context, not the activity; it dereferences getActivity(), so it
	 * needs the fragment to be attached.
	 */
	@Override
	public Context getContext() {
		return getActivity().getApplicationContext();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("MRGSCoppaDialog", "onCreate");

		// If parsing fails, presenter stays null, which is why later callbacks check it before
		// use.
		boolean successfullyParsedArgs = tryParseArgs(getArguments());
		if (!successfullyParsedArgs) {
			Log.d("MRGSCoppaDialog", "Couldn't extract arguments, so close the dialog");
			dismissAllowingStateLoss();
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The back key is routed to the presenter, which either steps back a page or ends the
		// flow, rather than letting the Dialog cancel itself.
		return new Dialog(getActivity(), R.style.CoppaDialogTheme) {
			@Override
			public void onBackPressed() {
				CoppaDialogFragment.this.onBackPressed();
			}
		};
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_coppa, container, false);
	}

	@Override
	public int getTheme() {
		return R.style.CoppaDialogTheme;
	}

	@Override
	public void onDestroyView() {
		// Clearing the view lets callbacks that arrive after destruction detect it through
		// getView() returning null and skip any UI work.
		if (presenter != null)
			presenter.setView(null);

		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing is saved here.
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A translucent status bar, and on API 28 and above drawing into the display cutout, let
		// the web content use the whole screen.
		Window window = getDialog().getWindow();
		if (window != null) {
			int version = Build.VERSION.SDK_INT;
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (version >= 28) {
				WindowManager.LayoutParams attr = window.getAttributes();
				attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			}
		}

		webView = view.findViewById(R.id.web_view);
		loaderView = view.findViewById(R.id.loader_view);
		loaderText = view.findViewById(R.id.loader_text);

		WebView webView = this.webView;
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		// The web client is given the presenter so that page events reach the presenter's WebHost
		// methods.
		webView.setWebViewClient(new CoppaWebClient(presenter));
		webView.setWebChromeClient(new ConsoleLogChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setMinimumFontSize(1);
		webView.getSettings().setMinimumLogicalFontSize(1);

		if (Build.VERSION.SDK_INT >= 26) {
			webView.getSettings().setSafeBrowsingEnabled(false);
		}

		// Page navigation starts only after the views exist, because onDialogCreated shows the
		// loader at once.
		if (presenter != null)
			presenter.onDialogCreated();
	}

	/**
	 * Returns false for absent or empty arguments, for a failure reading either parcelable, or
	 * when the COPPA singleton has no storage; it builds the presenter only on success.
	 */
	private boolean tryParseArgs(@Nullable Bundle args) {
		if (args == null || args.isEmpty()) {
			Log.d("MRGSCoppaDialog", "Arguments cannot be null or empty");
			return false;
		}

		CoppaOptions options;
		EmailStorage storage;
		ResultReceiver callback;

		try
		{
			options = args.getParcelable("coppa_options");
			callback = args.getParcelable("callback");
		}
		catch (Throwable e)
		{
			Log.d("MRGSCoppaDialog", "Extract arguments, failed: " + e);
			return false;
		}

		// The singleton is cast to CoppaImpl to reach its storage, so this needs that
		// implementation to be the installed one.
		CoppaImpl coppa = (CoppaImpl) MRGSCOPPA.getInstance();
		storage = coppa.storage;
		if (storage == null) {
			Log.d("MRGSCoppaDialog", "Get storage, failed: cause storage is null");
			return false;
		}

		presenter = new CoppaPresenter(this, options, storage, callback);
		return true;
	}

	public void onBackPressed() {
		// Each UI method returns early once the fragment is detached, so late callbacks don't
		// touch views that may be gone.
		if (isDetached()) return;
		if (presenter != null)
			presenter.onBackPressed();
	}

	/**
	 * Loading stops before the dismissal, and dismissAllowingStateLoss lets this run even after
	 * the state has been saved.
	 */
	public void stopWebAndClose() {
		if (isDetached()) return;
		webView.stopLoading();
		dismissAllowingStateLoss();
	}

	public void showLoader(@NonNull String text) {
		if (isDetached()) return;
		loaderText.setText(text);
		loaderView.setVisibility(View.VISIBLE);
	}

	@UiThread
	public void hideLoader() {
		if (isDetached()) return;
		loaderView.setVisibility(View.INVISIBLE);
	}

	/**
	 * The alert can't be cancelled by back or by an outside tap, so its button is the only way to
	 * dismiss it; nothing is shown when there is no activity.
	 */
	@UiThread
	public void showError(String title, String message) {
		if (isDetached()) return;

		Activity activity = getActivity();

		if (activity != null) {
			androidx.appcompat.app.AlertDialog.Builder dlgAlert = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.CoppaAlertTheme)
					.setTitle(title);

			dlgAlert.setMessage(message);
			dlgAlert.setCancelable(false);
			dlgAlert.setPositiveButton("", new DismissDialogClickListener());
			dlgAlert.create().show();
		}
	}
}
