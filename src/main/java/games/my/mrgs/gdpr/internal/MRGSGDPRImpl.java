/*
 * Runs the GDPR consent flow and forwards its results to an outside delegate. An agreement is
 * needed when the "ServerVersion" stored in the "mrgsgdpr" preferences exceeds the stored agreed
 * version. Region is judged first by the device locale and then by an asynchronous country lookup.
 * The display path is showDefaultAgreementAtActivity (picks the asset file), then
 * showAgreementAtActivity (main thread, optional COPPA flow first), then showAgreement (need and
 * region checks), then showAgreementDialog. A GDPRResultReceiver carries the dialog result back to
 * userHasAcceptedGDPR or errorShowingAgreement. Setters such as setDelegate, onlyEU and
 * withAdvertising must be called before showing, because the flow reads these shared fields when
 * it runs.
 */
package games.my.mrgs.gdpr.internal;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.ccpa.CcpaController;
import games.my.mrgs.ccpa.internal.DefaultCcpaController;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.MRGSCOPPAShowResult;
import games.my.mrgs.coppa.internal.CoppaImpl;
import games.my.mrgs.coppa.internal.EmailStorage;
import games.my.mrgs.gdpr.MRGSGDPR;
import games.my.mrgs.gdpr.internal.data.Country;
import games.my.mrgs.gdpr.internal.statistics.GdprStatistics;
import games.my.mrgs.gdpr.internal.statistics.events.Event;
import games.my.mrgs.gdpr.internal.ui.web.MRGSWebViewActivity;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.IoUtils;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.Prefs;
import games.my.mrgs.utils.TaskRunner;
import games.my.mrgs.utils.optional.Consumer;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Main class for MRGSGDPR plugin.
 */
public final class MRGSGDPRImpl extends MRGSGDPR implements MRGSGDPR.MRGSGDPRDelegate {

    /**
     * Exact, case-sensitive codes matched by isEU; a locale or fetched country outside this list
     * counts as non-EU.
     */
    public static final String[] EU_COUNTRY_CODES = {
            "BE", "FR", "DE", "IT", "LU",
            "NL", "DK", "GB", "GR", "PT",
            "ES", "AT", "FI", "SE", "CY",
            "CZ", "EE", "HU", "LV", "LT",
            "MT", "PL", "SK", "SI", "BG",
            "RO", "HR", "NO", "LI", "IS",
            "IE"
    };

    /**
     * Last country code seen, from the locale or the country lookup; userHasAcceptedGDPR and
     * setUserHasAcceptedAgreement report it with the agreement, falling back to the current locale
     * when null.
     */
    public String country;
    /**
     * Last activity passed to a show call; userHasAcceptedGDPR persists consent only while this is
     * non-null.
     */
    public Activity activity;
    public MRGSGDPRDelegate delegate;
    /**
     * Set by showAgreement and setUserHasAcceptedAgreement, then read by the dialog arguments and
     * the statistics calls.
     */
    public String appId;
    /**
     * Passed unchanged to the dialog as WEBVIEW_BACKGROUND; setBackgroundColor replaces it with an
     * opaque RGB value.
     */
    public int webViewBackground = -1;
    public String language = "en";
    public boolean externalLinksInWebView = false;
    /**
     * When true, showAgreement shows the dialog only after the user is confirmed to be in the EU
     * or is updating an agreement that is already current.
     */
    public boolean onlyEU = true;
    /**
     * Chooses the advertising variants of the asset file in showDefaultAgreementAtActivity.
     */
    public boolean showAdvertising = false;
    /**
     * Loaded from the "advertising" preference only in showDefaultAgreementAtActivity; later
     * acceptances OR it in, so a stored true is never lowered by these paths.
     */
    public boolean advertisingAccepted;

    //Handles version agreement, etc
    public final GdprVersionHandler versionProvider;
    /**
     * Shares versionProvider so that recorded events can carry the agreement version.
     */
    public final GdprStatistics statistics;
    /**
     * Set only by enableAutomaticCOPPAFlow; once true, every later show runs the COPPA flow before
     * GDPR.
     */
    public boolean coppaEnabled;
    /**
     * Set by saveAgreedVersion when no agreed version was stored yet.
     */
    public boolean firstStart;

    /**
     * Uses the service's application context, so the service must already hold a context when
     * getInstance first builds this object.
     */
    public MRGSGDPRImpl() {
        this.versionProvider = new GdprVersionHandler(MRGService.getAppContext());
        this.statistics = new GdprStatistics(versionProvider);
    }

    @Override
    public void checkIfUserGetsUnderGDPR(Activity activity, String appId, MRGSGDPRAsyncStatus status) {
        // The app context is updated even when status is null and the method returns without doing
        // anything else.
        MRGServiceImpl.setAppContext(activity);

        if (status == null) {
            return;
        }

        ((DefaultCcpaController) CcpaController.getInstance(activity)).requestCountry();
        // The locale country gives a synchronous answer; only a non-EU locale triggers the network
        // lookup below.
        String countryCode = Locale.getDefault().getCountry();
        country = countryCode;

        if (isEU(countryCode)) {
            status.onAsyncStatus(true);
            return;
        }

        // Locale is not in EU, request the country
        CountryFetcher.requestCountry(new Consumer<Country>() {
            @Override
            public void accept(Country countryOpt) {
                // A failed lookup gives null, which is treated as being under GDPR so that consent
                // is not skipped.
                if (countryOpt != null) {
                    String countryCode = countryOpt.country;
                    country = countryCode;

                    boolean needsCheckGDPR = isEU(country);
                    status.onAsyncStatus(needsCheckGDPR);
                } else {
                    status.onAsyncStatus(true);
                }
            }
        });
    }

    /**
     * A new TreeSet is built on each call; TreeSet.contains throws NullPointerException on a null
     * code, so callers must pass a non-null string.
     */
    public static boolean isEU(String countryCode) {
        MRGSLog.vp("MRGSGDPR isEU: " + countryCode);
        Set<String> strings = new TreeSet<>(Arrays.asList(EU_COUNTRY_CODES));
        return strings.contains(countryCode);
    }

    /**
     * Returns true when the stored server version is greater than the agreed version. With nothing
     * agreed (-1), any stored version or the fallback default above -1 yields true.
     */
    public boolean needsAgreement(Context ctx) {

        int agreedVersion = getAgreedVersion(ctx);

        // The optional starts empty, so the branch below always runs and reads the preference.
        Optional<Integer> serverVersion = (Optional<Integer>) Optional.EMPTY;
        if (!serverVersion.isPresent()) {
            int version = ctx.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE).getInt("ServerVersion", 1591736400);
            MRGSLog.vp("GDPRVersionHandler loadAgreementVersion: " + version);
            serverVersion = Optional.of(version);
        }

        return serverVersion.get() > agreedVersion;
    }

    @Override
    public void enableAutomaticCOPPAFlow(String tag, String callbackURL) {
        coppaEnabled = true;
        MRGSCOPPA.getInstance().setUp(tag, callbackURL);
    }

    @Override
    public void errorShowingAgreement() {

        MRGSLog.error("MRGSGDPR Error showing dialog");

        if (delegate != null) {
            delegate.errorShowingAgreement();
        } else {
            MRGSLog.vp("MRGSGDPR userHasAcceptedGDPR delegate is null");
        }
    }

    /**
     * Events whose "action" parameter equals "mrgsgdpr" go through the GDPR-specific sender; every
     * other event, including one with no action, goes through the generic sender.
     */
    public void flushStatistics() {
        // Send stored events.
        GdprStatistics statistics = this.statistics;
        ArrayList<Event> events = statistics.storage.loadEvents();
        for (Event e : events) {
            String category = (String) e.getParams.get("action", "");
            if ("mrgsgdpr".equals(category)) {
                statistics.sendGdprEvent(e);
            } else {
                statistics.sendEvent(e);
            }
        }
    }

    /**
     * Saves agreed version.<br/>
     */
    public void saveAgreedVersion(Context ctx, int versionNumber) {

        // The stored "version" uses -1 as the "never agreed" sentinel, both here and in
        // getAgreedVersion.
        SharedPreferences prefs = ctx.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = new Prefs.PreferencesEditor(prefs);

        // Checked before writing, so only the first save after install or reset flags firstStart.
        if (prefs.getInt("version", -1) == -1) { // if user open the game for the first time
            setFirstStart(true);
        }

        editor.putInt("version", versionNumber);
        editor.apply();
    }

    /**
     * Returns the version number of user agreed to.<br/>
     * @param ctx context.
     */
    @Override
    public int getAgreedVersion(Context ctx) {
        // Returns -1 for a null context or when no version is stored; mode 0 is MODE_PRIVATE, so
        // it reads the same file as every other method here.
        int version = -1;

        if (ctx != null) {
            // In prefernces version is an int.
            version = ctx.getSharedPreferences("mrgsgdpr", 0).getInt("version", version);
        }
        return version;
    }

    @Override
    public int getAgreementTime(Context ctx) {
        // The optional is always empty, so the stored "ServerTime" is read every time, with 0 when
        // it is absent.
        Optional<Integer> savedAgreementTime = (Optional<Integer>) Optional.EMPTY;
        if (!savedAgreementTime.isPresent()) {
            int time = ctx.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE).getInt("ServerTime", 0);
            MRGSLog.vp("GDPRVersionHandler loadAgreementTime: " + time);
            savedAgreementTime = Optional.of(time);
        }
        return savedAgreementTime.get();
    }

    @Override
    public int getCurrentCCPAUserPreference(Activity a) {
        // The preference value comes straight from the CCPA controller; this class does not cache
        // it.
        return CcpaController.getInstance(a).getUserPreference();
    }

    /**
     * Returns list of language codes, that have GDPR translations in document.<br/>
     * When needed, GDPR alert view will be opened on this code.<br/>
     *
     * @param ctx context.
     */
    @Override
    public List<String> getSupportedLocalizations(Context ctx) {
        return loadLocalizations(ctx);
    }

    /**
     * A missing asset, a read error or a parse error is logged and yields an empty optional. An
     * empty file also yields empty, and a null parse result is wrapped by ofNullable.
     */
    public static Optional<MRGSList> loadLocalizationsFile(Context ctx) {
        try {
            String input = IoUtils.readString(ctx.getAssets().open("mrgsgdpr_langs.json"));

            if (!MRGSStringUtils.isEmpty(input)) {
                return Optional.ofNullable(MRGSJson.listWithString(input));
            }
        } catch (Exception ex) {
            MRGSLog.error("Can not open gdpr file", ex);
        }

        return (Optional<MRGSList>) Optional.EMPTY;
    }

    /**
     * Expects a JSON array of objects. Each element is cast to MRGSMap, so a non-object element
     * throws ClassCastException. Entries with a missing or empty "language" are skipped,
     * duplicates are kept, and an unreadable file gives an empty list.
     */
    public static ArrayList<String> loadLocalizations(Context ctx) {

        ArrayList<String> ret = new ArrayList<>();
        Optional<MRGSList> localizations = loadLocalizationsFile(ctx);

        if (localizations.isPresent()) {
            for (Object el : localizations.get()) {
                MRGSMap map = (MRGSMap) el;
                String language = (String) map.get("language", "");
                if (!MRGSStringUtils.isEmpty(language)) {
                    ret.add(language);
                }
            }
        }

        return ret;
    }

    /**
     * Shows standard alert dialog with disclaimer.
     *
     * @param activity activity to show the dialog at.
     * @param appId app id.
     */
    @Override
    public void showDefaultAgreementAtActivity(Activity activity, final String appId) {
        // With a null activity and no delegate, the call ends silently.
        if (activity == null) {
            if (delegate != null) {
                MRGSLog.error("showDefaultAgreementAtActivity activity is null");
                delegate.errorShowingAgreement();
            }
            return;
        }
        MRGServiceImpl.setAppContext(activity);
        this.activity = activity;

        // Read before needsAgreement because the update files apply only to users who already
        // agreed once (version is not -1).
        int version = getAgreedVersion(activity);

        //whether user has accepted advertising
        advertisingAccepted = activity.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE).getBoolean("advertising", false);
        //needs agreement
        boolean needsAgreement = version != -1 && needsAgreement(activity.getApplicationContext());

        // Example: showAdvertising is true, a version was agreed before, the server version is
        // newer and advertising was declined, so mrgsgdpr_update_advertising.html is chosen. On a
        // first run (version -1) the choice is mrgsgdpr_advertising.html or mrgsgdpr.html.
        final String filename;
        if (showAdvertising) {
            if (needsAgreement) {
                if (advertisingAccepted) {
                    filename = "mrgsgdpr_update.html";
                } else {
                    filename = "mrgsgdpr_update_advertising.html";
                }
            } else {
                filename = "mrgsgdpr_advertising.html";
            }
        } else {
            if (needsAgreement) {
                filename = "mrgsgdpr_update.html";
            } else {
                filename = "mrgsgdpr.html";
            }
        }

        showAgreementAtActivity(activity, appId, filename);
    }

    /**
     * Shows alert dialog with disclaimer.
     *
     * @param activity activity to show the dialog at.
     * @param appId app id.
     * @param fileName name of file with html text in assets folder. For example: mrgsgdpr.html
     */
    @Override
    public void showAgreementAtActivity(final Activity activity, final String appId, final String fileName) {
        MRGServiceImpl.setAppContext(activity);
        // Posted to the main thread because both the COPPA flow and the dialog fragment touch UI.
        TaskRunner.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (coppaEnabled) {
                    MRGSCOPPA.getInstance().showCoppaFlowIfNeed(activity, new MRGSCOPPA.OnShowResultCallback() {
                        @Override
                        public void onShowResult(MRGSCOPPAShowResult mrgscoppaShowResult, MRGSError mrgsError) {
                            // A COPPA error stops the flow: the GDPR dialog is not shown, and the
                            // delegate hears an error instead.
                            if (mrgsError != null) {
                                Log.d("MRGSGDPR", "Received COPPA error - " + mrgsError);

                                if (delegate != null) {
                                    delegate.errorShowingAgreement();
                                }

                                return;
                            }
                            Log.d("MRGSGDPR", "Received COPPA result - " + mrgscoppaShowResult);

                            showAgreement(MRGSGDPRImpl.this, activity, appId, fileName);
                        }
                    });
                } else {
                    showAgreement(MRGSGDPRImpl.this, activity, appId, fileName);
                }
            }
        });
    }

    /**
     * Static and given the instance explicitly, so the inner COPPA callback and the country
     * consumer can call it. Checks run in this order: activity, file name, need for agreement,
     * then region.
     */
    public static void showAgreement(MRGSGDPRImpl impl, Activity activity, String appId, String fileName) {

        // Stored before the null checks, so even a failed call replaces the app id.
        impl.appId = appId;
        if (activity == null) {
            MRGSLog.error("showDefaultAgreementAtActivity activity is null");

            if (impl.delegate != null) {
                impl.delegate.errorShowingAgreement();
            }
            return;
        }

        impl.activity = activity;

        if (fileName == null) {
            MRGSLog.error("showDefaultAgreementAtActivity filename is null");

            if (impl.delegate != null) {
                impl.delegate.errorShowingAgreement();
            }
            return;
        }

        ((DefaultCcpaController) CcpaController.getInstance(activity)).requestCountry();

        if (!impl.needsAgreement(activity)) {
            MRGSLog.vp("showAgreementAtActivity no need to show agreement");
            // Reports acceptance with the cached advertisingAccepted, which holds the stored value
            // only if showDefaultAgreementAtActivity ran first.
            if (impl.delegate != null) {
                impl.delegate.userHasAcceptedGDPR(impl.advertisingAccepted);
            }
            return;
        }

        String countryCode = Locale.getDefault().getCountry();
        impl.country = countryCode;

        //no region check needed
        if (!impl.onlyEU || impl.getAgreedVersion(activity) >= impl.versionProvider.getAgreementVersion()) {
            //showing agreement dialog
            impl.showAgreementDialog(activity, fileName);
            return;
        }

        //country from locale is in EU
        if (isEU(countryCode)) {
            impl.showAgreementDialog(activity, fileName);
            return;
        }

        //Locale is not in EU, request the country
        CountryFetcher.requestCountry(new CountryResultConsumer(impl, activity, fileName));
    }

    /**
     * Shows alert dialog with disclaimer.<br/>
     * Checks if user gets under GDPR Policy.<br/>
     * If user's country is in GDPR area, then user should accept it.<br/>
     *
     * @param activity activity.
     * @param appId app id.
     * @param checkGDPRVersion set to YES if you want to check for update version, so user will see only new documents.
     * @param status Status handler
     */
    @Override
    public void shouldShowGDPR(Activity activity, String appId, boolean checkGDPRVersion, MRGSGDPRAsyncStatus status)
    {
        // A null status returns before any work, including the app context update.
        if (status == null) {
            return;
        }
        MRGServiceImpl.setAppContext(activity);

        ((DefaultCcpaController) CcpaController.getInstance(activity)).requestCountry();

        boolean needsAgreement = needsAgreement(activity);

        // Three outcomes: up to date gives false; no version check requested, or agreed version
        // already current, gives true; otherwise the region lookup decides. A show is recorded
        // only on true.
        if (!needsAgreement) {
            //agreement is up to date
            status.onAsyncStatus(false);
        } else if (!checkGDPRVersion || getAgreedVersion(activity) >= versionProvider.getAgreementVersion()) {
            statistics.trackShow(appId);
            status.onAsyncStatus(true);
        } else {
            checkIfUserGetsUnderGDPR(activity, appId, new MRGSGDPR.MRGSGDPRAsyncStatus() {
                @Override
                public void onAsyncStatus(boolean handled) {

                    if (handled) {
                        statistics.trackShow(appId);
                    }
                    status.onAsyncStatus(handled);
                }
            });
        }

    }

    /**
     * Use to manually setup or update user authorization data.<br/>
     * Call this function if you have your own advertising agreement page.<br/>
     * @param ctx context.
     * @param advertising set to true if user has accepted advertising.
     * @param accept set to true if user has accepted agreement.
     * @param appId app Id.<br/>
     */
    @Override
    public void setUserHasAcceptedAgreement(Context ctx, boolean advertising, boolean accept, String appId)
    {
        this.appId = appId;

        // Advertising consent stays on once the cached flag is true, even if false is passed here.
        advertising = advertising || advertisingAccepted;

        // Nothing is written when no agreement is needed or when accept is false, so this call
        // cannot revoke an agreement.
        if (needsAgreement(ctx) && accept) {

            SharedPreferences prefs = ctx.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putBoolean("advertising", advertising);
            editor.apply();

            // Saves the provider's agreement version, which needsAgreement then compares with the
            // stored server version.
            saveAgreedVersion(ctx, versionProvider.getAgreementVersion());

            statistics.trackAgreement(appId, country != null ? country : Locale.getDefault().getCountry(), advertising);
        }
    }

    @Override
    public void setDelegate(MRGSGDPRDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setLocalizationLanguage(String code) {
        this.language = code;
    }

    @Override
    public void setBackgroundColor(int red, int green, int blue) {
        // Color.rgb produces a fully opaque ARGB int.
        this.webViewBackground = Color.rgb(red, green, blue);
    }

    @Override
    public void onlyEU(boolean onlyEU) {
        this.onlyEU = onlyEU;
    }

    @Override
    public void setUseWebViewForExternalLinks(boolean useWebView) {
        externalLinksInWebView = useWebView;
    }

    @Override
    public void openLinkInWebView(final Context activity, final String title, final String url) {
        // Title and url travel as intent extras under the keys "title" and "url".
        Intent intent = new Intent(activity, MRGSWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    public void showAgreementDialog(Activity activity, String fileName) {

        //activty was destroyed or unreachable
        if (activity == null || activity.isFinishing()) {
            if (delegate != null) {
                delegate.errorShowingAgreement();
            }
            return;
        }

        try {
            // Bound to the main looper, so GDPRResultReceiver callbacks always run on the main
            // thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            String event = appId;
            int background = webViewBackground;

            ResultReceiver result = new GDPRResultReceiver(handler);
            String lang = language;
            boolean webView = externalLinksInWebView;

            FragmentManager fm = activity.getFragmentManager();
            GdprDialogFragment ret = new GdprDialogFragment();

            // These argument keys are the contract with GdprDialogFragment; renaming any of them
            // breaks the dialog setup.
            Bundle b = new Bundle();
            b.putString("app_id", event);
            b.putString("GDPR_FILE", fileName);

            // When language is null the key is left out, leaving the fragment to choose its own
            // default.
            if (lang != null) {
                b.putString("LANGUAGE", lang);
            }

            b.putInt("WEBVIEW_BACKGROUND", background);
            b.putBoolean("external_links_in_web_view", webView);
            b.putParcelable("GDPR_RESULT_RECEIVER", result);

            ret.setArguments(b);
            // The "MRGSGDPR" tag identifies the fragment in the manager; a show is recorded only
            // after show returns without throwing.
            ret.show(fm, "MRGSGDPR");

            statistics.trackShow(appId);
        }
        catch (Throwable e) {
            MRGSLog.error("showAgreementFromFile can not read input stream");

            if (delegate != null) {
                delegate.errorShowingAgreement();
            }
        }
    }

    @Override
    public void userHasAcceptedGDPR(boolean advertising) {

        MRGSLog.vp("MRGSGDPR userHasAcceptedGDPR advertising: " + advertising);

        // OR-ed with the cached flag so that consent given earlier is kept.
        advertising = advertising || advertisingAccepted;

        // With no activity known, neither the advertising flag nor the agreed version is
        // persisted, yet statistics and the delegate still receive the acceptance.
        if (activity != null) {
            SharedPreferences prefs = activity.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("advertising", advertising);
            editor.apply();
        }

        final int agreementVersion = versionProvider.getAgreementVersion();
        if (activity != null) {
            saveAgreedVersion(activity, agreementVersion);
        }

        statistics.trackAgreement(appId, country != null ? country : Locale.getDefault().getCountry(), advertising);

        if (delegate != null) {
            delegate.userHasAcceptedGDPR(advertising);
        } else {
            MRGSLog.vp("MRGSGDPR userHasAcceptedGDPR delegate is null");
        }
    }

    /**
     * Only records the flag; none of the code here reads firstStart.
     */
    public void setFirstStart(boolean firstRun) {
        MRGSLog.vp("GDPRVersionHandler setFirstStart: " + firstRun);
        firstStart = firstRun;
    }

    @Override
    public void setUserChangedCCPAPreferences(Activity activity, int preference) {
        CcpaController ccpa = CcpaController.getInstance(activity);
        ccpa.setUserPreference(preference);
    }

    @Override
    public boolean shouldShowCCPAButton(Activity activity) {
        CcpaController consentDialog = CcpaController.getInstance(activity);
        // The button shows when the stored preference equals 1 or when the controller reports the
        // user as under CCPA.
        return consentDialog.getUserPreference() == 1 || consentDialog.isUnderCcpa();
    }

    @Override
    public void withAdvertising(boolean value) {
        showAdvertising = value;
    }

    @Override
    public void resetModule(Context context) {
        // Reset all shared preferences of the module and of the CCPA and COPPA modules.

        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
        }

        DefaultCcpaController ccpaImpl = CcpaController.instance;
        // instanceof is false for null, so this skips the CCPA step when no controller instance
        // exists yet.
        if (ccpaImpl instanceof DefaultCcpaController) {
            Prefs.PreferencesEditor ccpaEditor = (Prefs.PreferencesEditor) ccpaImpl.preferences.getPreferences().edit();
            ccpaEditor.clear();
            ccpaEditor.apply();
            // Reapplied after clearing so that the external SDKs pick up the reset CCPA state.
            ccpaImpl.applyExternalSdkSettings();
        }

        MRGSCOPPA coppaInstance = MRGSCOPPA.getInstance();
        if (coppaInstance instanceof CoppaImpl) {
            CoppaImpl impl = (CoppaImpl) coppaInstance;

            EmailStorage storage = impl.storage;
            // Only the COPPA email storage is cleared, and only when the COPPA instance is a
            // CoppaImpl with storage present.
            if (storage != null) {
                storage.getPreferences().edit().clear().apply();
            }
        }
    }

    /**
     * Inner class, so results act on the GdprDialogFragment's owning instance and its current
     * delegate.
     */
    public final class GDPRResultReceiver extends ResultReceiver {
        public GDPRResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // Only RESULT_OK counts as acceptance; a missing bundle or flag means advertising was
            // declined, and any other code is reported as an error.
            if (resultCode == Activity.RESULT_OK) {
                boolean advertiseResult = resultData != null && resultData.getBoolean("ADVERTISING_ACCEPT_RESULT", false);
                userHasAcceptedGDPR(advertiseResult);
            } else {
                errorShowingAgreement();
            }
        }
    }
}
