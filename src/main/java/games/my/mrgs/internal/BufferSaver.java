/*
 * Writes a snapshot of in-flight and waiting requests to storage, in-flight first, so
 * openSendingBuffer can restore them in that order.
 */
package games.my.mrgs.internal;

import android.util.Log;

import games.my.mrgs.internal.api.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public final class BufferSaver implements Runnable {
    @Override
    public void run() {
        try {
            synchronized (TransferManager._sendingBuffer) {
                final int count = TransferManager._sendingBuffer.size() + TransferManager.runningRequests.size();
                final List<HttpRequest> requests = new ArrayList<>(count);

                requests.addAll(TransferManager.runningRequests);
                requests.addAll(TransferManager._sendingBuffer);

                TransferManager.storage.write(requests);
            }
        } catch (final Throwable ex) {
            Log.e("MRGService", ex.getMessage(), ex);
        }
    }
}
