/*
 * Gives integration modules empty defaults for each activity and app lifecycle callback, so
 * subclasses override only what they need. onStart and onStop are final no-ops that subclasses
 * cannot replace.
 */
package games.my.mrgs.internal;

import android.app.Activity;

public abstract class MRGSLifecycleModule implements IntegrationModule, ActivityLifecycleListener {

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused() {

    }

    @Override
    public void onAppStart(Activity activity) {

    }

    @Override
    public void onAppClosed() {

    }

    public void onForegroundChanged() {

    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onStop() {

    }
}
