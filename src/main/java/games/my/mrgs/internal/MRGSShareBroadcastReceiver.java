package games.my.mrgs.internal;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSShareResult;
import games.my.mrgs.utils.optional.BiConsumer;

public class MRGSShareBroadcastReceiver extends BroadcastReceiver {
    public static final int DEFAULT_RESULT_CODE = 0;

    /**
     * Listener of the running share dialog; MRGSApplicationImpl.share sets it.
     */
    public static volatile BiConsumer<MRGSShareResult, MRGSError> shareResultListener;

    /**
     * Called by the share chooser when the user picked a target: reports it as shared, with the
     * chosen package; without a listener it only logs.
     */
    public final void onReceive(Context context, Intent intent) {
        BiConsumer<MRGSShareResult, MRGSError> listener = shareResultListener;
        if (listener == null) {
            MRGSLog.d("MRGSShareBroadcastReceiver, shareResultListener is null.");
            return;
        }
        ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        listener.accept(new ShareResultImpl(MRGSShareResult.Status.SHARED,
                chosen != null ? chosen.getPackageName() : null), null);
    }
}
