/*
 * Re-applies immersive mode to the showcase activity's window. ShowcaseActivity posts it with a
 * 250 ms delay on creation and on every window focus change.
 */
package games.my.mrgs.showcase.internal.ui.showcase;

import games.my.mrgs.showcase.internal.utils.WindowImmersiveUtils;

public final class ImmersiveModeRunnable implements Runnable {

    public final ShowcaseActivity activity;

    public ImmersiveModeRunnable(ShowcaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        WindowImmersiveUtils.enableImmersiveMode(activity.getWindow());
    }
}
