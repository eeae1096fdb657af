/*
 * Wakes SendLoopV2's wait early; does nothing if run has not yet created the lock and condition.
 */
package games.my.mrgs.internal;

public final class SendWaker implements Runnable {
    @Override
    public void run() {
        if (TransferManager.lock != null && TransferManager.sendNowCondition != null) {
            TransferManager.lock.lock();
            TransferManager.sendNowCondition.signal();
            TransferManager.lock.unlock();
        }
    }
}
