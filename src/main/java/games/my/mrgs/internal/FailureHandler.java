/*
 * Handles a failed send of one buffer entry. It takes the entry off the running queue, reports the
 * failure to the listener, and then, unless the entry's SENDING_PARAMS set DONT_RESEND, puts it
 * back into the sending buffer for a retry: at the head when SEND_NOW is set, otherwise at the
 * tail.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;

public final class FailureHandler implements MRGSTransferManager.RequestCallback {
    public final void onRequestFailed(MRGSMap request, MRGSTransferManager.MRGSTransferException exception) {
        MRGSTransferManager.runningRequests.remove(request);
        MRGSTransferManager._delegate.onUploadFailed(request, exception.getMessage(), (MRGSMap) request.get("params"));
        MRGSLog.d("exception = " + exception.getLocalizedMessage());

        synchronized (MRGSTransferManager._sendingBuffer) {
            MRGSMap op = (MRGSMap) request.get("params");
            boolean isRequestNow = false;
            boolean dontResend = false;
            if (op != null) {
                MRGSMap sp = (MRGSMap) op.get("SENDING_PARAMS");
                if (sp != null) {
                    Object IS_RN = sp.get("SEND_NOW");
                    Object DR = sp.get("DONT_RESEND");
                    isRequestNow = IS_RN != null && (Boolean)IS_RN;
                    dontResend = DR != null && ((Boolean) DR);
                }
            }
            if (!dontResend) {
                if (op != null) {
                    MRGSMap post = (MRGSMap) op.get("POST");
                    if (post != null) {
                        // Example: a request with id A that failed with message M is resent with
                        // previousRequestIdentifier A, previousRequestFailReason M and a freshly
                        // generated requestUniqueId; a missing id becomes an empty string.
                        post.addObject("previousRequestIdentifier", (String)post.get("requestUniqueId", ""));
                        post.addObject("previousRequestFailReason", exception.getMessage());
                        post.addObject("requestUniqueId", MRGSTransferManager.generateUniqueRequestIdentifier());
                    }
                }

                if (isRequestNow) {
                    MRGSTransferManager._sendingBuffer.add(0, request);
                } else {
                    MRGSTransferManager._sendingBuffer.add(request);
                }
            }
        }
    }
}
