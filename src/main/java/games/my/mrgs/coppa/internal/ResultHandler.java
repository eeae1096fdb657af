/*
 * Delivers the outcome of the COPPA screen to a list of show-result listeners through an Android
 * ResultReceiver. The static sendResult and sendError methods pack either a Reason ordinal or a
 * parcelable MRGSError into a Bundle and send it to whatever receiver they are given; when that
 * receiver is a ResultHandler, onReceiveResult unpacks the Bundle and fans it out to every
 * listener. Because the base Handler uses the main looper, listeners are called on the UI thread
 * whatever thread sent the result.
 */
package games.my.mrgs.coppa.internal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.MRGSCOPPAShowResult;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ResultHandler extends ResultReceiver {
    private static final String KEY_RESULT = "result";
    private static final String KEY_ERROR = "error";

    @NonNull
    private final List<MRGSCOPPA.OnShowResultListener> listeners;

    public ResultHandler(@NonNull List<MRGSCOPPA.OnShowResultListener> listeners) {
        super(new Handler(Looper.getMainLooper()));
        // The list is stored as passed, so listeners the caller adds or removes later are seen at
        // dispatch time.
        this.listeners = listeners;
    }

    public static void sendResult(@Nullable ResultReceiver receiver, @NonNull MRGSCOPPAShowResult.Reason reason) {
        if (receiver == null) {
            return;
        }

        Bundle data = new Bundle();
        // The enum travels as its ordinal, so sender and receiver must share the same Reason
        // declaration order; the third constant is sent as 2.
        data.putInt(KEY_RESULT, reason.ordinal());

        // The result code only marks success; onReceiveResult ignores it and decides by the keys
        // in the Bundle.
        receiver.send(Activity.RESULT_OK, data);
    }

    public static void sendError(@Nullable ResultReceiver receiver, @NonNull MRGSError error) {
        if (receiver == null) {
            return;
        }

        Bundle data = new Bundle();
        data.putParcelable(KEY_ERROR, error);

        receiver.send(Activity.RESULT_CANCELED, data);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultData == null) {
            Log.e("COPPA", "onReceiveResult data is null");
            return;
        }

        // An error Bundle wins over any result value, so an error is never reported as a finished
        // show.
        if (resultData.containsKey(KEY_ERROR)) {
            MRGSError error = resultData.getParcelable(KEY_ERROR);
            notifyError(error);
            return;
        }

        // A Bundle without the result key decodes to UNKNOWN.
        int resultOrdinal = resultData.getInt(KEY_RESULT, MRGSCOPPAShowResult.Reason.UNKNOWN.ordinal());
        MRGSCOPPAShowResult.Reason result = MRGSCOPPAShowResult.Reason.values()[resultOrdinal];

        notifyResult(result);
    }

    private void notifyError(@NonNull MRGSError error) {
        Log.d("MRGSCOPPA", "NotifyError " + error);
        for (MRGSCOPPA.OnShowResultListener listener : listeners) {
            listener.onShowFailed(error);
        }
    }
    private void notifyResult(@NonNull MRGSCOPPAShowResult.Reason result) {
        Log.d("MRGSCOPPA", "NotifyResult " + result.description);
        for (MRGSCOPPA.OnShowResultListener listener : listeners) {
            // Each listener gets its own COPPAShowResult instance.
            listener.onShowFinished(new CoppaShowResultImpl(result));
        }
    }
}
