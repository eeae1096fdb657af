/*
 * Handles a request that failed in requestRestClient: takes it out of runningRequests so the send
 * loop can advance, requeues it if persistent, and reports the failure to the delegate.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.utils.TransferUtils;

import java.net.HttpURLConnection;

public final class FailureReporter implements TransferManager.FailureCallback {
    @Override
    public void handleFailure(HttpRequest request, int responseCode, MRGSTransferManager.MRGSTransferException error) {
        MRGSLog.vp("exception = " + error.getLocalizedMessage());
        TransferManager.runningRequests.remove(request);
        // Requeued at the end of the buffer for a later pass unless the server answered 400 or
        // 404; an IOException (code -1) is requeued too.
        if (request.persistent()
                && responseCode != HttpURLConnection.HTTP_BAD_REQUEST
                && responseCode != HttpURLConnection.HTTP_NOT_FOUND) {
            synchronized (TransferManager._sendingBuffer) {
                TransferManager._sendingBuffer.add(request);
            }
        }
        final MRGSMap params = TransferUtils.toMRGSMap(request);
        TransferManager._delegate.onUploadFailed(params, error.getMessage(), (MRGSMap)params.get("params"));
    }
}
