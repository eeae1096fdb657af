/*
 * Carries COPPA show outcomes through a ResultReceiver to a shared list of listeners on the main
 * thread. A sender calls sendError to pack an error parcelable into a bundle, or sendResult to
 * pack the ordinal of a Reason. onReceiveResult unpacks the bundle and passes it to every listener
 * in the list. The two sides must agree on the "error" and "result" keys and on ordinal encoding.
 */
package ru.pelraro.mrgservice.coppa.internal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.coppa.MRGSCOPPA;
import ru.pelraro.mrgservice.coppa.MRGSCOPPAShowResult;

public class ResultHandler extends ResultReceiver {
    public final List<MRGSCOPPA.OnShowResultListener> listeners;

    /**
     * The list is stored as given, not copied, so listeners added to it later are notified too.
     * The main looper makes every callback run on the UI thread.
     */
    public ResultHandler(ArrayList listeners) {
        super(new Handler(Looper.getMainLooper()));
        this.listeners = listeners;
    }

    @Override
    public final void onReceiveResult(int resultCode, Bundle data) {
        // With no bundle, no listener is notified at all.
        if (data == null) {
            Log.e("COPPA", "onReceiveResult data is null");
            return;
        }

        // ---- Обработка ошибок ----
        if (data.containsKey("error")) {
            // An "error" key takes priority over any result and the result code is ignored. Every
            // listener receives the same error object.
            MRGSError error = data.getParcelable("error");
            Log.d("MRGSCOPPA", "NotifyError " + error);
            for (MRGSCOPPA.OnShowResultListener listener : listeners) {
                listener.onShowFailed(error);
            }
            return;
        }

        // ---- Обработчик результата ----
        int resultCodeStr = data.getInt("result", MRGSCOPPAShowResult.Reason.UNKNOWN.ordinal());
        // The int is an ordinal index, so a missing key maps to UNKNOWN. For example,
        // NO_AGREEMENT_UPDATES is sent as 3 and read back as values()[3].
        MRGSCOPPAShowResult.Reason result = MRGSCOPPAShowResult.Reason.values()[resultCodeStr];

        Log.d("MRGSCOPPA", "NotifyResult " + result.description);
        for (MRGSCOPPA.OnShowResultListener listener : listeners) {
            listener.onShowFinished(new COPPAShowResult(result));
        }
    }

    //-------------------- Public helpers for sending results ---------------------//

    /**
     * Sends the error result to {@link ResultReceiver}.
     */
    public static void sendError(ResultReceiver resultReceiver, MRGSError error) {
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("error", error);
            resultReceiver.send(Activity.RESULT_CANCELED, bundle);
        }
    }

    /**
     * Sends the result to {@link ResultReceiver}.
     */
    public static void sendResult(ResultReceiver resultReceiver, MRGSCOPPAShowResult.Reason result) {
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("result", result.ordinal());
            resultReceiver.send(Activity.RESULT_OK, bundle);
        }
    }
}
