/*
 * Runs the sender thread. It restores the saved buffer, waits up to five one-second naps for the
 * advertising id, then loops forever: a merge-and-send pass under the lock, then a wait of up to
 * five seconds that wakeSender or sendNow can cut short.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSDevice;

import java.util.concurrent.TimeUnit;

public final class SendLoop implements Runnable {
    @Override
    public final void run() {
        MRGSTransferManager.openSendingBuffer();
        for (int i = 0; i < 5 && !MRGSDevice.getInstance().isAdvertisingIdSet(); i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
        }
        while (true) {
            MRGSTransferManager.lock.lock();
            try {
                MRGSTransferManager.tryToMergeMetrics();
                MRGSTransferManager.tryToSendData();
                MRGSTransferManager.sendNowCondition.await(5L, TimeUnit.SECONDS);
            } catch (InterruptedException _ex) {
                // An interrupted wait triggers an immediate send pass.
                MRGSTransferManager.sendData();
            } finally {
                MRGSTransferManager.lock.unlock();
            }
        }
    }
}
