/*
 * Passes the COPPA flow's outcome on to the GDPR flow. When no error is present it continues to
 * showAgreementIfNeeded with the activity, appId and file stored in the task, whatever the result
 * reason is. When an error is present it skips the agreement and, if an outer delegate is set,
 * reports errorShowingAgreement to it.
 */
package ru.pelraro.mrgservice.gdpr.internal;

import android.util.Log;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.coppa.MRGSCOPPA;
import ru.pelraro.mrgservice.coppa.MRGSCOPPAShowResult;

public final class CoppaShowResultCallback implements MRGSCOPPA.OnShowResultCallback {
    public final ShowAgreementAfterCoppaTask showAgreementTask;

    public CoppaShowResultCallback(ShowAgreementAfterCoppaTask showAgreementTask) {
        this.showAgreementTask = showAgreementTask;
    }

    @Override
    public final void onShowResult(MRGSCOPPAShowResult result, MRGSError error) {
        if (error == null) {
            Log.d("MRGSGDPR", "Received COPPA result - " + result);
            MRGSGDPRImpl.showAgreementIfNeeded(this.showAgreementTask.gdprImpl,
                    this.showAgreementTask.activity,
                    this.showAgreementTask.appId,
                    this.showAgreementTask.file);
        } else {
            Log.d("MRGSGDPR", "Received COPPA error - " + error);
            // Calls the outer delegate directly, bypassing MRGSGDPRImpl.errorShowingAgreement and
            // its error log.
            if (this.showAgreementTask.gdprImpl.delegate != null) {
                this.showAgreementTask.gdprImpl.delegate.errorShowingAgreement();
            }
        }
    }
}
