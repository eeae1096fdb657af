/*
 * Implements the COPPA flow. showCoppaFlowIfNeed gathers the listener and the optional callback
 * into a ResultHandler, checks the activity and the app credentials, and lazily creates
 * EmailStorage. shouldShowCoppaInternal then decides from stored flags, the saved GDPR agreement
 * version and, as a last resort, an asynchronous country lookup. Every branch ends in one
 * resultCallback call: true opens CoppaDialogFragment, and false sends the given reason to the
 * listeners.
 */
package games.my.mrgs.coppa.internal;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;


import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGService;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.MRGSCOPPAParameters;
import games.my.mrgs.coppa.MRGSCOPPAShowResult;
import games.my.mrgs.coppa.internal.api.ApiClientFactory;
import games.my.mrgs.coppa.internal.ui.CoppaDialogFragment;
import games.my.mrgs.coppa.internal.ui.CoppaOptions;
import games.my.mrgs.gdpr.internal.CountryFetcher;
import games.my.mrgs.gdpr.MRGSGDPR;
import games.my.mrgs.gdpr.internal.MRGSGDPRImpl;
import games.my.mrgs.gdpr.internal.GdprVersionHandler;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Supplier;

import java.util.ArrayList;

public final class CoppaImpl extends MRGSCOPPA {

    /**
     * The one parameters object returned by getParameters; its values are read afresh on every
     * show.
     */
    public final CoppaParametersImpl parameters = new CoppaParametersImpl();

    public final ApiClientFactory apiClient;
    /**
     * Volatile, and created under the lock in showCoppaFlowIfNeed, so it is built once from the
     * first activity's application context.
     */
    public volatile EmailStorage storage;
    public MRGSCOPPA.OnShowResultListener showResultListener;
    public String appId;
    public String appSecret;

    public CoppaImpl() {
        // The factory reads the app id and secret through these providers, so setUp may come later.
        Supplier<String> appIdProvider = () -> appId;
        Supplier<String> secretProvider = () -> appSecret;

        // Throws ClassCastException if MRGService.getInstance returns another implementation.
        MRGServiceImpl mrgService = (MRGServiceImpl) MRGService.getInstance();
        this.apiClient = new ApiClientFactory(appIdProvider, secretProvider, mrgService.integrationState);
    }

    @Override
    public final MRGSCOPPAParameters getParameters() {
        return parameters;
    }

    @Override
    public final void setOnShowResultListener(OnShowResultListener listener) {
        this.showResultListener = listener;
    }

    @Override
    public final void setUp(String appId, String secret) {
        this.appId = appId;
        this.appSecret = secret;
    }

    @Override
    public final void showCoppaFlowIfNeed(Activity activity) {
        showCoppaFlowIfNeed(activity, null);
    }

    @Override
    public final void showCoppaFlowIfNeed(Activity activity, OnShowResultCallback callback) {
        // Each call takes a snapshot of the listeners, so a listener set later never reaches this
        // handler. When both are present, the listener is notified before the callback.
        ArrayList<OnShowResultListener> listeners = new ArrayList<>();
        if (showResultListener != null) listeners.add(showResultListener);
        if (callback != null) listeners.add(new ShowResultAdapter(callback));
        ResultHandler resultHandler = new ResultHandler(listeners);

        // Error code 1 is reported before any storage is created.
        if (activity == null) {
            Log.d("COPPA", "showCoppaFlowIfNeed, failed: activity cannot be null");
            ResultHandler.sendError(resultHandler, new MRGSError(1, "Activity is null"));
            return;
        }

        Context applicationContext = activity.getApplicationContext();
        // The lock makes storage get created once even when several threads arrive first, and
        // setAppContext always runs before EmailStorage is built.
        synchronized (this) {
            if (storage == null) {
                MRGServiceImpl.setAppContext(applicationContext);
                storage = new EmailStorage(applicationContext);
            }
        }

        // Storage is already set up by the time this check fails with error code 3.
        if (MRGSStringUtils.isEmpty(appId) || MRGSStringUtils.isEmpty(appSecret)) {
            Log.d("COPPA", "showCoppaFlowIfNeed, failed: appId and secret cannot be null or empty");
            ResultHandler.sendError(resultHandler, new MRGSError(3, "AppId or AppSecret is not set"));
            return;
        }

        shouldShowCoppaInternal(activity, resultHandler);
    }

    private void shouldShowCoppaInternal(Activity activity, ResultHandler resultHandler) {
        // The Boolean says whether to show the dialog. It is true for an in-scope country, but
        // also for stored emails or a newer agreement, and the reason is sent only when it is
        // false.
        BiConsumer<Boolean, MRGSCOPPAShowResult.Reason> resultCallback = new BiConsumer<Boolean, MRGSCOPPAShowResult.Reason>() {
            @Override
            public void accept(Boolean isUK, MRGSCOPPAShowResult.Reason reason) {
                if (isUK) {
                    CoppaOptions.Builder optionsBuilder = new CoppaOptions.Builder();
                    // The chained assignment keeps the configured birthday path in a local for the
                    // check below. Each path that fails the z0.o check gets its default under
                    // coppa/.
                    String birthdayFile = optionsBuilder.birthdayFile = parameters.getBirthdayFile();
                    optionsBuilder.checkFile = parameters.getCheckFile();
                    optionsBuilder.emailFile = parameters.getEmailFile();
                    optionsBuilder.restrictFile = parameters.getRestrictFile();
                    optionsBuilder.restrictEnabled = parameters.isRestrictEnabled();

                    if (MRGSStringUtils.isEmpty(birthdayFile)) {
                        optionsBuilder.birthdayFile = "coppa/mrgscoppa_birthday.html";
                    }
                    if (MRGSStringUtils.isEmpty(optionsBuilder.checkFile)) {
                        optionsBuilder.checkFile = "coppa/mrgscoppa_check.html";
                    }
                    if (MRGSStringUtils.isEmpty(optionsBuilder.emailFile)) {
                        optionsBuilder.emailFile = "coppa/mrgscoppa_email.html";
                    }
                    if (MRGSStringUtils.isEmpty(optionsBuilder.restrictFile)) {
                        optionsBuilder.restrictFile = "coppa/mrgscoppa_restrict.html";
                    }
                    CoppaOptions options = new CoppaOptions(optionsBuilder);
                    Bundle arguments = new Bundle();
                    arguments.putParcelable("coppa_options", options);
                    arguments.putParcelable("callback", resultHandler);
                    Fragment fragment = new CoppaDialogFragment();
                    fragment.setArguments(arguments);
                    // commitAllowingStateLoss lets the dialog be added even after the activity has
                    // saved its state, where commit would throw.
                    activity.getFragmentManager().beginTransaction().add(fragment, "MRGSCoppaDialog")
                            .commitAllowingStateLoss();
                } else {
                    ResultHandler.sendResult(resultHandler, reason);
                }
            }
        };

        // In this case UNKNOWN is reported to the listeners and nothing is shown.
        if (storage == null) {
            Log.d("MRGSCOPPA", " shouldShowCoppaInternal: WARNING!!! Storage is null");
            resultCallback.accept(false, MRGSCOPPAShowResult.Reason.UNKNOWN);
            return;
        }

        // The first match wins. An accepted adult gives USER_OVERAGED, any stored emails reopen
        // the flow, and otherwise the GDPR agreement state decides.
        if (storage.getPreferences().getBoolean("was_accepted_adult_user", false)) {
            resultCallback.accept(false, MRGSCOPPAShowResult.Reason.USER_OVERAGED);
        } else if (storage.getPreferences().getString("emails", null) != null) {
            resultCallback.accept(true, MRGSCOPPAShowResult.Reason.UNKNOWN);
        } else {
            // The same double-checked creation as MRGSCOPPA.getInstance, built from MRGService's
            // app context.
            MRGSGDPRImpl gdprManager = MRGSGDPR.instance;
            if (gdprManager == null) {
                synchronized (MRGSGDPR.class) {
                    gdprManager = MRGSGDPR.instance;
                    if (gdprManager == null) {
                        gdprManager = new MRGSGDPRImpl();
                        MRGSGDPR.instance = gdprManager;
                    }
                }
            }

            if (storage.getPreferences().getBoolean("has_proceed_email", false)) {

                // A value of -1 means no version was saved, so an agreement version of 3, for
                // example, is greater and shows the flow again.
                int savedVersion = ((Context) gdprManager.versionProvider.context).getSharedPreferences("mrgsgdpr", 0).getInt("version", -1);
                if (((GdprVersionHandler) gdprManager.versionProvider).getAgreementVersion() > savedVersion)
                    // A newer agreement version is available, so the flow is shown again.
                    resultCallback.accept(true, MRGSCOPPAShowResult.Reason.UNKNOWN);
                else
                    resultCallback.accept(false, MRGSCOPPAShowResult.Reason.NO_AGREEMENT_UPDATES);

            } else {
                // Saved agreement versions from this one on skip the country check.
                if (((Context) gdprManager.versionProvider.context).getSharedPreferences("mrgsgdpr", 0).getInt("version", -1) >= 1591736400)
                    resultCallback.accept(false, MRGSCOPPAShowResult.Reason.AGREEMENT_ACCEPTED);
                else {
                    // The result comes back asynchronously: UkCheckConsumer maps the country to a
                    // Boolean, and ReasonConsumer turns that into the flag and reason passed to
                    // resultCallback.
                    ReasonConsumer coppaConsumer = new ReasonConsumer(resultCallback);
                    CountryFetcher.requestCountry(new UkCheckConsumer(this, coppaConsumer));
                }
            }
        }
    }

    /**
     * UkCheckConsumer treats any country code in this list as in scope.
     */
    public static final String[] UK_COUNTRY_CODES = {"GB", "US"};
}
