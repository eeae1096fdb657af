package games.my.mrgs.gdpr;

import android.app.Activity;
import android.content.Context;

import games.my.mrgs.gdpr.internal.MRGSGDPRImpl;

import java.util.List;

/**
 * This class provide access to the GDPR module.<br/>
 * For start using the module, please follow the steps below:<br/>
 * 1. Add asset file with agreement texts to your app. For example, you can name you file "mrgsgdpr.html".<br/>
 * 2. Add asset file "mrgsgdpr_langs.json" with JSON, that contains the supported languages list.<br/>
 * 3. Call the function {@link MRGSGDPR#showDefaultAgreementAtActivity}, passing the activity and the app id.<br/>
 */
public abstract class MRGSGDPR {

    /**
     * Callback for the asynchronous checks; handled is true when the user should be shown the
     * agreement.
     */
    public interface MRGSGDPRAsyncStatus {
        void onAsyncStatus(boolean handled);
    }

    /**
     * Object that handle GDPR flow messages.<br/>
     */
    public interface MRGSGDPRDelegate {
        /**
         * Called after the agreement is accepted or was already up to date; the flag is the
         * combined advertising consent.
         */
        void userHasAcceptedGDPR(boolean hasAdvertisingAgreement);
        void errorShowingAgreement();
    }

    /**
     * Read without a lock in getInstance; volatile makes a fully built instance visible to other
     * threads.
     */
    public static volatile MRGSGDPRImpl instance;

    /**
     * Returns a MRGSGDPR instance.<br/>
     * This is a singleton class, so always will be returned one instance.<br/>
     */
    public static MRGSGDPR getInstance() {
        // Double-checked locking: the local copy keeps the field to one volatile read on the fast
        // path, and the second check inside the lock stops two threads both creating an instance.
        MRGSGDPRImpl localInstance = instance;
        if (localInstance == null) {
            synchronized (MRGSGDPR.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MRGSGDPRImpl();
                }
            }
        }
        return localInstance;
    }

    /**
     * Check if user gets under GDPR Policy.<br/>
     * If user's country is in GDPR area, then user should accept it.<br/>
     * Function calls your handler when the data will be ready.<br/>
     * @param activity activity.
     * @param appId app id.
     * @param status handler that will be called after check. If GDPR applied, then YES will be passed to delegate, otherwise False.
     */
    public abstract void checkIfUserGetsUnderGDPR(Activity activity, String appId, MRGSGDPRAsyncStatus status);
    /**
     * Enables automatic COPPA flow.<br/>
     * If user go under COPPA it shows relevant COPPA flow and then shows GDPR screen.<br/>
     * By default flow is not enabled.<br/>
     * @param tag COPPA tag.
     * @param callbackURL COPPA callback url.
     */
    public abstract void enableAutomaticCOPPAFlow(String tag, String callbackURL);
    /**
     * Returns the version number of user agreed to.<br/>
     * @param ctx context.
     */
    public abstract int getAgreedVersion(Context ctx);
    /**
     * Returns list of language codes, that have GDPR translations in document.<br/>
     * When needed, GDPR alert view will be opened on this code.<br/>
     *
     * @param ctx context.
     */
    public abstract List<String> getSupportedLocalizations(Context ctx);
    /**
     * Returns the stored agreement time, or 0 when none has been saved.
     */
    public abstract int getAgreementTime(Context ctx);
    /**
     * Shows standard alert dialog with disclaimer.
     *
     * @param activity activity to show the dialog at.
     * @param appId app id.
     */
    public abstract void showDefaultAgreementAtActivity(Activity activity, String appId);
    /**
     * Shows alert dialog with disclaimer.
     *
     * @param activity activity to show the dialog at.
     * @param appId app id.
     * @param fileName name of file with html text in assets folder. For example: mrgsgdpr.html
     */
    public abstract void showAgreementAtActivity(Activity activity, String appId, String fileName);
    /**
     * Checks if the agreement should be shown.<br/>
     * If user's country is in GDPR area, then user should accept it.<br/>
     *
     * @param activity activity.
     * @param appId app id.
     * @param checkGDPRVersion set to YES if you want to check for update version, so user will see only new documents.
     * @param status Status handler
     */
    public abstract void shouldShowGDPR(Activity activity, String appId, boolean checkGDPRVersion, MRGSGDPRAsyncStatus status);
    /**
     * Use to manually setup or update user authorization data.<br/>
     * Call this function if you have your own advertising agreement page.<br/>
     * @param ctx context.
     * @param advertising set to true if user has accepted advertising.
     * @param accept set to true if user has accepted agreement.
     * @param appId app Id.<br/>
     */
    public abstract void setUserHasAcceptedAgreement(Context ctx, boolean advertising, boolean accept, String appId);
    /**
     * Only one delegate is kept; setting a new one replaces the previous one.
     */
    public abstract void setDelegate(MRGSGDPRDelegate delegate);
    public abstract void setLocalizationLanguage(String code);
    /**
     * Each component is used as a 0 to 255 color channel.
     */
    public abstract void setBackgroundColor(int red, int green, int blue);
    /**
     * When true, the agreement is shown only to users whose country is in the EU list.
     */
    public abstract void onlyEU(boolean onlyEU);
    public abstract void setUseWebViewForExternalLinks(boolean useWebView);
    public abstract void openLinkInWebView(final Context activity, final String title, final String url);
    public abstract int getCurrentCCPAUserPreference(Activity a);
    public abstract void setUserChangedCCPAPreferences(Activity activity, int preference);
    public abstract boolean shouldShowCCPAButton(Activity activity);
    public abstract void withAdvertising(boolean value);
    /**
     * Resets module - clears all the data.<br/>
     * Use only if you want to reset module for testing purposes.<br/>
     * Also clears CCPA and COPPA preferences.<br/>
     */
    public abstract void resetModule(Context context);
}
