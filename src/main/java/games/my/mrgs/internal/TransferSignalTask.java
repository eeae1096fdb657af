/*
 * Wakes one thread waiting on MRGSTransferManager.lockCondition. It signals while holding
 * bufferLock, and does nothing until both the lock and the condition exist.
 */
package games.my.mrgs.internal;

public final class TransferSignalTask implements Runnable {

  @Override
  public final void run() {
    if (MRGSTransferManager.bufferLock != null
        && MRGSTransferManager.lockCondition != null) {
      MRGSTransferManager.bufferLock.lock();
      MRGSTransferManager.lockCondition.signal();
      MRGSTransferManager.bufferLock.unlock();
    }
  }
}
