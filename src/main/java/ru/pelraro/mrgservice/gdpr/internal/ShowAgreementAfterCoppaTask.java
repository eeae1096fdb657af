/*
 * Starts showing the agreement. When COPPA is enabled, the COPPA flow runs first and continues
 * through CoppaShowResultCallback to showAgreementIfNeeded; otherwise the task calls
 * showAgreementIfNeeded directly.
 */
package ru.pelraro.mrgservice.gdpr.internal;

import android.app.Activity;

import ru.pelraro.mrgservice.coppa.MRGSCOPPA;

public final class ShowAgreementAfterCoppaTask implements Runnable {
    public final MRGSGDPRImpl gdprImpl;
    public final Activity activity;
    public final String appId;
    public final String file;

    public ShowAgreementAfterCoppaTask(MRGSGDPRImpl gdprImpl, Activity activity, String appId, String file) {
        this.gdprImpl = gdprImpl;
        this.activity = activity;
        this.appId = appId;
        this.file = file;
    }

    @Override
    public final void run() {
        // coppaEnabled is read when the task runs, not when it is created.
        if (this.gdprImpl.coppaEnabled) {
            MRGSCOPPA.getInstance().showCoppaFlowIfNeed(this.activity, new CoppaShowResultCallback(this));
        } else {
            MRGSGDPRImpl.showAgreementIfNeeded(this.gdprImpl, this.activity, this.appId, this.file);
        }
    }
}
