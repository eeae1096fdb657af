/*
 * Runs forever on the transfer thread: loads stored requests once, then each round flushes metrics
 * and tracker if needed, tries a send, and waits up to 5 seconds or until SendWaker signals.
 */
package games.my.mrgs.internal;

import java.util.concurrent.TimeUnit;

final class SendLoopV2 implements Runnable {
    @Override
    public void run() {
        TransferManager.openSendingBuffer();
        do {
            TransferManager.lock.lock();
            try {
                TransferManager.metricsCollector.flushIfNeed();
                TransferManager.trackerClient.flushIfNeed();

                TransferManager.tryToSendData();

                TransferManager.sendNowCondition.await(5L, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                // An interrupt calls sendData directly, which skips the pause-window check in
                // tryToSendData.
                TransferManager.sendData();
            } finally {
                TransferManager.lock.unlock();
            }
        } while (true);
    }
}
