/*
 * Implements the COPPA entry points: deciding whether the parental-consent flow must be shown,
 * showing it as a dialog, and answering whether the user is underage. Decisions first read flags
 * from a lazily created CoppaStorage and, when those are inconclusive, ask the GDPR module for
 * compliance info, so results arrive through callbacks that may fire later. setUp must supply the
 * app id and secret before showCoppaFlowIfNeed, which otherwise ends with an error, and the email
 * API reads both values through method references on every request. Email sending and checking run
 * on a background thread and come back through the callback wrappers.
 */
package games.my.mrgs.coppa.internal;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import games.my.mrgs.MRGService;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.MRGSCOPPAException;
import games.my.mrgs.coppa.MRGSCOPPAParameters;
import games.my.mrgs.coppa.MRGSCOPPAShowResult;
import games.my.mrgs.coppa.MRGSCOPPAUserUnderage;
import games.my.mrgs.coppa.internal.api.CoppaApi;
import games.my.mrgs.coppa.internal.api.CoppaApiImpl;
import games.my.mrgs.coppa.internal.data.Localization;
import games.my.mrgs.coppa.internal.data.MRGSCheckEmailResult;
import games.my.mrgs.coppa.internal.data.MRGSSendEmailResult;
import games.my.mrgs.coppa.internal.data.UiLocalization;
import games.my.mrgs.coppa.internal.ui.CoppaDialog;
import games.my.mrgs.coppa.internal.ui.CoppaOptions;
import games.my.mrgs.gdpr.MRGSGDPR;
import games.my.mrgs.gdpr.MRGSGDPRAgreement;
import games.my.mrgs.gdpr.MRGSGDPRRegulation;
import games.my.mrgs.gdpr.internal.ComplianceInfo;
import games.my.mrgs.gdpr.internal.GDPR;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSStreamUtils;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class CoppaIml extends MRGSCOPPA {

    private static final int ERROR_NETWORK_REQUEST = 4;
    /**
     * Asset path of a JSON array of per-language HTML localizations; it is read again each time
     * the dialog is about to be shown.
     */
    private static final String ASSETS_FILE_LOCALIZATION = "coppa/mrgscoppa_langs.json";
    private static final String DEFAULT_LANGUAGE = "en";
    /**
     * Chosen over the default only for PIPA-regulated agreements, and only when the asset actually
     * supplies this language.
     */
    private static final String KOREAN_LANGUAGE = "ko";

    @NonNull
    private final CoppaApi api;

    /**
     * Created once and always returned by getParameters; its file names and restrict flag are read
     * when the dialog is built, not at construction.
     */
    private final MRGSCOPPAParameters parameters;

    /**
     * The persistent listener is copied into each flow's listener list when showCoppaFlowIfNeed
     * starts, so replacing it later does not affect a flow already running.
     */
    @Nullable
    private OnShowResultListener listener;

    /**
     * Volatile so that a storage created under the lock in initStorageOnce is seen by
     * unsynchronized readers such as isUnderage and reset; it stays null until a method that
     * receives a Context runs.
     */
    @Nullable
    private volatile CoppaStorage storage;

    @Nullable
    private String appId;

    @Nullable
    private String appSecret;

    public CoppaIml() {
        parameters = new COPPAParameters();
        // The cast requires the service singleton to be the MRGServiceImpl implementation; its
        // host is handed to the API client for the COPPA requests.
        MRGServiceImpl mrgService = (MRGServiceImpl) MRGService.getInstance();
        // the api reads the current app id and secret on each request
        api = new CoppaApiImpl(this::getAppId, this::getAppSecret, mrgService.getHost());
    }

    @Override
    public void setUp(@NonNull String appId, @NonNull String appSecret) {
        // Nothing is validated here; empty values are only detected when showCoppaFlowIfNeed runs.
        this.appId = appId;
        this.appSecret = appSecret;
    }

    @Nullable
    public String getAppId() {
        return appId;
    }

    @Nullable
    public String getAppSecret() {
        return appSecret;
    }

    @NonNull
    @Override
    public MRGSCOPPAParameters getParameters() {
        return parameters;
    }

    @Override
    public void setOnShowResultListener(@Nullable OnShowResultListener listener) {
        this.listener = listener;
    }

    /**
     * Checks and takes actions to perform coppa in regards to localized restrictions.
     */
    @Override
    public void showCoppaFlowIfNeed(@NonNull Activity activity) {
        // Without a callback, only the listener set through setOnShowResultListener learns the
        // result.
        showCoppaFlowIfNeed(activity, null);
    }

    @Override
    public void showCoppaFlowIfNeed(@NonNull Activity activity, @Nullable OnShowResultCallback callback) {
        // Collect everyone who must be notified about the result
        List<OnShowResultListener> listeners = new ArrayList<>();
        // With both a listener and a callback, both are notified, listener first; with neither,
        // the handler gets an empty list.
        if (listener != null) {
            listeners.add(listener);
        }
        if (callback != null) {
            // Adapts the one-shot callback to the listener interface so ResultHandler treats both
            // the same way.
            listeners.add(result -> callback.onResult(result));
        }
        ResultHandler resultHandler = new ResultHandler(listeners);

        // The @NonNull annotation is not enforced at runtime, so a null activity is still reported
        // as activityNotFound.
        if (activity == null) {
            Log.d("COPPA", "showCoppaFlowIfNeed, failed: activity cannot be null");
            ResultHandler.sendError(resultHandler, MRGSCOPPAException.activityNotFound());
            return;
        }

        // Runs before the credential check, so storage exists even when the flow ends with
        // appIdNotSet; shouldShowCoppaInternal below needs a non-null storage or it answers false
        // with UNKNOWN.
        initStorageOnce(activity.getApplicationContext());
        if (MRGSStringUtils.isEmpty(appId) || MRGSStringUtils.isEmpty(appSecret)) {
            Log.d("COPPA", "showCoppaFlowIfNeed, failed: appId and secret cannot be null or empty");
            ResultHandler.sendError(resultHandler, MRGSCOPPAException.appIdNotSet());
            return;
        }

        // The decision can arrive asynchronously after a GDPR compliance check, so the dialog is
        // shown from inside this callback.
        shouldShowCoppaInternal(activity, (shouldShow, reason) -> {
            if (shouldShow) {
                GDPR gdpr = (GDPR) MRGSGDPR.getInstance();
                MRGSGDPRAgreement agreement = gdpr.getAgreement(activity);
                Log.d("COPPA", "agreement: " + agreement);

                // A missing or unparsable asset yields an empty map, which makes htmlLoc below
                // null.
                Map<String, Localization> supportedLocalizations = getSupportedLocalizations(activity);
                String language = DEFAULT_LANGUAGE;
                // Example: a PIPA agreement with a "ko" entry in the asset selects Korean; PIPA
                // without that entry, or any other regulation, stays on "en".
                if (MRGSGDPRRegulation.PIPA == agreement.getRegulation()
                        && supportedLocalizations.containsKey(KOREAN_LANGUAGE)) {
                    language = KOREAN_LANGUAGE;
                }
                // May be null when the asset lacks the chosen language, whereas the UI
                // localization is built from the language code alone.
                Localization htmlLoc = supportedLocalizations.get(language);
                UiLocalization uiLoc = UiLocalization.fromLanguage(language);

                // The same resultHandler is passed in so the dialog's outcome reaches every
                // listener collected above.
                CoppaDialog.show(activity, CoppaOptions.builder()
                                .setAppId(appId)
                                .setBirthdayFile(parameters.getBirthdayFile())
                                .setEmailFile(parameters.getEmailFile())
                                .setCheckFile(parameters.getCheckFile())
                                .setRestrictFile(parameters.getRestrictFile())
                                .setRestrictEnabled(parameters.isRestrictEnabled())
                                .setHtmlLocalization(htmlLoc)
                                .setUiLocalization(uiLoc)
                                .build(),
                        resultHandler);
            } else {
                // The reason must be a part of the Coppa Flow result
                ResultHandler.sendResult(resultHandler, reason);
            }
        });
    }

    /**
     * Clears every key in the COPPA preferences (pending emails, the accepted-email flag and the
     * adult flag), so the next decision starts as for a new user; it does nothing if storage was
     * never created.
     */
    public void reset() {
        // Reads the volatile field once so the null check and the call use the same instance.
        CoppaStorage storage = this.storage;
        if (storage != null) {
            storage.clear();
        }
    }

    @Override
    @NonNull
    public MRGSCOPPAUserUnderage isUnderage(@NonNull Context ctx) {
        // Cheap unsynchronized check; initStorageOnce checks again under its lock before creating
        // anything.
        if (this.storage == null) {
            initStorageOnce(ctx);
        }

        CoppaStorage storage = this.storage;
        if (storage == null) {
            return MRGSCOPPAUserUnderage.UNKNOWN;
        }

        // An accepted parent email takes precedence: if the adult flag is also set, the answer is
        // still TRUE.
        if (storage.hasAtLeastOneAcceptedEmail()) {
            return MRGSCOPPAUserUnderage.TRUE;
        }

        // adult user or not
        if (storage.wasAcceptedAdultUser()) {
            return MRGSCOPPAUserUnderage.FALSE;
        }

        // neither a parent's email was accepted nor an adult user was confirmed
        return MRGSCOPPAUserUnderage.UNKNOWN;
    }

    public void sendEmail(@NonNull String birthday, @NonNull String email,
                          @NonNull OnResponseCallback<MRGSSendEmailResult> callback) {
        // The caller's callback later receives the parsed result on the UI thread through
        // SendEmailCallback.
        ThreadUtils.invokeInBackground(() -> sendEmailInternal(birthday, email, callback));
    }

    public void checkEmails(@NonNull List<String> emails, @NonNull OnResponseCallback<MRGSCheckEmailResult> callback) {
        // Same pattern as sendEmail: the request runs in the background and the result is posted
        // to the UI thread by CheckEmailCallback.
        ThreadUtils.invokeInBackground(() -> checkResultInternal(emails, callback));
    }

    /**
     * Checks if the Coppa Flow can (or must) be shown to a user.
     */
    public void shouldShowCoppa(@NonNull Context ctx, @NonNull Consumer<Boolean> callback) {
        // Storage must exist before the internal check, which otherwise always answers false.
        initStorageOnce(ctx);
        shouldShowCoppaInternal(ctx, (shouldShowCoppa, reason) -> {
            // The reason is dropped; only the yes or no decision reaches the caller.
            callback.accept(shouldShowCoppa);
        });
    }

    /**
     * Gets emails storage
     *
     * @return storage
     */
    @Nullable
    public CoppaStorage getEmailStorage() {
        return storage;
    }

    /**
     * Synchronized so concurrent first calls create only one CoppaStorage; it also registers the
     * context with the service before storage is first used.
     */
    private synchronized void initStorageOnce(@NonNull Context ctx) {
        if (storage == null) {
            MRGServiceImpl.setAppContext(ctx);
            storage = new CoppaStorage(ctx);
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: missing storage, adult flag, pending
     * emails, an accepted email with a compliance recheck, any earlier agreement acceptance, then
     * the compliance underage check. For example, a user with pending emails is shown the flow
     * without any GDPR call, even if an email was accepted before.
     */
    private void shouldShowCoppaInternal(@NonNull Context ctx,
                                         @NonNull BiConsumer<Boolean, MRGSCOPPAShowResult.Reason> callback) {
        if (storage == null) {
            Log.d(MRGSCOPPA.TAG, " shouldShowCoppaInternal: WARNING!!! Storage is null");
            callback.accept(false, MRGSCOPPAShowResult.Reason.UNKNOWN);
            return;
        }
        // a user has confirmed being an adult
        if (storage.wasAcceptedAdultUser()) {
            callback.accept(false, MRGSCOPPAShowResult.Reason.USER_OVERAGED);
            return;
        }
        // emails were submitted but are not confirmed yet
        if (storage.hasSavedPendingEmails()) {
            callback.accept(true, MRGSCOPPAShowResult.Reason.UNKNOWN);
            return;
        }

        GDPR mrgsgdpr = (GDPR) MRGSGDPR.getInstance();
        if (storage.hasAtLeastOneAcceptedEmail()) {
            // a parent's email was accepted: show Coppa Flow again only if a new agreement version
            // or a new publisher appeared
            mrgsgdpr.checkCompliance(ctx, appId, (ComplianceInfo compliance) -> checkShowCoppaCompliance(mrgsgdpr, ctx, callback, compliance));
            return;
        }

        // has user accepted an agreement at least once
        if (mrgsgdpr.hasAgreementAcceptedAtLeastOnce(ctx)) {
            callback.accept(false, MRGSCOPPAShowResult.Reason.AGREEMENT_ACCEPTED);
            return;
        }

        // check if a user is under age now to show Coppa Flow
        isUnderCoppa(ctx, (isUnderAge) -> {
            // if user is under age then show Coppa Flow, otherwise scoping out of COPPA
            reportShowDecision(callback, isUnderAge);
        });
    }

    private static void reportShowDecision(BiConsumer<Boolean, MRGSCOPPAShowResult.Reason> callback, Boolean isUnderAge) {
        // Example: true maps to (true, UNKNOWN) and false to (false, OUTSIDE_SCOPE_COPPA); the
        // only caller passes a boxed primitive boolean, so the unboxing here never sees null.
        callback.accept(isUnderAge, isUnderAge ? MRGSCOPPAShowResult.Reason.UNKNOWN
                : MRGSCOPPAShowResult.Reason.OUTSIDE_SCOPE_COPPA);
    }

    public void isUnderCoppa(@NonNull Context ctx, @NonNull Consumer<Boolean> callback) {
        GDPR gdpr = (GDPR) MRGSGDPR.getInstance();
        // Passes the current appId as it is, which is null until setUp has been called.
        gdpr.checkCompliance(ctx,appId,(ComplianceInfo complianceInfo) -> reportUnderCoppa(callback, complianceInfo));
    }

    private static void reportUnderCoppa(Consumer<Boolean> callback, ComplianceInfo complianceInfo) {
        // A null compliance result counts as not under COPPA, so the flow is then skipped as
        // outside its scope.
        boolean isUnderCoppaResult = complianceInfo != null && complianceInfo.isUnderCOPPA();
        Log.d(MRGSCOPPA.TAG, "isUnderCOPPA: " + isUnderCoppaResult);
        callback.accept(isUnderCoppaResult);
    }

    /**
     * For a user with an accepted parent email, the flow is shown again only when GDPR reports a
     * newer agreement version or a new publisher; otherwise the result is NO_AGREEMENT_UPDATES.
     */
    private static void checkShowCoppaCompliance(GDPR mrgsgdpr, Context ctx, BiConsumer<Boolean, MRGSCOPPAShowResult.Reason> callback,
                                                 ComplianceInfo compliance) {
        boolean needShow = mrgsgdpr.hasNewAgreementVersion(ctx) || mrgsgdpr.hasNewPublisher(ctx);
        if (needShow) {
            callback.accept(true, MRGSCOPPAShowResult.Reason.UNKNOWN);
        } else {
            callback.accept(false, MRGSCOPPAShowResult.Reason.NO_AGREEMENT_UPDATES);
        }
    }

    @WorkerThread
    private void sendEmailInternal(@NonNull String birthday, @NonNull String email,
                                  OnResponseCallback<MRGSSendEmailResult> callback) {
        // Wraps the caller's callback so the raw API response is parsed into MRGSSendEmailResult
        // and delivered on the UI thread.
        api.createEmail(birthday, email, new SendEmailCallback(callback));
    }

    @WorkerThread
    private void checkResultInternal(@NonNull List<String> emails, OnResponseCallback<MRGSCheckEmailResult> callback) {
        // Wraps the caller's callback so the raw API response is parsed into MRGSCheckEmailResult
        // and delivered on the UI thread.
        api.checkEmail(emails, new CheckEmailCallback(callback));
    }

    @NonNull
    private Map<String, Localization> getSupportedLocalizations(@NonNull Context ctx) {
        // A failure to parse one entry is logged and that entry skipped, so the others survive; a
        // failure to open or parse the whole array returns whatever was collected so far, possibly
        // nothing.
        HashMap<String, Localization> localizations = new HashMap<>();
        try {
            InputStream inputStream = ctx.getAssets().open(ASSETS_FILE_LOCALIZATION);
            String jsonStr = MRGSStreamUtils.streamToString(inputStream);
            if (MRGSStringUtils.isEmpty(jsonStr)) {
                // Thrown so that the outer catch logs it with the asset path, and an empty map is
                // returned.
                throw new IllegalStateException(ASSETS_FILE_LOCALIZATION + " is broken.");
            }
            JSONArray localizationsJson = new JSONArray(jsonStr);
            for (int i = 0; i < localizationsJson.length(); i++) {
                try {
                    Localization localization = new Localization(localizationsJson.getJSONObject(i));
                    // Entries are keyed by language, so a later entry with the same language
                    // replaces an earlier one.
                    localizations.put(localization.getLanguage(), localization);
                } catch (Exception jsonException) {
                    Log.e(MRGSCOPPA.TAG, "Couldn't parse localization, cause: " + jsonException.getMessage(), jsonException);
                }
            }
        } catch (Exception e) {
            Log.e(MRGSCOPPA.TAG, "Couldn't open localizations: " + ASSETS_FILE_LOCALIZATION, e);
        }
        return localizations;
    }

}
