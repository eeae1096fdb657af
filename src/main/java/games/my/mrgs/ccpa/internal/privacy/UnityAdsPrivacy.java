/*
 * Reports the CCPA choice to Unity Ads by writing a privacy.consent metadata entry.
 */
package games.my.mrgs.ccpa.internal.privacy;

import android.app.Activity;

import com.unity3d.ads.metadata.MetaData;

class UnityAdsPrivacy extends PrivacyLibrary {

    private static final String UNITY_PRIVACY_CONSENT = "privacy.consent";
    private static final String LIBRARY_CLASS = "com.unity3d.ads.metadata.MetaData";

    public UnityAdsPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // A new MetaData object is built for each call; set only fills the object, and commit
            // hands the entry to the SDK, so dropping commit would leave the choice unapplied.
            MetaData privacy = new MetaData(activity);
            privacy.set(UNITY_PRIVACY_CONSENT, true);
            privacy.commit();
            logSuccessCall(true);
        } catch (Throwable throwable) {
            logFailedCall(true, throwable);
        }
    }

    @Override
    public void preventShareData() {
        try {
            MetaData privacy = new MetaData(activity);
            // Opting out stores false under the same key; true means consent to sharing.
            privacy.set(UNITY_PRIVACY_CONSENT, false);
            privacy.commit();
            logSuccessCall(false);
        } catch (Throwable throwable) {
            logFailedCall(false, throwable);
        }
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }
}
