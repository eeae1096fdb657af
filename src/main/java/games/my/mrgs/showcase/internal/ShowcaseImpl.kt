/*
 * Manages the showcase: it upgrades old stored preferences, restores the cached roller, asks the
 * server for campaigns and decides whether cached images allow the showcase to be displayed.
 * loadIfNeeded either queues a request through fetchContent or reuses the cached roller, and then
 * hands it to campaignLoader to download images. The loader calls back through onContentLoaded and
 * onContentLoadingFailed, which notify the registered AdsLoadListeners on the main thread.
 * showContent registers a local broadcast receiver before it opens ShowcaseActivity, and the
 * receiver reports the end of the show. State shared across these methods includes roller, the
 * loading flag, campaignId and the pending new-content count.
 */
package games.my.mrgs.showcase.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import games.my.mrgs.utils.MRGSStringUtils
import games.my.mrgs.EncryptionUtils
import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMap
import games.my.mrgs.MRGSMetrics
import games.my.mrgs.AppInfoProvider
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGSTransferManager
import games.my.mrgs.internal.config.ConfigHolder
import games.my.mrgs.internal.config.GameConfig
import games.my.mrgs.internal.integration.IntegrationLocator
import games.my.mrgs.internal.utils.DeviceIdentifierUtils
import games.my.mrgs.showcase.MRGSShowcase
import games.my.mrgs.showcase.internal.data.AdCampaign
import games.my.mrgs.showcase.internal.data.CampaignLoader
import games.my.mrgs.showcase.internal.data.`FileLoader$LoadingStatus`
import games.my.mrgs.showcase.internal.data.RollerAds
import games.my.mrgs.showcase.internal.data.ShowcaseFiles
import games.my.mrgs.showcase.internal.data.TitleLoadTask
import games.my.mrgs.showcase.internal.data.TitleRequest
import games.my.mrgs.showcase.internal.data.storage.ShowcaseStorage
import games.my.mrgs.showcase.internal.data.storage.ShownRollerAd
import games.my.mrgs.showcase.internal.history.HistorySerializer
import games.my.mrgs.showcase.internal.history.ShowedAdsHistory
import games.my.mrgs.showcase.internal.ui.showcase.ShowcaseActivity
import games.my.mrgs.showcase.internal.utils.AdsImageUtils
import games.my.mrgs.utils.MRGSJson
import games.my.mrgs.utils.TaskRunner
import java.io.File
import java.util.TreeMap
import java.util.concurrent.TimeUnit

/**
 * Acts as the loader's callback and the config listener at the same time, so download results and
 * config changes both come back into this one object.
 */
internal class ShowcaseImpl(@JvmField val context: Context) : MRGSShowcase(), CampaignLoader.LoadManagerCallback, ConfigHolder.ConfigListener {

    @JvmField val storage = ShowcaseStorage(context)

    private var newContentListener: OnNewContentListener? = null
    private var newContentPending = false

    /**
     * Holds the current campaign set. It is restored from the "roller_ads" preference at
     * construction and cleared by clearLoadedData.
     */
    @JvmField var roller: RollerAds? = null
    private var showListener: OnShowListener? = null
    @JvmField var loader : ShowcaseFiles? = null


    @JvmField val campaignLoader = CampaignLoader(this)

    /**
     * Each notification loop iterates over a copy of this list, so a listener may remove itself
     * while it is being called back.
     */
    @JvmField val listeners = ArrayList<AdsLoadListener>()

    /**
     * Stops loadIfNeeded from starting a second load while one is running. loadIfNeeded itself
     * clears the flag only in its cached-content branch.
     */
    @JvmField var loading = false

    private var newContentCount = 0

    /**
     * Stores the flag from the last loadIfNeeded call. While it is true, updateNewContentCount
     * does nothing.
     */
    private var forced = false

    /**
     * A value of -1 means no test campaign. Any value of 0 or more makes fetchContent send the
     * test-campaign action, and it forces a refetch when it differs from the cached roller's
     * showcaseId.
     */
    var campaignId = -1

    init {
        val sharedPreference = storage.preferences
        // A missing version key combined with any of the legacy keys marks the preferences as
        // format 1, so the upgrade below runs on them.
        if (sharedPreference.getInt("version", -1) == -1) {
            if (sharedPreference.contains("roller_ads") ||
                sharedPreference.contains("roller_ads_shown") ||
                sharedPreference.contains("timestamp")) {
                //in case of updating from a version which did not store the preferences version
                sharedPreference.edit().putInt("version", 1).apply()
            }
        }

        var version = sharedPreference.getInt("version", -1)
        // Still -1 at this point means no legacy data exists, so the preferences are stamped
        // directly with format 2.
        if (version == -1) {
            storage.preferences.edit().putInt("version", 2).apply()
        } else if (version < 2 && version < 2) {
            var shown = sharedPreference.getString("roller_ads_shown", null)
            // Format 1 stored the shown list without brackets, so a value such as x becomes [x] to
            // form an array. A null or empty value is written back unchanged.
            shown = if (MRGSStringUtils.isNotEmpty(shown)) "[$shown]" else shown
            sharedPreference
                .edit()
                .putString("roller_ads_shown", shown)
                .putInt("version", 2)
                .apply()
        }

        // Stays null when the key is absent. Otherwise the stored JSON string is parsed into a map
        // and then into RollerAds.
        roller = storage.preferences.getString("roller_ads", null)?.run {
            RollerAds.fromMap(MRGSJson.mapWithString(this))
        }
    }

    /**
     * contentId and status are only logged. Listeners are told through notifyLoadingError on the
     * main thread.
     */
    override fun onContentLoadingFailed(contentId: String, status: `FileLoader$LoadingStatus`) {
        MRGSLog.error("MRGSShowcase can not load content $status")
        TaskRunner.postToMainThread { notifyLoadingError() }
    }

    override fun onContentLoaded(contentId: String) {
        MRGSLog.vp("MRGSShowcase content loaded")
        if (roller == null) return
        // Listeners are notified only when the loader is running and its task list is empty, that
        // is, after the last file has arrived.
        if (!campaignLoader.loading || campaignLoader.tasks.size != 0)
            return

        TaskRunner.postToMainThread {
            if (listeners.size > 0) {
                // The roller is saved only when at least one listener exists, and it is saved
                // before any of them is called.
                storage.saveRoller(roller)
                val current = roller
                for (listener in ArrayList(listeners)) {
                    listener.onRollerLoaded(current)
                }
            }
        }

    }

    /**
     * Returns true only when the loader has finished its tasks, a roller exists and the
     * low-quality image of each of the first three campaigns is cached. An empty campaign list
     * gives an empty subList, so it returns true.
     */
    override fun canShowContent(): Boolean {
        MRGSLog.function()
        if (context == null)
            return false

        if (!campaignLoader.loading || campaignLoader.tasks.size != 0)
            return false

        val roller = roller ?: return false


        val cacheDir : File = AdsImageUtils.getCacheDirectory(context)

        val adsList = roller.campaigns
        // Math.min keeps the range valid when there are fewer than three campaigns. For example,
        // with 5 campaigns only indexes 0 to 2 are checked.
        val subList: List<AdCampaign> = adsList.subList(0, Math.min(adsList.size, 3))
        var canDisplay = true
        for (ad in subList) {
            val dir = File(cacheDir, ad.id)

            var file: File? = null

            if (dir.exists()) {
                val imagePath = AdsImageUtils.getImageFileName(ad, AdsImageUtils.QUALITY.LOW)
                if (imagePath != null)
                    file = File(dir, imagePath)
            }


            // A missing campaign directory or a null image name counts as missing content, the
            // same as an absent file.
            val hasContent: Boolean = (file != null) && file.exists()

            canDisplay = canDisplay && hasContent
        }

        if (canDisplay)
            return true

        // When any checked image is missing, the cached content of every campaign is deleted, not
        // only the checked ones. For example, if campaign 1 of 5 lacks its image, all 5
        // directories are removed.
        for (ad in roller.campaigns) {
            deleteContent(ad)
        }

        return false

    }

    override fun clearCache() {
        val cacheDirectory = AdsImageUtils.getCacheDirectory(context)
        cacheDirectory.deleteRecursively()
    }

    /**
     * Clearing the preferences also removes the version key. The next construction therefore finds
     * neither a version nor legacy keys and writes format 2.
     */
    override fun clearLoadedData() {
        campaignId = -1
        this.roller = null
        storage.preferences
            .edit()
            .clear()
            .apply()
        clearCache()
    }

    fun deleteContent(ad: AdCampaign) {
        context?.let { context ->

            val cacheDirectory = AdsImageUtils.getCacheDirectory(context)

            val dir = File(File(cacheDirectory, ad.id).absolutePath)

            // Child files are deleted first because File.delete removes a directory only when it
            // is empty.
            if (dir.exists() && dir.isDirectory) {
                // Delete child files in ads directory
                val files = dir.listFiles()

                if (files != null) {
                    for (child in files) {
                        if (child.exists() && child.delete()) {
                            // After any successful file deletion the loader is marked as not
                            // loading, so canShowContent returns false until images are loaded
                            // again.
                            campaignLoader.loading = false
                            MRGSLog.vp("CampaignLoader content deleted at path " + child.absolutePath)
                        } else {
                            MRGSLog.vp("CampaignLoader con not deleted at path " + child.absolutePath)
                        }
                    }
                }
                // Delete ads directory
                val result = dir.delete()
                MRGSLog.vp("CampaignLoader delete content(id: " + ad.id + ") success: " + result)
            } else {
                MRGSLog.error("CampaignLoader Can not delete content. No file at path ${cacheDirectory.absolutePath}")
            }
        }
    }

    /**
     * Decides in order: no roller or forced means fetch; a test campaignId different from the
     * roller's showcaseId means fetch; a cache older than CACHE_LIFETIME means fetch; otherwise
     * the cached roller is reused.
     */
    fun loadIfNeeded(forced: Boolean) {
        MRGSLog.function()

        val state = IntegrationLocator.getExternalSdk(ShowcaseState::class.java) as ShowcaseState
        // Records that a load was requested even when a load is already running and the call
        // returns early.
        state.isLoadContentCalled = true


        if (loading) {
            return
        }

        loading = true
        this.forced = forced

        var roller: RollerAds? = roller

        if (roller == null || forced) {
            fetchContent()
        } else {
            // For example, campaignId 42 with a roller whose showcaseId is "17" causes a refetch.
            if (campaignId > -1 && campaignId.toString() != roller.showcaseId) {
                fetchContent()
            } else {
                // A missing timestamp defaults to 0, so the elapsed time is huge and a fetch
                // follows. A roller saved 7 hours ago also exceeds the 6-hour lifetime and is
                // fetched again.
                val time = storage.preferences.getLong("timestamp", 0)
                if (System.currentTimeMillis() - time >= CACHE_LIFETIME) {
                    fetchContent()
                } else {
                    // Content already loaded
                    MRGSLog.vp("MRGSShowcase content already loaded")
                    loading = false
                    if (listeners.size > 0) {
                        // With every image cached, listeners are called at once. Otherwise loadAds
                        // starts the download, and onContentLoaded notifies them when it
                        // completes.
                        if (canShowContent()) {
                            for (listener in ArrayList(listeners)) {
                                listener.onRollerLoaded(roller)
                            }
                        } else {
                            val dir = AdsImageUtils.getCacheDirectory(context)
                            campaignLoader.loadAds(roller, dir)
                        }
                    }
                    updateNewContentCount()
                }
            }
        }
    }

    /**
     * Only queues a request built from a GET part, a POST part and sending parameters. Nothing in
     * this method reads a reply.
     */
    fun fetchContent() {
        val items = ShowedAdsHistory.getInstance().allItems
        var watchHistory: HistorySerializer? = null

        // The watch history is attached only when ShowedAdsHistory has items.
        if (items.isNotEmpty()) {
            watchHistory = HistorySerializer(items)
        }

        // A test campaign sends iuas_test_campaign with its id. The normal path sends
        // iuas_check_campaign with the user agent and also sets DONT_RESEND.
        if (campaignId > -1) {

            MRGSLog.vp("MRGSShowcase loadContent with campaignId: $campaignId")

            val campaignId = campaignId

            val service = MRGSMap()
            val parameters = MRGSMap()
            val sendingParams = MRGSMap()

            service.put("action", "iuas_test_campaign")
            parameters.put("iuas_id", campaignId)
            parameters.put("full_url_supported", 1)
            parameters.put("market_url_supported", 1)
            parameters.put("md5_header", 1)
            parameters.put("roller", 1)
            parameters.put("roller_supported", 1)
            parameters.put("forceroller", 1)

            if (watchHistory != null) {
                parameters.put("watch_history", watchHistory.toMap())
            }

            sendingParams.put("showcase", 1)
            sendingParams.put("SEND_NOW", true)

            MRGSTransferManager.addToSendingBuffer(
                MRGSMap()
                    .addObject("GET", service)
                    .addObject("POST", parameters)
                    .addObject("SENDING_PARAMS", sendingParams))
        } else {

            MRGSLog.vp("MRGSShowcase loadContent")

            // An absent user agent becomes an empty string, and the check below then leaves the
            // key out.
            val deviceIdentifier = DeviceIdentifierUtils.getUserAgent(context).orElse("")

            val service = MRGSMap()
            val parameters = MRGSMap()
            val sendingParams = MRGSMap()

            service.put("action", "iuas_check_campaign")

            parameters.put("userAgentSupported", 1)
            parameters.put("full_url_supported", 1)
            parameters.put("market_url_supported", 1)
            parameters.put("md5_header", 1)
            parameters.put("forceroller", 1)
            parameters.put("roller_supported", 1)

            if (!MRGSStringUtils.isEmpty(deviceIdentifier))
                parameters.put("userAgent", deviceIdentifier)

            if (watchHistory != null) {
                parameters.put("watch_history", watchHistory.toMap())
            }

            sendingParams.put("showcase", 1)
            sendingParams.put("SEND_NOW", true)
            sendingParams.put("DONT_RESEND", true)

            MRGSTransferManager.addToSendingBuffer(
                MRGSMap()
                    .addObject("GET", service)
                    .addObject("POST", parameters)
                    .addObject("SENDING_PARAMS", sendingParams))
        }
    }

    /**
     * Counts the campaign ids in the current roller that are not yet in the stored shown list for
     * the same showcase. For example, server ids {1,2,3} with shown ids {2,5} give 2.
     */
    fun updateNewContentCount() {
        if (forced) return
        val roller = roller ?: return
        val shownRoller = storage.readShownRollerAds(roller.showcaseId)

        val videosIds = HashSet<Int>()
        for (video in roller.campaigns) {
            // The ids are parsed with toInt, which throws NumberFormatException on a non-numeric
            // id. The HashSet counts a duplicate id only once.
            videosIds.add(video.id.toInt())
        }

        val newContentCount: Int = if (shownRoller == null) {
            videosIds.size
        } else if (roller.showcaseId != shownRoller.id) {
            videosIds.size
        } else {
            val localVideosIds: MutableMap<Int, ShownRollerAd> = TreeMap<Int, ShownRollerAd>()
            var count = 0
            for (video in shownRoller.campaigns) {
                localVideosIds[video.id.toInt()] = video
            }
            for (serverId in videosIds) {
                if (!localVideosIds.containsKey(serverId)) {
                    count++
                }
            }

            count
        }

        this.newContentCount = newContentCount
        // A count of zero posts nothing and leaves any earlier pending flag as it is.
        if (newContentCount > 0) {
            TaskRunner.postToMainThread {
                val listener = newContentListener
                if (listener != null) {
                    // The field is read when the posted block runs, so the latest count is
                    // delivered, not the one computed here.
                    listener.onNewContent(this.newContentCount)
                } else {
                    // Without a listener, the count is kept until setNewContentListener is called.
                    newContentPending = true
                }
            }
        }
    }

    fun notifyLoadingError() {

        for (listener in ArrayList(listeners)) {
            listener.onAdvertisingLoadingError()
        }
    }


    override fun onConfigLoaded(config: GameConfig) {
        // No title is loaded when the config has no showcase section, when it hides the header or
        // when it has no image URL.
        val showcaseConfig = config.showcaseConfig ?: return

        val hideTitle: Boolean = showcaseConfig.hideHeader

        if (hideTitle) {
            MRGSLog.d("Title Load not needed!!!")
            return
        }
        val url = showcaseConfig.imageUrl
        if (url == null) {
            MRGSLog.d("Title Load not needed!!!")
            return
        }

        loader = ShowcaseFiles(url)

        loader?.let {
            val languageCode = MRGSDevice.getInstance().language
            // The locale is "ru" only for Russian. Any other language, for example "de", becomes
            // locale=en.
            val titleUrl = (url + "?appId=" + AppInfoProvider.getAppInfo().appId
                    + "&locale=" + (if ("ru" == languageCode) languageCode else "en") + "&size=" + AdsImageUtils.getSuitableResolution(
                MRGSDevice
                    .getInstance(),
                AdsImageUtils.QUALITY.HIGH))
            MRGSLog.d("Title Load by url: $titleUrl")
            val pending = ArrayList<TitleRequest>()
            val destination = ShowcaseFiles.getLogoFile()
            val hashPath = ShowcaseFiles.getLogoFile().absolutePath
            val hashFile = File(hashPath)
            // The MD5 of an existing logo file is sent with the request. When the file is absent,
            // an empty string is sent.
            val hash: String = if (hashFile.exists()
            ) EncryptionUtils.fileMd5Safe(hashPath)
            else
                ""

            val request = TitleRequest(titleUrl, hash, destination)
            pending.add(request)
            TitleLoadTask("0", pending, it.listener).executeOnExecutor(it.executor)
        }
    }

    override fun setNewContentListener(listener: OnNewContentListener?) {
        newContentListener = listener
        // A pending count is delivered once to the first non-null listener, and the flag is then
        // cleared.
        if (newContentPending && listener != null) {
            listener.onNewContent(newContentCount)
            newContentPending = false
        }
    }

    override fun setShowListener(listener: OnShowListener?) {
        showListener = listener
    }

    override fun showContent() {
        MRGSLog.function()

        context?.let { context ->
            LocalBroadcastManager.getInstance(context).unregisterReceiver(showCompletedReceiver)
            LocalBroadcastManager.getInstance(context).registerReceiver(
                    showCompletedReceiver, IntentFilter(SHOW_COMPLETED_ACTION))
        }

        val activityContext = MRGService.getInstance().currentActivity
        // Without a current activity the receiver stays registered, but nothing is shown and the
        // roller is not saved.
        if (activityContext != null) {
            val state = IntegrationLocator.getExternalSdk(ShowcaseState::class.java) as ShowcaseState
            state.isShowContentCalled = true

            storage.saveRoller(roller)

            ShowcaseActivity.show(
                    activityContext )
        }

    }

    private val showCompletedReceiver = ShowCompletedReceiver()

    private inner class ShowCompletedReceiver : BroadcastReceiver() {
        // Any broadcast it receives unregisters the receiver, so each showContent call yields at
        // most one completion callback.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action != null && SHOW_COMPLETED_ACTION == intent.action) {
                roller?.run {
                    val metricId = -8
                    // showcaseId is parsed with toInt, which throws on a non-numeric id.
                    MRGSMetrics.addMetric(metricId, 1, 0, showcaseId.toInt())
                }
                showListener?.onShowFinished()
            }

            this@ShowcaseImpl.context?.let {
                LocalBroadcastManager.getInstance(it).unregisterReceiver(showCompletedReceiver)
            }
        }
    }

    interface AdsLoadListener {

        fun onRollerLoaded(roller_ad: RollerAds?)

        fun onAdvertisingLoadingError()

    }

    companion object {
        /**
         * 6 hours, which is 21,600,000 milliseconds, measured against the stored "timestamp"
         * preference.
         */
        val CACHE_LIFETIME = TimeUnit.HOURS.toMillis(6)

        private const val SHOW_COMPLETED_ACTION = "games.my.mrgs.showcase.action.SHOW_COMPLETED"
    }

}
