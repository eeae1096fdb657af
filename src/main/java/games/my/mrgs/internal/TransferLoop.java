/*
 * Background transfer loop. It first restores persisted requests to the front of the pending
 * buffer. It then repeats without a break: holding transferLock, it lets metrics and the tracker
 * send if due, flushes the buffer when the time check allows, and waits up to five seconds on
 * transferCondition. A signal on that condition wakes it early.
 */
package games.my.mrgs.internal;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import games.my.mrgs.EncryptionUtils;

public final class TransferLoop implements Runnable {
    @Override
    public final void run() {
        // Restore persisted requests into the pending buffer
        synchronized (TransferManager.pendingBuffer) {
            // Inserting at index 0 puts restored requests ahead of any queued since startup.
            TransferManager.pendingBuffer.addAll(0, TransferManager.bufferStore.loadRequests());
        }

        while (true) {
            TransferManager.transferLock.lock();
            try {
                TransferManager.metricsCollector.sendIfNeeded();
                TransferManager.trackerClient.flushIfNeeded(null);

                // A flush happens when transfer is inactive, or when it is active and the last
                // check was under 15 seconds ago. For example, an active transfer last checked 20
                // seconds ago skips the flush.
                if (!TransferManager.transferActive || (TransferManager.transferActive && (EncryptionUtils.unixTimestamp() - TransferManager.lastCheckTime) < 15)) {
                    TransferManager.flushBuffer();
                }

                TransferManager.transferCondition.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                // Interruption triggers a flush and the loop continues; it does not stop.
                TransferManager.flushBuffer();
            } finally {
                TransferManager.transferLock.unlock();
            }
        }
    }
}
