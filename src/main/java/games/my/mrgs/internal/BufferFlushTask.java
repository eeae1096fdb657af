/*
 * Runnable that persists a snapshot of TransferManager's outgoing requests through bufferStore. It
 * holds the pendingBuffer monitor while copying, so code that locks that buffer cannot change it
 * mid-copy. Any error is logged and not rethrown.
 */
package games.my.mrgs.internal;

import android.util.Log;

import games.my.mrgs.internal.api.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public final class BufferFlushTask implements Runnable {

    @Override
    public final void run() {
        try {
            // Persist a snapshot of queued and pending requests
            synchronized (TransferManager.pendingBuffer) {
                final int oldSize = TransferManager.pendingBuffer.size();
                final int copySize = oldSize + TransferManager.sendingQueue.size();
                final List<ApiRequest> copy = new ArrayList<>(copySize);

                // Queued requests are written before pending ones; TransferLoop restores them in
                // this order at the front of the pending buffer.
                copy.addAll(TransferManager.sendingQueue);
                copy.addAll(TransferManager.pendingBuffer);

                TransferManager.bufferStore.saveRequests(copy);
            }
        } catch (Throwable exception) {
            Log.e("MRGService", exception.getMessage(), exception);
        }
    }
}
