package games.my.mrgs.internal.api

import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.MRGSHost
import java.io.IOException
import java.net.URI

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class HostProvider @VisibleForTesting constructor() {

    companion object {
        private const val KEY_CURRENT_HOST = "hostProvider.currentHost"
        // With mrgs.server set, both hosts are the local server's.
        private val DEFAULT_MAIN_HOST = (MRGSHost.serverHost() ?: "mrgs.my.games/")
            .replace("/", "")
        private val DEFAULT_HOSTS = listOf(
            DEFAULT_MAIN_HOST,
            MRGSHost.serverHost() ?: "mrgs.mg-inf.com"
        )
        private const val MAX_HOST_REQUEST_ATTEMPTS = 20

        @JvmStatic
        val instance: HostProvider by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HostProvider()
        }
    }

    val currentApiHost: String
        get() = ApiUtils.toApiHost(currentHost)

    @Volatile
    @VisibleForTesting
    var currentAttempt: Int = 0
        private set

    @Volatile
    var isEnabled: Boolean = true

    @Volatile
    var currentHost: String = DEFAULT_MAIN_HOST
        private set

    init {
        // read current host from storage at initialization
        currentHost = MRGS.getUserDefaults(KEY_CURRENT_HOST, DEFAULT_MAIN_HOST)
        if (currentHost.isEmpty()) {
            currentHost = DEFAULT_MAIN_HOST
        }
        if (!DEFAULT_HOSTS.contains(currentHost)) {
            currentHost = DEFAULT_MAIN_HOST
        }
    }

    fun onHandle(failedUrl: String, error: IOException) {
        if (!isEnabled) return
        MRGSLog.error("HostProvider: handle error: $error for url: $failedUrl")
        try {
            // Parse host for which we got an error.
            // NOTE! The failed host can be an "-api" host;
            // to compare it with the current host in provider we need to cut off the '-api' part
            val failedUri = URI.create(failedUrl)
            val failedHost = when {
                failedUri.host.contains("-api") -> failedUri.host.replace("-api", "")
                else -> failedUri.host
            }

            if (failedHost.isNullOrEmpty()) {
                throw IllegalStateException("Couldn't read host: $failedUrl")
            }
            if (!DEFAULT_HOSTS.contains(failedHost)) {
                throw IllegalStateException(
                    "Unknown host, this url should be here: $failedUrl"
                )
            }
            // check if swap already happened outside of synchronized section
            if (failedHost != currentHost) {
                MRGSLog.d("HostProvider: $failedHost was changed to $currentHost already")
                return
            }
            // handle swapping
            synchronized(this) {
                // check if swap already happened inside of synchronized section
                if (failedHost != currentHost) {
                    MRGSLog.d("HostProvider: $failedHost was changed to $currentHost already")
                    return
                }
                if (currentAttempt < MAX_HOST_REQUEST_ATTEMPTS) { // increase attempts count for current host
                    currentAttempt++
                    MRGSLog.d("HostProvider: $failedHost failed times: $currentAttempt (Max: $MAX_HOST_REQUEST_ATTEMPTS)")
                } else { // swap host otherwise
                    swapHost(failedHost)
                }
            }
        } catch (e: Exception) {
            MRGSLog.error("HostProvider: couldn't swap hosts, cause: ${e.message}", e)
        }
    }

    @VisibleForTesting
    fun swapHost(blockedHost: String) {
        if (currentHost != blockedHost) return
        synchronized(this) {
            // swap to the next host in the list
            if (currentHost == blockedHost) { // assure again if host has not changed yet
                try {
                    val currIndex = DEFAULT_HOSTS.indexOf(blockedHost)
                    currentHost = when {
                        currIndex == DEFAULT_HOSTS.size - 1 -> DEFAULT_HOSTS[0]
                        else -> DEFAULT_HOSTS[currIndex + 1] // take next
                    }
                    MRGSLog.d("HostProvider: swap host to $currentHost")
                } catch (e: Exception) {
                    MRGSLog.error("HostProvider: swap host is failed: ${e.message}", e)
                    currentHost = DEFAULT_MAIN_HOST
                }  finally {
                    // clear attempt, when host has been changed
                    currentAttempt = 0
                    MRGS.setUserDefaults(KEY_CURRENT_HOST, currentHost)
                }
            }
        }
    }

}
