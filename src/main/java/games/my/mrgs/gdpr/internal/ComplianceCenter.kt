/*
 * Tracks which agreement version and publisher the user has accepted, compares them with the
 * latest remote compliance data, and records new acceptances. Remote data is fetched by update on
 * a background thread under a lock, kept in the volatile complianceInfo and persisted through
 * VersionHandler by onUpdated, which then notifies the callback and registered listeners on the UI
 * thread. Until a fetch succeeds in this instance, compliance, agreement version and agreement
 * time reads fall back to what VersionHandler reports. setAgreedVersion arms a one-shot
 * auto-accept when the first acceptance is version 1, and the next onUpdated consumes it by
 * silently accepting the fetched version and sending an event.
 */
package games.my.mrgs.gdpr.internal

import android.content.Context
import android.util.Log

import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting

import games.my.mrgs.MRGService
import games.my.mrgs.gdpr.MRGSGDPRAcceptedAgreement
import games.my.mrgs.gdpr.MRGSGDPRAgreement
import games.my.mrgs.gdpr.internal.statistics.EventManager
import games.my.mrgs.internal.MRGSIDCache
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.api.HostSwapInterceptor
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.NoSslTrustingFactory
import games.my.mrgs.internal.api.RestClient
import games.my.mrgs.utils.MRGSThreadUtil

import java.io.IOException
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

import kotlin.jvm.functions.Function2

import org.json.JSONObject

private const val TAG = "MRGSGDPR"

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class ComplianceCenter @VisibleForTesting constructor(
    private val versionHandler: VersionHandler,
    private val eventManager: EventManager,
    private val httpClient: RestClient
) {
    /**
     * Builds the default client with 5-second connect and read timeouts; update derives its
     * per-call client from it, adding retry and host-swap interceptors.
     */
    constructor(versionHandler: VersionHandler, eventManager: EventManager) : this(
        versionHandler = versionHandler, eventManager = eventManager,
        httpClient = RestClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .sslSocketFactory(NoSslTrustingFactory.provide())
            .build()
    )

    /**
     * Serializes the background fetches in update, so a thread that waited behind a finished fetch
     * sees the stored compliance and skips the network.
     */
    private val lock: Lock = ReentrantLock()

    /**
     * Called on the UI thread after each onUpdated and each failed update; iteration runs over a
     * copy, so a listener may remove itself while being called.
     */
    private val listeners: MutableList<Function2<ComplianceInfo?, Exception?, Unit>> = ArrayList()

    /**
     * Set only by onUpdated; null means no remote data has arrived yet, which makes the getters
     * below fall back to VersionHandler.
     */
    @Volatile
    var complianceInfo: ComplianceInfo? = null
        private set

    /**
     * One-shot flag: set by setAgreedVersion on a first acceptance of version 1 and cleared by
     * onUpdated when it performs the silent accept.
     */
    @VisibleForTesting
    var isAutoAcceptEnabled: AtomicBoolean = AtomicBoolean(false)

    /**
     * With neither fetched nor stored compliance, an empty JSON object yields defaults, e.g.
     * agreement version 1 and an empty publisher.
     */
    fun getAgreement(context: Context): MRGSGDPRAgreement {
        val compliance = getLatestComplianceInfo(context) ?: ComplianceInfo(JSONObject())
        return Agreement(compliance)
    }

    /**
     * Any agreed version of 1 or more counts; -1 is the value getAcceptedAgreement treats as never
     * accepted.
     */
    fun hasAgreementAcceptedAtLeastOnce(context: Context): Boolean {
        return getAgreedVersion(context) >= 1
    }

    fun hasNewAgreementVersion(context: Context): Boolean {
        val agreedVersion = getAgreedVersion(context)
        val agreementVersion = getAgreementVersion(context)
        Log.d(
            TAG, "hasNewAgreementVersion - agreedVersion: $agreedVersion" +
                    ", agreementVersion: $agreementVersion"
        )
        // Example: agreed version 2 and agreement version 3 give true, while equal versions give
        // false, which acceptCurrentAgreement relies on to skip duplicate events.
        return agreementVersion > agreedVersion
    }

    fun hasNewPublisher(context: Context): Boolean {
        val pull = "#hasNewPublisher"
        if (!hasAgreementAcceptedAtLeastOnce(context)) {
            Log.d(
                TAG,
                "$pull return false, cause: user has never accepted agreements"
            )
            return false
        }
        val compliance = getLatestComplianceInfo(context)
        if (compliance == null) {
            Log.d(TAG, "$pull return false, cause: compliance is null.")
            return false
        }
        Log.d(TAG, "$pull current compliance: $compliance")

        // All three conditions below must hold, e.g. agreed version 2, publisherAgreementVersion 3
        // and a publisher differing from the stored one give true; publisherAgreementVersion 2
        // gives false.
        val agreedVersion = getAgreedVersion(context)
        Log.d(TAG, "$pull agreedVersion: $agreedVersion")
        val agreedPublisher = getAgreedPublisher(context)
        Log.d(TAG, "$pull agreedPublisher: $agreedPublisher")

        // A publisher change is ignored while the agreed version is 1
        val result =
            compliance.publisherAgreementVersion > agreedVersion && compliance.publisher != agreedPublisher &&
                    agreedVersion != 1
        Log.d(TAG, "$pull return: $result")
        return result
    }

    fun getAcceptedAgreement(context: Context): MRGSGDPRAcceptedAgreement? {
        val agreedVersion = getAgreedVersion(context)
        // Only -1 means no agreement; any other value, including 0, produces an AcceptedAgreement.
        if (agreedVersion == -1) {
            return null
        }
        val date = getAgreementTime(context)
        val isAdvertisingAccepted = isAdvertisingAccepted(context)
        val publisher = getAgreedPublisher(context)
        // Uses the cached GDPR hash when present, otherwise the value from generateGDRPHash.
        val GDPRHash: String = MRGSIDCache.getGDPRHash()
            .orElse(MRGSIDCache.generateGDRPHash())
        return AcceptedAgreement(
            version = agreedVersion,
            date = date,
            isAdvertisingAccepted = isAdvertisingAccepted,
            publisher = publisher,
            GDPRHash = GDPRHash
        )
    }

    fun getAgreedVersion(context: Context): Int {
        return versionHandler.getAgreedVersion(context)
    }

    fun getAgreedPublisher(context: Context): String {
        return versionHandler.getAgreedPublisher(context)
    }

    /**
     * In-memory fetched data wins; before any fetch the value comes from VersionHandler, and the
     * same order applies to getAgreementTime.
     */
    fun getAgreementVersion(context: Context): Int {
        val compliance = complianceInfo
            ?: return versionHandler.getAgreementVersion(context)
        return compliance.agreementVersion
    }

    fun getAgreementTime(context: Context): Long {
        val compliance = complianceInfo
            ?: return versionHandler.getAgreementTime(context)
        return compliance.agreementTime
    }

    fun isAdvertisingAccepted(context: Context): Boolean {
        return versionHandler.isAdvertisingAccepted(context)
    }

    /**
     * Acceptance of current compliance
     */
    fun acceptCurrentAgreement(
        context: Context,
        projectId: String,
        withAdvertising: Boolean
    ) {
        if (!hasNewAgreementVersion(context)) {
            // Prevent sending multiple events with the same agreement version
            Log.d(TAG, "#acceptCurrentAgreement skipped, cause agreement already accepted")
            return
        }
        // Without compliance data the country falls back to the device locale and the publisher is
        // passed on as null.
        val agreementVersion = getAgreementVersion(context)
        val latestComplianceInfo = getLatestComplianceInfo(context)
        val publisher = latestComplianceInfo?.publisher
        val country = latestComplianceInfo?.country ?: Locale.getDefault().country
        // Storing the acceptance before the event means a repeated call sees no new version and
        // returns early once VersionHandler has recorded it.
        setAgreedVersion(
            context = context, version = agreementVersion,
            publisher = publisher, withAdvertising = withAdvertising
        )
        eventManager.sendAcceptAgreementEvent(
            projectId, agreementVersion,
            country, withAdvertising
        )
    }

    /**
     * @param version Версия
     * @param publisher Издатель
     * @param withAdvertising Согласие на рекламу
     */
    fun setAgreedVersion(
        context: Context, version: Int, publisher: String?,
        withAdvertising: Boolean? = null
    ) {
        val accepTag = "#setAgreedVersion"

        val acceptedAgreement = getAcceptedAgreement(context)
        Log.d(TAG, "$accepTag previous accepted agreement: $acceptedAgreement")
        // The check uses the state before storing: agreed version -1 followed by version 1 arms
        // auto-accept, while agreed 1 followed by version 2 does not.
        if (acceptedAgreement == null && version == 1) {
            isAutoAcceptEnabled.set(true)
        }
        versionHandler.setAgreedVersion(
            context, version,
            publisher, withAdvertising
        )
        Log.d(TAG, "$accepTag new accepted agreement: ${getAcceptedAgreement(context)}")
    }

    @VisibleForTesting
    fun onUpdated(
        context: Context,
        projectId: String,
        compliance: ComplianceInfo,
        callback: Function2<ComplianceInfo?, Exception?, Unit>?
    ) {

        // Save the latest version of GDPR
        complianceInfo = compliance
        Log.d(TAG, "#onUpdated received a new compliance: $complianceInfo")

        // Check if the remote agreement version is not lower than the current one
        if (compliance.agreementVersion >= getAgreementVersion(context)) {
            // Save it as a new agreement, because it's not lower than current
            Log.d(TAG, "Cached a new agreement")
            // Persisting lets the fallback getters return this data later, when no fetch has
            // happened in that instance.
            versionHandler.setAgreementVersion(context, compliance)
        }

        // Silent auto accept of the new agreement version
        if (isAutoAcceptEnabled.get() && hasAgreementAcceptedAtLeastOnce(context)) {
            // Cleared before accepting; the nested setAgreedVersion cannot re-arm it because an
            // acceptance already exists at this point.
            isAutoAcceptEnabled.set(false)
            Log.d(TAG, "First run, auto accept new version: $compliance")
            val version = compliance.agreementVersion
            val publisher = compliance.publisher
            val country = compliance.country
            // Keeps the stored advertising choice for the silently accepted version instead of
            // asking again.
            val isAdvertisingAccepted = isAdvertisingAccepted(context)
            setAgreedVersion(
                context = context, version = version, publisher = publisher,
                withAdvertising = isAdvertisingAccepted
            )
            eventManager.sendAcceptAgreementEvent(
                projectId, version,
                country, isAdvertisingAccepted
            )
        }
        // The callback and listeners run only after persistence and any auto-accept have finished.
        MRGSThreadUtil.runOnUiThread {
            callback?.invoke(complianceInfo, null)
            for (listener in ArrayList(listeners)) {
                listener.invoke(complianceInfo, null)
            }
        }
    }

    fun getLatestComplianceInfo(context: Context): ComplianceInfo? {
        // Same fallback order as the version getters: in-memory data first, then what
        // VersionHandler has persisted.
        val compliance = complianceInfo ?: return versionHandler.getLatestCompliance(context)
        return compliance
    }

    /**
     * Request to update remote compliance
     *
     * @param context - context
     * @param projectId - current projectId
     * @param attempts - current amount of attempts
     * @param callback - callback that will be notified with the result
     */
    fun update(
        context: Context, projectId: String, attempts: Int = 0,
        callback: Function2<ComplianceInfo?, Exception?, Unit>? = null
    ) {
        // On this path the callback runs synchronously on the caller's thread and listeners are
        // not notified; the other paths post to the UI thread.
        if (complianceInfo != null) {
            // The call is not necessary, notify now
            callback?.invoke(complianceInfo, null)
            return
        }

        // Otherwise get from remote call
        MRGSThreadUtil.invokeInBackground {
            try {
                lock.lock()
                // Checked again inside the lock because another thread may have stored compliance
                // while this one waited.
                if (complianceInfo == null) {
                    // Build a compliance url
                    val host = (MRGService.getInstance() as MRGServiceImpl).getHost()
                    var complianceUrl = host.complianceInfo(projectId)

                    // Add gdprHash param in case of it presents
                    val gdprHash = MRGSIDCache.getGDPRHash().takeIf { it.isPresent }
                    // Only an already cached hash is sent; none is generated for the request.
                    if (gdprHash != null) {
                        complianceUrl = "$complianceUrl&gdprHash=${gdprHash.get()}"
                    }
                    // Build a request
                    val restClient = httpClient.newBuilder()
                        .addInterceptor(RetryRequestInterceptor(attempts))
                        .addInterceptor(HostSwapInterceptor())
                        .build()
                    val request = HttpRequest.Builder()
                        .url(complianceUrl)
                        .get()
                        .build()
                    val call = restClient.newCall(request)
                    // Fetch a result
                    val httpResponse = call.execute()
                    // Validate
                    if (!httpResponse.isSuccessful) {
                        // Unsuccessful or empty responses become IOExceptions, so they reach the
                        // catch block, which reports the error to the callback and all listeners.
                        throw IOException("Couldn't get success response: " + httpResponse.code())
                    }
                    var body = httpResponse.body()
                    if (body == null || body.isEmpty()) {
                        throw IOException("Response is null")
                    }
                    // Read body
                    val jsonObject = JSONObject(body)
                    // getJSONObject throws when the response key is missing, which also ends in
                    // the catch block.
                    val response = jsonObject.getJSONObject("response")
                    onUpdated(
                        context = context, projectId = projectId,
                        compliance = ComplianceInfo(response),
                        callback = callback
                    )
                    // Returning from the lambda still runs the finally block, so the lock is
                    // released.
                    return@invokeInBackground
                }
                // Reached only when another thread already stored compliance; just the callback is
                // told, not the listeners.
                MRGSThreadUtil.runOnUiThread {
                    callback?.invoke(complianceInfo, null)
                }
            } catch (e: Exception) {
                // Any exception from the request, parsing or onUpdated is reported here with a
                // null compliance.
                Log.e(TAG, "#update failed, cause: $e")
                MRGSThreadUtil.runOnUiThread {
                    callback?.invoke(null, e)
                    for (listener in ArrayList(listeners)) {
                        listener.invoke(null, e)
                    }
                }
            } finally {
                lock.unlock()
            }
        }
    }

    /**
     * Добавляет слушателя на обновление конфигурации комплаенса
     *
     * @param listener слушатель
     */
    fun addOnUpdateComplianceListener(listener: Function2<ComplianceInfo?, Exception?, Unit>) {
        // A listener added after data has arrived is called at once on the caller's thread, and
        // again on later updates.
        listeners.add(listener)
        if (complianceInfo != null) {
            listener.invoke(complianceInfo, null)
        }
    }

    /**
     * Убирает слушателя на обновление конфигурации комплаенса
     *
     * @param listener слушатель
     */
    fun removeOnUpdateConfigListener(listener: Function2<ComplianceInfo?, Exception?, Unit>): Boolean {
        // Returns false when no matching listener was registered; matching uses equals on the
        // function object.
        return listeners.remove(listener)
    }

    /**
     * Clears only what VersionHandler stores; the in-memory complianceInfo, the auto-accept flag
     * and the listeners stay as they are.
     */
    fun reset(context: Context) {
        versionHandler.reset(context)
    }
}
