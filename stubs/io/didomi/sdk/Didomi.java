/*
 * Stand-in for the Didomi consent SDK (not served here): only the members the code calls. It
 * keeps the parameters it was initialised with and is ready once initialised (readiness is
 * answered on the main thread); setupUI shows the consent notice to an activity while the user has
 * not chosen yet.
 */
package io.didomi.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

public class Didomi {
    private static Didomi instance;

    public DidomiInitializeParameters parameters;
    /** The activities the consent notice was shown on. */
    public int noticeShown;
    /** Whether the user has made a choice (then no notice is shown). */
    public boolean userChoiceMade;
    private boolean ready;

    public static synchronized Didomi getInstance() {
        if (instance == null)
            instance = new Didomi();
        return instance;
    }

    /** Forgets the SDK, as a new process would. */
    public static synchronized void reset() {
        instance = null;
    }

    public void initialize(Application application, DidomiInitializeParameters parameters) {
        this.parameters = parameters;
        new Handler(Looper.getMainLooper()).post(() -> ready = true);
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows the notice once the SDK is ready, if the user has not chosen yet. */
    public void setupUI(FragmentActivity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ready && !userChoiceMade)
                noticeShown++;
        });
    }
}
