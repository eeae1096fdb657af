/*
 * Reads an app instance id through the bridge and returns it synchronously, or null when the
 * bridge yields no instance, no id task, or any error occurs. The asynchronous task is awaited by
 * blocking the calling thread.
 */
package com.unity3d.ads.core.data.datasource

import android.content.Context
import com.unity3d.services.core.fid.FIdStaticBridge
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking

internal class AndroidFIdDataSource(
    private val context: Context,
) : FIdDataSource {

    private var bridge: FIdStaticBridge = FIdStaticBridge()

    override operator fun invoke(): String? {
        // Any exception, including the task failure rethrown by the failure listener, ends up as
        // null through getOrNull.
        return runCatching {
            bridge.getInstance(context)?.appInstanceId?.let { task ->
                // Blocks the caller until the task reports success or failure
                runBlocking(EmptyCoroutineContext) {
                    suspendCoroutine<String?> { continuation ->
                        task.addOnSuccessListener {
                            // The success value is returned as is, so it may itself be null.
                            continuation.resume(it)
                        }
                        task.addOnFailureListener {
                            continuation.resumeWithException(it)
                        }
                    }
                }
            }
        }.getOrNull()
    }
}
