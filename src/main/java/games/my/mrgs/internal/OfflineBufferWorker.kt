/*
 * Runs as a long-lived worker for MRGSTransferManager. It first reads sendBuf.buf, decrypts and
 * deserializes the saved list, and puts it at the front of pendingList. It then waits briefly for
 * the advertising id. After that it loops without end under transferLock: it sends the buffer at
 * most once per 300 seconds, pushes pending requests, and waits on transferCondition for up to
 * five seconds.
 */
package games.my.mrgs.internal

import android.util.Log

import games.my.mrgs.EncryptionUtils
import games.my.mrgs.MRGSDevice

import java.io.ByteArrayInputStream
import java.io.File
import java.io.ObjectInputStream
import java.util.concurrent.TimeUnit

/**
 * Restores the saved send buffer from disk, then periodically flushes queued requests
 */
class OfflineBufferWorker : Runnable {

    override fun run() {
        val bufPath = kotlin.jvm.internal.i.m() + "sendBuf.buf"
        val sendedFile = File(bufPath)
        val sendBufData = kotlin.jvm.internal.i.o(sendedFile)
        if (sendBufData != null) {
            var queue: List<Any?>?
            val decrypted = EncryptionUtils.decryptOrNull(sendBufData,
                    com.facebook.internal.security.b.o(com.facebook.internal.security.b.P).toByteArray(), true)
            // If decryption or deserialization fails, nothing is restored and the worker
            // continues.
            if (decrypted != null) {
                try {
                    queue = ObjectInputStream(ByteArrayInputStream(decrypted)).readObject() as List<Any?>
                } catch (e: Exception) {
                    Log.e("MRGService", e.message, e)
                    queue = null
                }
                if (queue != null) {
                    synchronized(MRGSTransferManager.pendingList) {
                        // Inserting at index 0 puts restored requests ahead of any queued since
                        // startup.
                        MRGSTransferManager.pendingList.addAll(0, queue!!)
                    }
                }
            }
        }
        var i = 0
        // Waits at most five times for one second each for the advertising id, then goes on
        // without it.
        while (i < 5 && !MRGSDevice.getInstance().isAdvertisingIdSet) {
            try {
                Thread.sleep(1000)
            } catch (ignored: InterruptedException) {
            }

            i++
        }
        while (true) {
            MRGSTransferManager.transferLock.lock()
            try {
                // Example: with the last check at 1000, nothing is sent at 1299 and the buffer is
                // sent at 1300.
                if (EncryptionUtils.unixTimestamp() - MRGSTransferManager.lastCheckTime >= 300) {
                    MRGSTransferManager.lastCheckTime = EncryptionUtils.unixTimestamp()
                    val buf = MRGSTransferManager.takeBuffer()
                    if (buf.size > 0) {
                        MRGSTransferManager.send(buf)
                    }
                }
                synchronized(MRGSTransferManager.sendLock) {
                    // makes sure the test mode manager exists
                    TestModeManager.getInstance()
                }
                MRGSTransferManager.sendPending()
                // await releases transferLock while waiting and returns after five seconds or on a
                // signal.
                MRGSTransferManager.transferCondition.await(5, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                // An interrupt is passed to onInterrupted, and the loop continues.
                MRGSTransferManager.onInterrupted()
            } finally {
                MRGSTransferManager.transferLock.unlock()
            }
        }
    }
}
