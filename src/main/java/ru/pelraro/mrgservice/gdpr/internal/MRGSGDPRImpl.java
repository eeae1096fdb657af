/*
 * Runs the GDPR consent flow. It decides whether the agreement must be shown, picks the agreement
 * HTML asset, optionally runs the COPPA flow first, shows a dialog fragment and records
 * acceptance. Persistent state lives in the "mrgsgdpr" shared preferences under the keys
 * "version", "advertising", "ServerVersion" and "ServerTime". Passing state lives in public fields
 * such as activity, country and appId, which later steps read. A show request passes through
 * showAgreementAtActivity, ShowAgreementAfterCoppaTask, optionally COPPA, showAgreementIfNeeded,
 * showAgreementDialog and finally GDPRResultReceiver, which calls userHasAcceptedGDPR or
 * errorShowingAgreement; these forward to the outer delegate and send statistics.
 */
package ru.pelraro.mrgservice.gdpr.internal;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.ccpa.MRGSCCPA;
import ru.pelraro.mrgservice.ccpa.internal.MRGSCCPAImpl;
import ru.pelraro.mrgservice.coppa.MRGSCOPPA;
import ru.pelraro.mrgservice.coppa.internal.COPPAStorage;
import ru.pelraro.mrgservice.coppa.internal.MRGSCOPPAImpl;
import ru.pelraro.mrgservice.gdpr.MRGSGDPR;
import ru.pelraro.mrgservice.gdpr.internal.data.Country;
import ru.pelraro.mrgservice.gdpr.internal.statistics.GDPRStatistics;
import ru.pelraro.mrgservice.gdpr.internal.statistics.events.StatisticsEvent;
import ru.pelraro.mrgservice.gdpr.internal.ui.web.MRGSWebViewActivity;
import ru.pelraro.mrgservice.internal.ActivityHolder;
import ru.pelraro.mrgservice.utils.MRGSJson;
import ru.pelraro.mrgservice.utils.PreferencesUtils;
import ru.pelraro.mrgservice.utils.StreamUtils;
import ru.pelraro.mrgservice.utils.TaskRunner;
import ru.pelraro.mrgservice.utils.optional.Consumer;
import ru.pelraro.mrgservice.utils.optional.Optional;

public final class MRGSGDPRImpl extends MRGSGDPR implements MRGSGDPR.MRGSGDPRDelegate {

    /**
     * Two-letter country codes matched exactly and case-sensitively against the locale country or
     * the looked-up country. Besides EU members, the list also holds GB, NO, LI and IS.
     */
    public static final String[] EU_COUNTRIES = new String[]{
            "BE", "FR", "DE", "IT", "LU", "NL", "DK", "GB", "GR", "PT", "ES", "AT",
            "FI", "SE", "CY", "CZ", "EE", "HU", "LV", "LT", "MT", "PL", "SK", "SI",
            "BG", "RO", "HR", "NO", "LI", "IS", "IE"
    };

    /**
     * Set to true by saveAgreedVersion when no agreed version had been stored before.
     */
    public boolean firstStart;
    /**
     * Set only by enableAutomaticCOPPAFlow and never cleared in this class. While it is true, the
     * show task runs the COPPA flow before the agreement.
     */
    public boolean coppaEnabled;
    /**
     * The activity last used for showing. userHasAcceptedGDPR writes preferences through it and
     * skips those writes while it is null.
     */
    public Activity activity;

    public MRGSGDPRDelegate delegate;
    public int backgroundColor = Color.WHITE;
    public String language = "en";
    public boolean externalLinksInWebView = false;
    /**
     * Filled from the device locale or from the country lookup. Statistics fall back to the locale
     * country while it is null.
     */
    public String country;
    /**
     * Cached from the "advertising" preference. Acceptance ORs it in, so an earlier advertising
     * consent is kept when a later acceptance comes without it.
     */
    public boolean advertisingAccepted;
    /**
     * When false, showAgreementIfNeeded shows an outdated agreement without any country check.
     */
    public boolean onlyEU = true;
    public boolean withAdvertising = false;
    /**
     * Passed to the dialog arguments and to statistics. It is overwritten by
     * setUserHasAcceptedAgreement and by showAgreementIfNeeded.
     */
    public String appId;

    public final AgreementVersionProvider versionProvider = new AgreementVersionProvider(MRGService.getAppContext());
    public final GDPRStatistics statistics = new GDPRStatistics(versionProvider);

    /**
     * Builds a new sorted set on each call. The country must not be null, because TreeSet.contains
     * throws NullPointerException for null. For example, "DE" gives true, while "US" and "de" give
     * false.
     */
    public static boolean isEU(String country) {
        MRGSLog.vp("MRGSGDPR isEU: " + country);
        return new TreeSet<>(Arrays.asList(EU_COUNTRIES)).contains(country);
    }

    public final void setFirstStart(boolean firstStart) {
        MRGSLog.vp("GDPRVersionHandler setFirstStart: " + firstStart);
        this.firstStart = firstStart;
    }

    @Override
    public void checkIfUserGetsUnderGDPR(final Activity activity, final String fileName, final MRGSGDPRAsyncStatus status) {
        ActivityHolder.setCurrentActivity(activity);
        if (status != null) {
            ((MRGSCCPAImpl) MRGSCCPA.getInstance(activity)).fetchCountyIfNeeded();
            country = Locale.getDefault().getCountry();
            if (isEU(country)) {
                status.onAsyncStatus(true);
            } else {
                CountryProvider.requestCountry(new Consumer<Country>() {
                    @Override
                    public void accept(Country policy) {
                        if (policy != null) {
                            country = policy.country;
                            status.onAsyncStatus(isEU(country));
                        } else {
                            status.onAsyncStatus(true);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setUserHasAcceptedAgreement(Context context, boolean advertising, boolean shouldSendStat, String fileName) {
        appId = fileName;
        advertising = advertising || advertisingAccepted;
        if (isAgreementOutdated(context) && shouldSendStat) {
            context.getSharedPreferences("mrgsgdpr", 0).edit().putBoolean("advertising", advertising).apply();
            saveAgreedVersion(context, versionProvider.getCurrentVersion());
            statistics.sendAgreementAccepted(fileName, country != null ? country : Locale.getDefault().getCountry(), advertising);
        }
    }

    @Override
    public void shouldShowGDPR(final Activity activity, final String fileName, boolean canShowGDPR, final MRGSGDPRAsyncStatus status) {
        if (status == null) {
            return;
        }

        ActivityHolder.setCurrentActivity(activity);
        ((MRGSCCPAImpl) MRGSCCPA.getInstance(activity)).fetchCountyIfNeeded();

        if (!isAgreementOutdated(activity)) {
            status.onAsyncStatus(false);
            return;
        }

        // For example, with an agreed version of -1 and canShowGDPR true, control falls through to
        // the country check.
        if (!canShowGDPR || (getAgreedVersion(activity) >= versionProvider.getCurrentVersion())) {
            statistics.sendAgreementShown(fileName);
            status.onAsyncStatus(true);
            return;
        }

        checkIfUserGetsUnderGDPR(activity, fileName, new MRGSGDPRAsyncStatus() {
            @Override
            public void onAsyncStatus(boolean shouldShowGDPR) {
                if (shouldShowGDPR) {
                    statistics.sendAgreementShown(fileName);
                }
                status.onAsyncStatus(shouldShowGDPR);
            }
        });
    }

    @Override
    public void showDefaultAgreementAtActivity(Activity activity, String fileName) {
        if (activity == null) {
            if (delegate != null) {
                MRGSLog.error("showDefaultAgreementAtActivity activity is null");
                delegate.errorShowingAgreement();
            }
            return;
        }

        ActivityHolder.setCurrentActivity(activity);
        this.activity = activity;
        // True only for a user who accepted some version before (stored version not -1) that is
        // now below the server version. A user who never accepted gets the full text rather than
        // the update text.
        boolean mustRead = getAgreedVersion(activity) != -1 && isAgreementOutdated(activity);
        SharedPreferences sharedPrefs = activity.getSharedPreferences("mrgsgdpr", 0);
        // Refreshes the cached consent before a file is chosen, so later acceptances OR in the
        // stored value.
        advertisingAccepted = sharedPrefs.getBoolean("advertising", false);
        String gdprFileName;
        if (withAdvertising) {
            if (mustRead) {
                if (advertisingAccepted) {
                    gdprFileName = "mrgsgdpr_update.html";
                } else {
                    gdprFileName = "mrgsgdpr_update_advertising.html";
                }
            } else {
                gdprFileName = "mrgsgdpr_advertising.html";
            }
        } else {
            if (mustRead) {
                gdprFileName = "mrgsgdpr_update.html";
            } else {
                gdprFileName = "mrgsgdpr.html";
            }
        }

        // fileName is passed into the appId parameter, and the chosen HTML asset becomes the file
        // to show.
        showAgreementAtActivity(activity, fileName, gdprFileName);
    }

    /**
     * Static, and works on the given instance. Each path ends in errorShowingAgreement, in
     * userHasAcceptedGDPR with the cached advertising flag, or in showAgreementDialog. The dialog
     * path itself reports an error when the activity is finishing.
     */
    public static void showAgreementIfNeeded(final MRGSGDPRImpl gdpr, final Activity activity, String appId, final String fileName) {
        // appId is stored before the null checks, so it is kept even when the call fails.
        gdpr.appId = appId;

        if (activity == null) {
            MRGSLog.error("showDefaultAgreementAtActivity activity is null");
            if (gdpr.delegate != null) {
                gdpr.delegate.errorShowingAgreement();
            }
            return;
        }
        gdpr.activity = activity;

        if (fileName == null) {
            MRGSLog.error("showDefaultAgreementAtActivity filename is null");
            if (gdpr.delegate != null) {
                gdpr.delegate.errorShowingAgreement();
            }
            return;
        }

        // If nothing is shown, we must call `delegate.userHasAcceptedGDPR(Boolean)`
        ((MRGSCCPAImpl) MRGSCCPA.getInstance(activity)).fetchCountyIfNeeded();
        if (!gdpr.isAgreementOutdated(activity)) {
            MRGSLog.vp("showAgreementAtActivity no need to show agreement");
            if (gdpr.delegate != null) {
                gdpr.delegate.userHasAcceptedGDPR(gdpr.advertisingAccepted);
            }
            return;
        }

        gdpr.country = Locale.getDefault().getCountry();
        // When onlyEU is off, or the agreed version already reaches the provider's current
        // version, the dialog is shown without any country lookup.
        if (!gdpr.onlyEU || (gdpr.getAgreedVersion(activity) >= gdpr.versionProvider.getCurrentVersion())) {
            gdpr.showAgreementDialog(activity, fileName);
            return;
        }

        if (isEU(gdpr.country)) {
            gdpr.showAgreementDialog(activity, fileName);
            return;
        }

        // When the lookup returns null, control falls through to the dialog, so the agreement is
        // shown while the country is unknown.
        CountryProvider.requestCountry(new Consumer<Country>() {
            @Override
            public void accept(Country policy) {
                if (policy != null) {
                    gdpr.country = policy.country;
                    if (!isEU(gdpr.country)) {
                        // Nothing is shown, we must call `delegate.userHasAcceptedGDPR(Boolean)`
                        if (gdpr.delegate != null) {
                            gdpr.delegate.userHasAcceptedGDPR(gdpr.advertisingAccepted);
                        }
                        return;
                    }
                }
                gdpr.showAgreementDialog(activity, fileName);
            }
        });
    }

    @Override
    public void showAgreementAtActivity(Activity activity, String appId, String fileName) {
        ActivityHolder.setCurrentActivity(activity);

        TaskRunner.run(new ShowAgreementAfterCoppaTask(this, activity, appId, fileName));
    }

    @Override
    public void userHasAcceptedGDPR(boolean advertising) {
        MRGSLog.vp("MRGSGDPR userHasAcceptedGDPR advertising: " + advertising);
        advertising = advertising || advertisingAccepted;

        if (activity != null) {
            activity.getSharedPreferences("mrgsgdpr", 0).edit().putBoolean("advertising", advertising).apply();
        }

        int version = versionProvider.getCurrentVersion();

        if (activity != null) {
            saveAgreedVersion(activity, version);
        }

        statistics.sendAgreementAccepted(appId, country != null ? country : Locale.getDefault().getCountry(), advertising);

        if (delegate != null) {
            delegate.userHasAcceptedGDPR(advertising);
        } else {
            MRGSLog.vp("MRGSGDPR userHasAcceptedGDPR delegate is null");
        }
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

    @Override
    public void setDelegate(MRGSGDPRDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setBackgroundColor(int r, int g, int b) {
        // Packs the components as an opaque colour. For example, (255, 0, 0) gives 0xFFFF0000,
        // which reaches the dialog as WEBVIEW_BACKGROUND.
        backgroundColor = Color.rgb(r, g, b);
    }

    @Override
    public void setLocalizationLanguage(String language) {
        this.language = language;
    }

    @Override
    public void setUseWebViewForExternalLinks(boolean value) {
        externalLinksInWebView = value;
    }

    @Override
    public void onlyEU(boolean onlyEU) {
        this.onlyEU = onlyEU;
    }

    @Override
    public void withAdvertising(boolean withAdvertising) {
        this.withAdvertising = withAdvertising;
    }

    @Override
    public void resetModule(Context context) {
        MRGSCCPA ccpa = MRGSCCPA.getInstance();
        if (ccpa instanceof MRGSCCPAImpl) {
            ((MRGSCCPAImpl)ccpa).reset();
        }
        MRGSCOPPA coppa = MRGSCOPPA.getInstance();
        if (coppa instanceof MRGSCOPPAImpl) {
            COPPAStorage storage = ((MRGSCOPPAImpl) coppa).storage;
            if (storage != null) {
                storage.getPreferences().edit().clear().apply();
            }
        }
        if (context != null) {
            context.getSharedPreferences("mrgsgdpr", 0).edit().clear().apply();
        }
    }

    /**
     * The receiver is parcelled into the fragment arguments and calls back on the main looper. Any
     * Throwable raised while building or showing the dialog is reported as errorShowingAgreement.
     * The shown statistic is sent only after show() returns.
     */
    public final void showAgreementDialog(Activity activity, String fileName) {
        if (activity == null || activity.isFinishing()) {
            if (delegate != null) {
                delegate.errorShowingAgreement();
            }
            return;
        }

        try {
            GDPRResultReceiver rcv = new GDPRResultReceiver(new Handler(Looper.getMainLooper()));
            FragmentManager fragmentManager = activity.getFragmentManager();
            GDPRDialogFragment dialog = new GDPRDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putString("app_id", appId);
            arguments.putString("GDPR_FILE", fileName);
            if (language != null) {
                arguments.putString("LANGUAGE", language);
            }
            arguments.putInt("WEBVIEW_BACKGROUND", backgroundColor);
            arguments.putBoolean("external_links_in_web_view", externalLinksInWebView);
            arguments.putParcelable("GDPR_RESULT_RECEIVER", rcv);
            dialog.setArguments(arguments);
            dialog.show(fragmentManager, "MRGSGDPR");
            statistics.sendAgreementShown(appId);
        } catch (Throwable e) {
            MRGSLog.error("showAgreementFromFile can not read input stream");
            if (delegate != null) {
                delegate.errorShowingAgreement();
            }
        }
    }

    /**
     * An inner class, so its callbacks reach this instance's userHasAcceptedGDPR and
     * errorShowingAgreement.
     */
    public final class GDPRResultReceiver extends ResultReceiver {

        public GDPRResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onReceiveResult(int resultCode, Bundle resultData) {
            // Any code other than RESULT_OK, including a cancel, is reported as a showing error. A
            // missing bundle counts as advertising not accepted.
            if (resultCode == Activity.RESULT_OK) {
                boolean advertising = resultData != null && resultData.getBoolean("ADVERTISING_ACCEPT_RESULT", false);
                userHasAcceptedGDPR(advertising);
            } else {
                errorShowingAgreement();
            }
        }
    }

    /**
     * A stored value of -1, meaning none, marks the first start before the new version overwrites
     * it.
     */
    public final void saveAgreedVersion(Context context, int version) {
        SharedPreferences settings = context.getSharedPreferences("mrgsgdpr", 0);
        SharedPreferences.Editor editor = new PreferencesUtils.EditorWrapper(settings);

        if (settings.getInt("version", -1) == -1) {
            setFirstStart(true);
        }
        editor.putInt("version", version);
        editor.apply();
    }

    /**
     * Compares the server version stored under "ServerVersion" with the agreed version.
     * serverVersion starts empty, so the preference is always read, and the built-in default
     * applies when nothing is stored. For example, a user who never accepted has an agreed version
     * of -1, which is below the default, so the result is true. Once a version at least as large
     * as the stored server value is saved, the result is false.
     */
    public final boolean isAgreementOutdated(Context context) {
        Optional serverVersion = Optional.EMPTY;
        int currentVersion = getAgreedVersion(context);
        if (!serverVersion.isPresent()) {
            int version = context.getSharedPreferences("mrgsgdpr", 0).getInt("ServerVersion", 1591736400);
            MRGSLog.vp("GDPRVersionHandler loadAgreementVersion: " + version);
            serverVersion = Optional.of(version);
        }

        return ((Integer) serverVersion.get()).intValue() > currentVersion;
    }

    @Override
    public int getAgreedVersion(Context context) {
        // Returns -1 both when no agreement was recorded and when context is null.
        return context != null ? context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE).getInt("version", -1) : -1;
    }

    @Override
    public int getAgreementTime(Context context) {
        Optional serverTime = Optional.EMPTY;
        if (!serverTime.isPresent()) {
            int time = context.getSharedPreferences("mrgsgdpr", 0).getInt("ServerTime", 0);
            MRGSLog.vp("GDPRVersionHandler loadAgreementTime: " + time);
            serverTime = Optional.of(time);
        }
        return (Integer) serverTime.get();
    }

    @Override
    public int getCurrentCCPAUserPreference(Activity activity) {
        return MRGSCCPA.getInstance(activity).getCCPAUserPreference();
    }

    @Override
    public boolean shouldShowCCPAButton(Activity activity) {
        MRGSCCPA ccpa = MRGSCCPA.getInstance(activity);
        return ccpa.getCCPAUserPreference() == 1 || ccpa.isUnderCCPA();
    }

    @Override
    public void setUserChangedCCPAPreferences(Activity activity, int value) {
        MRGSCCPA.getInstance(activity).setCCPAUserPreference(value);
    }

    @Override
    public void enableAutomaticCOPPAFlow(String checkFile, String restrictFile) {
        coppaEnabled = true;
        MRGSCOPPA.getInstance().setUp(checkFile, restrictFile);
    }

    /**
     * Resends every stored event. Events whose "action" parameter is "mrgsgdpr" go through the
     * agreement path. All others, including events with no action (which defaults to ""), go
     * through the generic path.
     */
    public final void flushStatistics() {
        Iterator iterator = ((ArrayList) statistics.eventStorage.getEvents()).iterator();
        while (iterator.hasNext()) {
            StatisticsEvent eventData = (StatisticsEvent) iterator.next();
            if ("mrgsgdpr".equals((String) eventData.params.get("action", ""))) {
                statistics.sendAgreementEvent(eventData);
            } else {
                statistics.sendEvent(eventData);
            }
        }
    }

    @Override
    public List<String> getSupportedLocalizations(Context context) {
        return loadLanguageCodes(context);
    }

    /**
     * Reads and parses the mrgsgdpr_langs.json asset. Any exception is logged and yields an empty
     * Optional.
     */
    public static Optional<MRGSList> loadLanguages(Context context) {
        try {
            AssetManager assets = context.getAssets();
            InputStream stream = assets.open("mrgsgdpr_langs.json");
            String json = StreamUtils.readString(stream);
            if (!androidx.appcompat.b_2.d0(json)) {
                return Optional.ofNullable(MRGSJson.listWithString(json));
            }
        } catch (Exception e) {
            MRGSLog.error("Can not open gdpr file", e);
        }
        return (Optional<MRGSList>) Optional.EMPTY;
    }

    /**
     * Returns a list that is never null and keeps the file's order, and is empty when the asset
     * cannot be read. Each element must be an MRGSMap, because the cast is not guarded here.
     */
    public static ArrayList loadLanguageCodes(Context context) {
        ArrayList codes = new ArrayList();
        Optional<MRGSList> data = loadLanguages(context);
        if (data.isPresent()) {
            Iterator iterator = data.get().iterator();
            while (iterator.hasNext()) {
                String language = (String) ((MRGSMap) iterator.next()).get("language", "");
                if (!androidx.appcompat.b_2.d0(language)) {
                    codes.add(language);
                }
            }
        }
        return codes;
    }

    @Override
    public void openLinkInWebView(Context context, String title, String url) {
        int flags = MRGSWebViewActivity.DEFAULT_FLAGS;
        Intent intent = new Intent(context, MRGSWebViewActivity.class);
        intent.addFlags(flags);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
