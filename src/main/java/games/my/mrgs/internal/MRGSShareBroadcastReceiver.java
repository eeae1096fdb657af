package games.my.mrgs.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import games.my.mrgs.MRGSLog;

public class MRGSShareBroadcastReceiver extends BroadcastReceiver {
    public static final int DEFAULT_RESULT_CODE = 0;

    /**
     * Only logs; the intent and context are never read.
     */
    public final void onReceive(Context context, Intent intent) {
        MRGSLog.d("MRGSShareBroadcastReceiver, shareResultListener is null.");
    }
}
