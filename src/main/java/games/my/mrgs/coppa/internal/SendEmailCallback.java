/*
 * Adapts the raw API callback to an OnResponseCallback for the send-email request. A successful
 * payload, which must be a JSONObject, is parsed into MRGSSendEmailResult, and any failure becomes
 * an MRGSError with the network code; both are delivered on the UI thread.
 */
package games.my.mrgs.coppa.internal;

import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.MRGSCOPPAException;
import games.my.mrgs.coppa.internal.api.Callback;
import games.my.mrgs.coppa.internal.data.MRGSSendEmailResult;
import games.my.mrgs.utils.MRGSThreadUtil;

import org.json.JSONObject;

public final class SendEmailCallback implements Callback {

    public final OnResponseCallback callback;

    public SendEmailCallback(OnResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object data) {
        // The cast comes before the null check, so the payload must be a JSONObject even when no
        // callback was given.
        final JSONObject json = (JSONObject) data;
        if (callback != null) {
            // Parsing happens on the calling thread; only the delivery moves to the UI thread.
            final MRGSSendEmailResult res = MRGSSendEmailResult.from(json);
            MRGSThreadUtil.runOnUiThread(() -> callback.onResult(res));
        }
    }

    @Override
    public void onFailure(Exception e) {
        if (callback != null) {
            // Every failure gets the network code, whatever its cause, and keeps the exception's
            // message.
            final MRGSError error = new MRGSError(MRGSCOPPAException.ERROR_CODE_NETWORK, e.getMessage());
            MRGSThreadUtil.runOnUiThread(() -> callback.onError(error));
        }
    }

}
