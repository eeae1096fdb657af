/*
 * Records the choice in Unity Ads metadata under "privacy.consent": true for allow and false for
 * prevent. Each call builds a fresh MetaData for the stored activity, sets that one key and
 * commits it before logging success. An error at any of the three steps is caught and logged as a
 * failure.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.unity3d.ads.metadata.MetaData;

class UnityAdsPrivacy extends BasePrivacy {

    private final static String LIBRARY_CLASS = "com.unity3d.ads.metadata.MetaData";
    private final static String UNITY_PRIVACY_CONSENT = "privacy.consent";

    public UnityAdsPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            MetaData gdprMetaData = new MetaData(activity);
            gdprMetaData.set(UNITY_PRIVACY_CONSENT, true);
            gdprMetaData.commit();
            logSuccessCall(true);
        } catch (Throwable th) {
            logFailedCall(true, th);
        }
    }

    @Override
    public void preventShareData() {
        try {
            MetaData gdprMetaData = new MetaData(activity);
            gdprMetaData.set(UNITY_PRIVACY_CONSENT, false);
            gdprMetaData.commit();
            logSuccessCall(false);
        } catch (Throwable th) {
            logFailedCall(false, th);
        }
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }

}
