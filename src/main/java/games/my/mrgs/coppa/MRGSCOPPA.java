/*
 * Public face of the COPPA flow. getInstance lazily creates the single CoppaImpl, and callers set
 * it up with an app id and secret. They may also adjust the parameters and a listener before
 * calling showCoppaFlowIfNeed. Results arrive through the long-lived listener, a per-call
 * callback, or both.
 */
package games.my.mrgs.coppa;

import android.app.Activity;

import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.internal.CoppaImpl;

/**
 * Entry point of the COPPA flow.
 */
public abstract class MRGSCOPPA {

    public static volatile CoppaImpl instance;
    /**
     * The field is read once into a local. The lock is taken, and the field re-read, only when it
     * was null, so two first callers racing here end up sharing one instance.
     */
    public static MRGSCOPPA getInstance() {
        CoppaImpl localInstance = instance;
        if (localInstance == null) {
            synchronized (MRGSCOPPA.class) {
                localInstance = instance;
                if (localInstance == null)
                    instance = (localInstance = new CoppaImpl());
            }
        }
        return localInstance;
    }

    /**
     * Returns parameters which used to pass configuration for COPPA flow.
     */
    public abstract MRGSCOPPAParameters getParameters();

    /**
     * Sets the listener that receives the results of showCoppaFlowIfNeed.
     */
    public abstract void setOnShowResultListener(OnShowResultListener listener);

    /**
     * Sets the app id and app secret used by this COPPA implementation.
     */
    public abstract void setUp(String appId, String secret);

    /**
     * Shows the COPPA flow if it is needed.
     *
     * @param activity host of the dialog.
     */
    public abstract void showCoppaFlowIfNeed(Activity activity);

    /**
     * Works like the one-argument form, but callback is notified as well, after any listener set
     * with setOnShowResultListener.
     */
    public abstract void showCoppaFlowIfNeed(Activity activity, OnShowResultCallback callback);

    public interface OnShowResultCallback {
        void onShowResult(MRGSCOPPAShowResult result, MRGSError error);
    }

    public interface OnShowResultListener {

        /**
         * @param result return in case success.
         */
        void onShowFinished(MRGSCOPPAShowResult result);

        /**
         * @param error return MRGSError in case of failure. Callback will not invoke on success.
         */
        void onShowFailed(MRGSError error);
    }
}
