/*
 * Keeps one pending session token, saved in user defaults, and polls the server with it until
 * credentials come back, the server reports the token as already used, or a day has passed since
 * the token was issued. setSessionToken stores or clears the token. runSessionTokenChecking
 * cancels any earlier job and starts a loop that rereads the shared sessionToken field on every
 * pass, so clearing the token stops the loop. Each token carries a retry count that sets the
 * backoff and is saved, so the count outlives restarts.
 */
package games.my.mrgs.authentication.mygames.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSUsers
import games.my.mrgs.authentication.MRGSCredentials
import games.my.mrgs.authentication.mygames.internal.api.ServerApi
import games.my.mrgs.authentication.mygames.internal.api.SessionTokenAlreadyUsedException
import games.my.mrgs.internal.api.exceptions.MRGSHttpException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.pow
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
class SessionTokenManager(
    private val api: ServerApi,
    private val authHostProvider: () -> String,
    private val onCredentialChanged: (MRGSCredentials) -> Unit,
) {
    private companion object {
        private const val SESSION_TOKEN_SAVE_KEY = "games.my.mrgs.auth.mygames.session_token"
    }

    @Volatile
    private var runningSessionChecking: Job? = null

    @Volatile
    private var sessionToken: SessionToken? = null

    private val wasRestored = AtomicBoolean(false)

    /**
     * Returns without polling when nothing is saved. Bad JSON or a missing key is caught and
     * logged here, so no polling starts. A restored token is flagged so that its first failure is
     * handled differently.
     */
    suspend fun restoreAndRunSessionTokenChecking() {
        try {
            val token = MRGS.getUserDefaults(SESSION_TOKEN_SAVE_KEY, null)
            if (token.isNullOrEmpty()) {
                return
            }
            sessionToken = SessionToken(JSONObject(token))
            wasRestored.set(true)
            runSessionTokenChecking()
        } catch (ex: Exception) {
            MRGSLog.error("MRGSMyGamesAuth couldn't restore and run session token checking, cause: ", ex)
        }
    }

    /**
     * Suspends until the loop ends, because coroutineScope waits for its children; the Job is kept
     * only so that stopSessionTokenChecking can cancel it.
     */
    suspend fun runSessionTokenChecking() {
        stopSessionTokenChecking()
        return coroutineScope {
            runningSessionChecking = launch {
                var currentRetries = 0
                while (isActive) {
                    val currentToken = sessionToken ?: return@launch
                    val token = currentToken.token
                    val tokenTimestamp = currentToken.timestamp

                    val secondsUnix = MRGS.timeUnix()
                    // A token older than 86400 seconds (24 hours) after its issue time is dropped,
                    // along with its saved copy.
                    if (secondsUnix - tokenTimestamp > 60 * 60 * 24) {
                        MRGSLog.d(("MRGSMyGamesAuth#runSessionTokenChecking failed, cause: token expired"))
                        setSessionToken(null)
                        return@launch
                    }

                    try {
                        // Quadratic backoff based on the current attempt count
                        val delaySec = currentRetries.toDouble().pow(2.0) * 56.25
                        delay(TimeUnit.SECONDS.toMillis(delaySec.toLong()))

                        val credentials = api.checkAuthentication(
                            sessionToken = token,
                            authHost = authHostProvider(),
                            userId = MRGSUsers.getInstance().currentUserId,
                        )

                        // Clearing the token before passing on the credentials ends the loop on
                        // its next pass, when sessionToken is null.
                        setSessionToken(null)
                        onCredentialChanged(credentials)

                    } catch (ex: Exception) {
                        MRGSLog.d("MRGSMyGamesAuth#runSessionTokenChecking failed, cause: ${ex.message}")
                        // Cancelling during delay or the request lands here and must end the loop
                        // rather than count as a failure.
                        if (ex is CancellationException) {
                            return@launch
                        }
                        if (ex is SessionTokenAlreadyUsedException) {
                            MRGSLog.d("MRGSMyGamesAuth stop checking token.")
                            setSessionToken(null)
                            return@launch
                        }
                        when {
                            // For network failures, a token that was not restored and has more
                            // than one attempt counts down, and the count is saved: attempts 3
                            // becomes 2, giving a 225 s wait. Otherwise the wait is 56 s.
                            ex is SocketTimeoutException || ex is UnknownHostException || ex is MRGSHttpException && ex.code == 0 -> {
                                if (!wasRestored.get() && currentToken.attempts.get() > 1) {
                                    currentRetries = currentToken.attempts.decrementAndGet()
                                    MRGS.setUserDefaults(SESSION_TOKEN_SAVE_KEY, currentToken.toJson().toString())
                                } else {
                                    currentRetries = 1
                                }
                            }
                            else -> {
                                // The first other failure after a restore retries at the saved
                                // count without raising it, for example 4 gives a 900 s wait. The
                                // flag is cleared, so later failures count normally.
                                if (wasRestored.compareAndSet(true, false)) {
                                    currentRetries = currentToken.attempts.get()
                                    continue
                                }
                                // Other failures raise the count by one up to 8, which caps the
                                // wait at one hour.
                                if (currentToken.attempts.get() < 8) {
                                    currentRetries = currentToken.attempts.incrementAndGet()
                                    MRGS.setUserDefaults(SESSION_TOKEN_SAVE_KEY, currentToken.toJson().toString())
                                } else {
                                    currentRetries = 8
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun setSessionToken(token: String?) {
        // Any explicit set ends restored mode, so the next failure is counted normally.
        wasRestored.set(false)

        if (token.isNullOrEmpty()) {
            // Storage is written only when a token was actually held.
            if (sessionToken != null) {
                sessionToken = null
                MRGS.setUserDefaults(SESSION_TOKEN_SAVE_KEY, null)
            }
            return
        }
        sessionToken = SessionToken(token)
        MRGS.setUserDefaults(SESSION_TOKEN_SAVE_KEY, sessionToken?.toJson()?.toString())
    }

    /**
     * Cancellation is cooperative: the loop stops at its next suspension point.
     */
    fun stopSessionTokenChecking() {
        runningSessionChecking?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        runningSessionChecking = null
    }

    class SessionToken {
        val token: String
        val timestamp: Int
        val attempts: AtomicInteger

        /**
         * A new token starts at the current time with zero attempts, so its first check runs
         * without waiting.
         */
        constructor(token: String) {
            this.token = token
            this.timestamp = MRGS.timeUnix()
            this.attempts = AtomicInteger(0)
        }

        /**
         * getString and getInt throw when a key is missing; restoreAndRunSessionTokenChecking
         * catches this.
         */
        constructor(jsonObject: JSONObject) {
            this.token = jsonObject.getString("token")
            this.timestamp = jsonObject.getInt("timestamp")
            this.attempts = AtomicInteger(jsonObject.getInt("attempts"))
        }

        fun toJson(): JSONObject {
            return JSONObject().also {
                it.put("token", token)
                it.put("timestamp", timestamp)
                it.put("attempts", attempts.get())
            }
        }
    }
}
