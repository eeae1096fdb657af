/*
 * Fetches the Firebase Analytics app instance id entirely through reflection, so the app needs no
 * compile-time Firebase dependency. getAppInstanceId calls FirebaseAnalytics.getInstance, asks it
 * for a task, and blocks on Tasks.await for up to 30 seconds, which is why it must run on a worker
 * thread. A successful id is cached, and any failure turns the lookup off for the rest of the
 * process.
 */
package games.my.mrgs.internal.utils

import android.content.Context

import androidx.annotation.RestrictTo
import androidx.annotation.WorkerThread

import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGSReflection

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

@RestrictTo(RestrictTo.Scope.LIBRARY)
object FirebaseUtils {
    private const val CLASS_FIREBASE = "com.google.firebase.analytics.FirebaseAnalytics"
    private const val CLASS_FIREBASE_TASKS = "com.google.android.gms.tasks.Tasks"

    private const val TIMEOUT = 30_000L //30sec

    private var disableFirebaseInstanceIdCheck: Boolean = false
    private var appInstanceId: String? = null

    @JvmStatic
    val isLibExist: Boolean by lazy { MRGSReflection.isClassExists(CLASS_FIREBASE) }

    @WorkerThread
    @JvmStatic
    fun getAppInstanceId(): String? {
        if (appInstanceId != null) return appInstanceId
        if (disableFirebaseInstanceIdCheck) return null

        try {
            val context = MRGService.getAppContext()
            val firebaseAnalytics = MRGSReflection.invokeStaticMethodWithResult(
                CLASS_FIREBASE,
                "getInstance",
                arrayOf(Context::class.java),
                context
            )
            val task = MRGSReflection.invokeDynamicMethod(firebaseAnalytics, "getAppInstanceId")
            // The await overload is looked up with the task's superclass as the declared parameter
            // type, not the task's runtime class.
            val r = MRGSReflection.invokeStaticMethodWithResult(
                CLASS_FIREBASE_TASKS,
                "await",
                arrayOf(
                    task.javaClass.superclass,
                    Long::class.java,
                    TimeUnit::class.java
                ),
                task, TIMEOUT, TimeUnit.MILLISECONDS
            )
            // A null result caches null, so the next call tries the lookup again.
            return r?.toString().also { appInstanceId = it }
        } catch (e: Throwable) {
            MRGSLog.error("MRGService#appInstanceId failed, cause: ${e.message}", e)
            disableFirebaseInstanceIdCheck = true
        }

        return null
    }
}
