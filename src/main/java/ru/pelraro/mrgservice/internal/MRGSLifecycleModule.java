/*
 * Supplies empty default lifecycle callbacks; subclasses override onReset, onActivityResumed or
 * onActivityPaused, while onStop is final and empty.
 */
package ru.pelraro.mrgservice.internal;

import android.app.Activity;

public abstract class MRGSLifecycleModule implements MRGSModule, MRGSActivityLifecycle {
    @Override
    public void onReset() {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public final void onStop() {

    }
}
