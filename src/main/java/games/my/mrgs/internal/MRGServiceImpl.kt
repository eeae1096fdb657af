/*
 * Implements the service singleton that sets the SDK up and routes server responses back to the
 * rest of it. initialize runs once per instance. It stores params and module settings, prepares
 * identifiers and modules, creates the message Handler and installs a crash handler. It then
 * checks module versions, starts both transfer managers, queues the UTM source and sends the
 * remote config request. As the transfer listener, this object receives responses in onLoadData
 * and failures in onUploadFailed, and hands each one to the listeners registered in
 * actionListeners for its "action" value. The companion's service overloads are the entry points,
 * and both end in initialize under the class lock.
 */
package games.my.mrgs.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Message
import android.util.Log

import com.appsflyer.AppsFlyerLib

import games.my.mrgs.AppInfoProvider
import games.my.mrgs.CrashHandler
import games.my.mrgs.EncryptionUtils
import games.my.mrgs.MRGSBroadcastReceiver
import games.my.mrgs.MRGSIntegrationCheckResult
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMap
import games.my.mrgs.MRGSModuleParams
import games.my.mrgs.MRGSServerData
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.advertising.internal.requests.CampaignRequest
import games.my.mrgs.internal.config.GameConfig
import games.my.mrgs.internal.config.ConfigHolder
import games.my.mrgs.internal.config.RemoteConfigManager
import games.my.mrgs.internal.identifier.AdvertisingIdClientWrapper
import games.my.mrgs.internal.identifier.OpenUDID
import games.my.mrgs.internal.identifier.VendorIdClientWrapper
import games.my.mrgs.internal.integration.IntegrationCheckCallback
import games.my.mrgs.internal.integration.IntegrationCheckResultImpl
import games.my.mrgs.internal.integration.IntegrationLocator
import games.my.mrgs.internal.lifecycle.ActivityEventDispatcher
import games.my.mrgs.internal.lifecycle.LifecycleHolder
import games.my.mrgs.internal.utils.requireNotEmpty
import games.my.mrgs.internal.settings.SettingsManager
import games.my.mrgs.utils.MRGSJson
import games.my.mrgs.utils.MRGSStringUtils
import games.my.mrgs.utils.PreferencesUtils
import games.my.mrgs.utils.optional.Consumer

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList

/**
 * Registered as the transfer listener and as a config holder listener inside initialize.
 */
class MRGServiceImpl : MRGService(), MRGSTransferManager.Listener, ConfigHolder.ConfigListener {

    /**
     * Application context, set by initialize or setAppContext; while it is null,
     * trackReferralParams returns false.
     */
    @JvmField var appContext: Context? = null
    @JvmField var state = 0
    @JvmField
    val integrationState: ServerUrlProvider = ServerUrlProvider()
    @JvmField val activityStack = ActivityStack()
    @JvmField val moduleRegistry: ModuleManager = ModuleManager()
    @JvmField val pendingQueue = ArrayList<Any?>()
    /**
     * Listeners keyed by response action. addActionListener builds the lists, and each list is
     * copied before dispatch, so a listener may register further listeners from inside its
     * callback.
     */
    @JvmField val actionListeners = HashMap<String?, MutableList<MRGSTransferManager.Listener>>()
    @JvmField val resultListeners = ArrayList<ActivityResultListener>()

    /**
     * Created in initialize. onLoadData posts ServerData and PromoBanners results to it and
     * dereferences it with !!, so those responses need initialize to have run first.
     */
    @JvmField var messageHandler: Handler? = null

    /**
     * Set at the start of initialize, before any step that can throw, so later calls return early
     * even after a failed initialization; initialized is set only at the end.
     */
    @JvmField var initStarted = false
    @JvmField var initialized = false
    /**
     * Starts from the params in initialize. A response with isTest equal to "1" can switch it on,
     * and responses never switch it off.
     */
    @JvmField var debuggable = false
    @JvmField var testDevice = false
    @JvmField var crashReportEnabled = false
    @JvmField var utmSource: String? = null
    @JvmField var pendingObject: Any? = null
    @JvmField var appActive = false
    @JvmField var unusedCounter = 0
    /**
     * Server clock minus local clock in seconds, taken from the last response carrying
     * currentTime; null until such a response arrives.
     */
    @JvmField var serverTimeOffset: Int? = null
    /**
     * Set by initialize; without it, ServerData and PromoBanners results are only logged as
     * errors.
     */
    @JvmField var serverDataDelegate: MRGSServerData.MRGSServerDataDelegate? = null

    /**
     * Handles one server response in this order: parse the JSON, call the action listeners, update
     * the clock offset and record Tracking results. An errorText then ends processing before the
     * ServerData and PromoBanners branches.
     */
    override fun onLoadData(key: MRGSMap?, data: String?) {
        MRGSLog.function()
        MRGSLog.d("loadData = $data")

        val dict = MRGSJson.mapWithString(data)
        // Responses that do not parse, or that carry no action, are dropped before any listener
        // sees them.
        if (dict == null || dict.valueForKey("action") == null) return

        // read test flag
        if (dict.containsKey("isTest")) {
            val isTest = dict["isTest"] as String?
            debuggable = debuggable || "1" == isTest
        }
        val action = dict.valueForKey("action").toString()
        val listeners = actionListeners[action]
        if (listeners != null) {
            for (ll in ArrayList(listeners)) {
                ll.onLoadData(key, data)
            }
        }
        if (dict.containsKey("currentTime")) {
            // Example: a currentTime of 1000 received when the local timestamp is 990 gives an
            // offset of 10.
            serverTimeOffset = dict.valueForKey("currentTime").toString().toInt() - EncryptionUtils.unixTimestamp()
        }
        // An OK Tracking response clears the stored referral params and marks the referrer as
        // checked. When the request's SENDING_PARAMS had VENDOR set to true, as sendUtmSource sets
        // it, the response also stores MRGSIsSourceSent, the key sendUtmSource checks.
        if (action == "Tracking" && dict.containsKey("response")) {
            if (dict["response"] == "OK") {
                MRGSBroadcastReceiver.removeReferralParams()
                EncryptionUtils.storeBoolean("MRGSIsRefferChecked", true)
                // key must be non-null here; it is the request map whose SENDING_PARAMS the sender
                // built.
                val sendingParams: Any? = key!!.getFromPath("SENDING_PARAMS", "VENDOR")
                if (sendingParams != null && sendingParams as Boolean) {
                    EncryptionUtils.storeBoolean("MRGSIsSourceSent", true)
                }
            }
        }
        // Listeners and the time offset are already handled at this point, so an errorText only
        // skips the ServerData and PromoBanners handling below.
        val errorText = dict.valueForKey("errorText")
        if (errorText != null) {
            val text = errorText.toString()
            MRGSLog.d("action = $action")
            MRGSLog.d("errorText = $text")
            return
        }
        // The response's client map is handed to messageHandler with arg1 1000 for ServerData and
        // 1001 for PromoBanners, so MessageHandlerCallback processes it on the handler's thread.
        if (action == "ServerData") {
            val response = dict.valueForKey("response") as MRGSMap?
            if (response != null) {
                val client = response.valueForKey("client") as MRGSMap?
                if (serverDataDelegate != null) {
                    if (client != null) {
                        val msg = Message()
                        msg.arg1 = 1000
                        msg.obj = client
                        messageHandler!!.sendMessage(msg)
                    }
                } else {
                    MRGSLog.error("_loadDelegate is null")
                }
            }
        } else if (action == "PromoBanners") {
            if (serverDataDelegate != null) {
                val response = dict.valueForKey("response") as MRGSMap
                val client = response.valueForKey("client") as MRGSMap?
                if (client != null) {
                    val msg = Message()
                    msg.arg1 = 1001
                    msg.obj = client
                    messageHandler!!.sendMessage(msg)
                }
            } else {
                MRGSLog.error("_loadDelegate is null")
            }
        }
    }

    /**
     * Reads the action from the request's params.GET map, the GET/POST layout used to build
     * requests here. Returns quietly if any level is missing or no listener is registered for that
     * action.
     */
    override fun onUploadFailed(key: MRGSMap?, error: String?, data: MRGSMap?) {
        MRGSLog.error("uploadFailed error = $error")
        val params = key?.valueForKey("params") as MRGSMap? ?: return
        val dict = params.valueForKey("GET") as MRGSMap? ?: return
        val action = dict.valueForKey("action") as String?
        MRGSLog.error("action = $action uploadFailed error = $error")
        val listeners = actionListeners[action] ?: return
        for (ll in ArrayList(listeners)) {
            ll.onUploadFailed(key, error, data)
        }
    }


    /**
     * Queues the stored referral params as an immediate Tracking request and returns true only
     * when one was queued. Returns false when there is no context, no params, or the params carry
     * the _mrgs_removed marker.
     */
    fun trackReferralParams(): Boolean {
        if (appContext == null) return false
        val referrerParams = MRGSBroadcastReceiver.retrieveReferralParams()
        val dict = MRGSMap()
        dict.putAll(referrerParams)
        if (dict.size > 0) {
            if (dict.containsKey("_mrgs_removed")) return false
            val buffer = MRGSMap()
            buffer["GET"] = MRGSMap("action", "Tracking")
            buffer["POST"] = MRGSMap("tracking", dict)
            buffer["SENDING_PARAMS"] = MRGSMap("SEND_NOW", true)
            MRGSTransferManager.appendToBuffer(buffer)
            return true
        }
        return false
    }
    override fun checkIntegration() {
        checkIntegration(null)
    }

    /**
     * Reports FAILED before initialization and DISABLED when settings are not debuggable. Once a
     * previous check has completed, it runs the check at once. Otherwise it sends a
     * CampaignRequest, and the listener registered for the checkIntegration action finishes the
     * check later. The callback may be null, in which case results are only logged or dropped.
     */
    override fun checkIntegration(callback: Consumer<MRGSIntegrationCheckResult>?) {
        if (!initialized) {
            MRGSLog.error("MRGService#checkIntegration failed: MRGService wasn't initialised")
            callback?.accept(IntegrationCheckResultImpl(MRGSIntegrationCheckResult.Status.FAILED, "MRGService wasn't initialised"))
            return
        }

        val settings = SettingsManager.instance.params
        val integrationChecker = IntegrationLocator.getInstance()
        if (!settings.isDebuggable()) {
            Log.d("MRGService", "checkIntegration failed. Please enable debug mode")
            callback?.accept(IntegrationCheckResultImpl(MRGSIntegrationCheckResult.Status.DISABLED, "checkIntegration failed. Please enable debug mode"))
        } else if (integrationChecker.integrationCheckCompleted) {
            val r = integrationChecker.runIntegrationCheck(settings)
            MRGSLog.d(r.checkResult)
            callback?.accept(r)
        } else {
            val listener = IntegrationCheckCallback(integrationChecker, moduleRegistry, settings, callback)
            (MRGService.getInstance() as MRGServiceImpl).addActionListener("checkIntegration", listener)
            // getPlatform() must be non-null here.
            val request = CampaignRequest(settings.getPlatform()!!.platformName)
            moduleRegistry.onAdvertisingResponse(request)
            MRGSTransferManager.appendToBuffer(request.build())
        }
    }

    /**
     * Prefers the id from the AppsFlyer module. Without that module, it asks AppsFlyerLib directly
     * only when that class is on the classpath, and otherwise returns null.
     */
    fun getAppsFlyerId(): String? {
        val appsFlyerModule = moduleRegistry.appsFlyerProvider
        if (appsFlyerModule != null) {
            return appsFlyerModule.appsFlyerId
        } else if (ReflectionUtils.isClassAvailable("com.appsflyer.AppsFlyerLib")) {
            val af = AppsFlyerLib.getInstance()
            return af.getAppsFlyerUID(appContext)
        }
        return null
    }

    private val mrgsHost = MRGSHost()

    fun getHost(): MRGSHost = mrgsHost

    /**
     * Does nothing when the AppsFlyer library is not on the classpath.
     */
    fun setCustomerUserId(userId: String?) {
        if (ReflectionUtils.isClassAvailable("com.appsflyer.AppsFlyerLib")) {
            AppsFlyerLib.getInstance().setCustomerUserId(userId)
        }
    }

    /**
     * Call to associate your action with the corresponding listener
     *
     * @param action   callback type
     * @param listener callback action from a request
     */
    @Synchronized
    fun addActionListener(action: String?, listener: MRGSTransferManager.Listener) {
        var ls: MutableList<MRGSTransferManager.Listener>? = actionListeners[action]
        if (ls == null) {
            ls = LinkedList()
        }
        // A listener is stored at most once per action, but the same listener may sit under
        // several actions.
        if (!ls.contains(listener)) {
            ls.add(listener)
        }
        actionListeners[action] = ls
    }

    /**
     * There is no duplicate check: a listener added twice is stored twice, and
     * unregisterResultListener removes one occurrence per call.
     */
    @Synchronized
    fun registerResultListener(listener: ActivityResultListener) {
        resultListeners.add(listener)
    }

    @Synchronized
    fun unregisterResultListener(listener: ActivityResultListener) {
        resultListeners.remove(listener)
    }

    /**
     * Must run on a thread with a Looper, because the Handler created below binds to the calling
     * thread's Looper. Calls after the first only set initCalledMoreThanOnce and return.
     */
    @Synchronized
    fun initialize(context: Context,
                   params: MRGServiceParams,
                   modulesParams: List<MRGSModuleParams?>?,
                   serverDataDelegate: MRGSServerData.MRGSServerDataDelegate?) {
        if (initStarted) {
            MRGSLog.warning("MRGService initialization method was called more than once!")
            IntegrationLocator.getInstance().initCalledMoreThanOnce = true
            return
        }
        initStarted = true
        val startTime = System.currentTimeMillis()
        MRGSLog.function()
        IntegrationLocator.getInstance().bundleId = context.packageName
        IntegrationLocator.getInstance().startedInitialization = true
        MRGSLog.d(String.format("MRGS Initialization (%s:%s)", "6.0.0-b02", 11366))
        appContext = context.applicationContext
        this.serverDataDelegate = serverDataDelegate

        val appInfo = AppInfoProvider.getAppInfo() as AppInfo
        appInfo.appId = params.appId
        appInfo.appSecret = params.appSecret

        val settingsManager = SettingsManager.instance
        settingsManager.params = params.copy()
        if (modulesParams != null && !modulesParams.isEmpty()) {
            for (moduleParams in modulesParams) {
                if (moduleParams != null) {
                    // Module params are stored keyed by their class.
                    settingsManager.extras.put(moduleParams.javaClass, moduleParams.copy())
                }
            }
        }
        // appContext was assigned just above, so the !! holds.
        settingsManager.saveSettings(appContext!!)

        MRGSLog.function()
        debuggable = params.isDebuggable()
        crashReportEnabled = params.isCrashReportEnabled()
        testDevice = params.isTestDevice()
        utmSource = params.utmSource
        ReflectionUtils.throwOnError = debuggable
        // Both identifier wrappers and OpenUDID need the platform, so params must define one.
        AdvertisingIdClientWrapper.init(params.getPlatform()!!, false)
        VendorIdClientWrapper.init(params.getPlatform()!!, false)
        OpenUDID.getInstance().setPlatform(params.getPlatform())
        val socialNetworkIds = settingsManager.extras
        val modulesExtra = settingsManager.externalSdkSettings
        moduleRegistry.initModules(this, settingsManager.params, socialNetworkIds, modulesExtra)
        //////////////// INITIALIZATION
        messageHandler = Handler(MessageHandlerCallback(this))
        val current = Thread.currentThread()
        val prev = Thread.getDefaultUncaughtExceptionHandler()
        // Only the calling thread gets this handler; CrashHandler receives the previous default
        // handler.
        current.setUncaughtExceptionHandler(CrashHandler(prev))
        MRGSLog.d("initialization MRGService!")
        // Throws RuntimeException on a module version mismatch. initStarted is already true, so
        // initialization stays incomplete and cannot be retried on this instance.
        checkVersionConsistency()
        // This object becomes the transfer listener before either transfer manager starts.
        MRGSTransferManager.setListener(this)
        TransferManager.run(this)
        MRGSTransferManager.run(this)
        sendUtmSource(context)
        if (serverDataDelegate != null) {
            MRGSServerData.getInstance().enable()
        }

        // Double-checked creation so concurrent callers share one lifecycle dispatcher.
        if (LifecycleHolder.instance == null) {
            synchronized(LifecycleHolder::class.java) {
                if (LifecycleHolder.instance == null) {
                    LifecycleHolder.instance = ActivityEventDispatcher()
                }
            }
        }
        LifecycleHolder.instance.attachListener(LifecycleStartListener(this))
        // Uses the same double-checked creation as above: a RemoteConfigManager is made only when
        // no config holder exists yet.
        var configHolder = ConfigHolder.instance
        if (ConfigHolder.instance == null) {
            synchronized(ConfigHolder::class.java) {
                configHolder = ConfigHolder.instance
                if (configHolder == null) {
                    configHolder = RemoteConfigManager()
                    ConfigHolder.instance = configHolder
                }
            }
        }
        configHolder.isMobTrackingEnabled = moduleRegistry.mobTrackingBridge != null
        // The holder reports loaded configs to onConfigLoaded and also receives responses with the
        // config action. The request is sent only after both registrations.
        configHolder.listeners.add(this)
        addActionListener("config", configHolder)
        configHolder.sendConfigRequest()
        initialized = true
        IntegrationLocator.getInstance().initialized = true
        MRGSLog.d("[TIMING] MRGS.service() took ${System.currentTimeMillis() - startTime} ms")
    }



    /**
     * The item at index 0 of the activity stack is treated as current; returns null when the stack
     * is empty.
     */
    override fun getCurrentActivity(): Activity? {
        return if (activityStack.items.size == 0) null else activityStack.items[0]
    }



    override fun getServerTime(): Int {
        // Null means no server time was received yet, so 0 is returned rather than the local
        // clock.
        val offset = serverTimeOffset ?: return 0
        // Example: an offset of 10 and a local timestamp of 1000 give 1010.
        return EncryptionUtils.unixTimestamp() + offset
    }


    override fun onConfigLoaded(config: GameConfig) {
        // Forwards the config to each module that is itself a ConfigListener; other modules are
        // skipped.
        for (m in moduleRegistry.modules) {
            if (m is ConfigHolder.ConfigListener) {
                m.onConfigLoaded(config)
            }
        }
    }

    override fun isAppActive(): Boolean {
        return appActive
    }

    override fun isCrashReportEnabled(): Boolean {
        return crashReportEnabled
    }

    override fun isDebuggable(): Boolean {
        return debuggable
    }

    override fun isInitialized(): Boolean {
        return initialized
    }

    override fun isTestDevice(): Boolean {
        return testDevice
    }

    /**
     * Sends a UTM source to the server unless it was already sent. The source is taken from
     * the params or, if it is absent, from a string resource named after this package in the
     * vendor application, found through <code>createPackageContext</code>.
     *
     * @param context context used to look up the vendor application
     */
    fun sendUtmSource(context: Context) {
        var sent = false
        try {
            // A failure reading the preference is logged and treated as not sent.
            sent = PreferencesUtils.getPreferences("UserDefaultsKey").getBoolean("MRGSIsSourceSent", false)
        } catch (e: Throwable) {
            MRGSLog.error("Exception ", e)
        }
        if (sent) return
        var s: String? = null
        // A utmSource from params takes precedence over the vendor application's resource.
        if (MRGSStringUtils.isNotEmpty(utmSource)) {
            s = utmSource
        } else {
            try {
                val c = context.createPackageContext("com.my.games.vendorapp", Context.CONTEXT_RESTRICTED)
                val defPackage = context.packageName
                // getIdentifier returns 0 when no such string exists, so only a positive id is
                // read.
                val stringId = c.resources.getIdentifier(defPackage, "string", c.packageName)
                if (stringId > 0) {
                    s = c.resources.getString(stringId)
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // A missing vendor application is logged and leaves s null, so nothing is sent.
                MRGSLog.d(String.format("Could not find source app %s", "com.my.games.vendorapp"))
            }
        }
        if (s != null && s.isNotEmpty()) {
            val params = MRGSMap()
            params["GET"] = MRGSMap("action", "Tracking")
            params["POST"] = MRGSMap("tracking", MRGSMap("utm_source", s))
            // VENDOR set to true lets onLoadData store MRGSIsSourceSent once the server answers
            // OK, which stops later sends.
            params["SENDING_PARAMS"] = MRGSMap("SEND_NOW", true).addObject("VENDOR", true)
            MRGSTransferManager.appendToBuffer(params)
            // The source is stored and passed to MRGSBroadcastReceiver right away, without waiting
            // for the server's answer.
            EncryptionUtils.storeString("MRGSUtmSource", s)
            MRGSBroadcastReceiver.onVendorReceive(context, s)
        }
    }


    companion object {

        @JvmStatic
        fun checkVersionConsistency() {
            var shouldFail = false
            for (serviceName in MRGSModules.values().map { it.path + "." + it.moduleName }) {
                if (ReflectionUtils.isClassAvailable(serviceName)) {
                    try {
                        val dependenciesVersion = ReflectionUtils.getStaticFiledValue<String>(serviceName, "FRAMEWORK_VERSION")
                        MRGSLog.vp("MRGSDependenciesChecker checking " +
                                "$serviceName has version: $dependenciesVersion Framework version: 6.0.0-b02")
                        if (dependenciesVersion != null && dependenciesVersion != "6.0.0-b02") {
                            shouldFail = true
                            break
                        }
                    } catch (ex: Exception) {
                        MRGSLog.error("Error comparing MRGService version", ex)
                        shouldFail = true
                        break
                    }
                }
            }
            if (shouldFail) {
                throw RuntimeException("MRGService and MRGServiceDependencies have different version!!!")
            }
        }

        @JvmStatic
        fun setAppContext(context: Context?) {
            if (context == null) {
                MRGSLog.error("setAppContext value is null!!!")
                return
            }
            val instance = MRGService.getInstance() as MRGServiceImpl
            instance.appContext = if (context is Application) context else context.applicationContext
        }

        @JvmStatic
        fun service(appContext: Context?, appId: String?, appSecret: String?, serverDataDelegate: MRGSServerData.MRGSServerDataDelegate?) {
            if (appContext == null) {
                throw NullPointerException("context cannot be null")
            }
            requireNotEmpty(appId) { "MRGS appId cannot be null or empty" }
            requireNotEmpty(appSecret) { "MRGS appSecret cannot be null or empty" }

            val manager = SettingsManager.instance
            val isRead = try {
                manager.loadFromStream(appContext.assets.open("MRGService.xml"), appId, appSecret)
            } catch (e: IOException) {
                MRGSLog.d(SettingsManager.TAG + " couldn't check the MRGService.xml - " + e.message)
                false
            } catch (e: Throwable) {
                MRGSLog.error(SettingsManager.TAG + " MRGService.xml other error - " + e.message)
                false
            }
            if (!isRead) {
                throw IllegalArgumentException("Couldn't read MRGService.xml config! \nMake sure you put your xml config in root assets folder or use MRGService.service(Context, MRGServiceParams, List<MRGSModuleParams>, MRGSServerDataDelegate); to initialise MRGService through code. \nLearn more: https://sdk-docs.example/Doc/ru/install/android/#2-")
            }

            service(appContext, manager.params, emptyList(), serverDataDelegate)
        }

        @JvmStatic
        fun service(appContext: Context?, mrgsParams: MRGServiceParams?, moduleParams: List<MRGSModuleParams?>?, serverDataDelegate: MRGSServerData.MRGSServerDataDelegate?) {
            synchronized(MRGServiceImpl::class.java) {
                if (appContext == null) {
                    throw NullPointerException("context cannot be null")
                }
                if (mrgsParams == null) {
                    throw NullPointerException("MRGServiceParams cannot be null")
                }
                val impl = MRGService.getInstance() as MRGServiceImpl
                impl.initialize(appContext, mrgsParams, moduleParams, serverDataDelegate)
            }
        }
    }
}
