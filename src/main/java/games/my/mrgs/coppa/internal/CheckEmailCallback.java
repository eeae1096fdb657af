/*
 * Adapts the raw API callback for the email-check request. A successful payload, which must be a
 * JSONArray, is turned into MRGSCheckEmailResult, while failures become an MRGSError with the
 * network code; both are posted to the UI thread.
 */
package games.my.mrgs.coppa.internal;

import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.MRGSCOPPAException;
import games.my.mrgs.coppa.internal.api.Callback;
import games.my.mrgs.coppa.internal.data.MRGSCheckEmailResult;
import games.my.mrgs.utils.MRGSThreadUtil;

import org.json.JSONArray;

public final class CheckEmailCallback implements Callback {

    public final OnResponseCallback callback;

    public CheckEmailCallback(OnResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object data) {
        // The payload must be a JSONArray, since the cast runs before the callback is checked for
        // null.
        final JSONArray json = (JSONArray) data;
        if (callback != null) {
            // The result is built on the worker thread and only handed over on the UI thread.
            final MRGSCheckEmailResult res = MRGSCheckEmailResult.from(json);
            MRGSThreadUtil.runOnUiThread(() -> callback.onResult(res));
        }
    }

    @Override
    public void onFailure(Exception e) {
        if (callback != null) {
            // The cause of the failure is not distinguished: the network code is always used, with
            // the exception's message.
            final MRGSError error = new MRGSError(MRGSCOPPAException.ERROR_CODE_NETWORK, e.getMessage());
            MRGSThreadUtil.runOnUiThread(() -> callback.onError(error));
        }
    }


}
