/*
 * Connects the authentication module to server calls and web pages for one project. It derives the
 * account host from settings, checks subscription status, opens a signed hub link in an external
 * viewer and starts the subscription page. Background work runs in a private coroutine scope, and
 * user callbacks are delivered on the main dispatcher. Session-token polling is delegated to a
 * SessionTokenManager that shares the api instance and reads the host through getAuthHost. The
 * subscription page's continue and close events drive setSessionToken and then
 * runSessionTokenChecking, in that order.
 */
package games.my.mrgs.authentication.mygames.internal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSApplication
import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSUsers
import games.my.mrgs.MRGService
import games.my.mrgs.authentication.MRGSAccessToken
import games.my.mrgs.authentication.MRGSAuthentication
import games.my.mrgs.authentication.MRGSCredentials
import games.my.mrgs.authentication.MRGSMyGamesAuthParams
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.internal.AuthErrors
import games.my.mrgs.authentication.internal.AuthUtils
import games.my.mrgs.authentication.internal.utils.getUser
import games.my.mrgs.authentication.internal.utils.isWebViewAvailable
import games.my.mrgs.authentication.mygames.MRGSMyGames
import games.my.mrgs.authentication.mygames.MRGSMyGamesHubPage
import games.my.mrgs.authentication.mygames.internal.api.ServerApi
import games.my.mrgs.authentication.mygames.internal.api.ServerApiImp
import games.my.mrgs.authentication.mygames.internal.ui.subscription.MyGamesSubscriptionActivity
import games.my.mrgs.internal.MRGSDefine
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.utils.DeviceUtils
import games.my.mrgs.internal.utils.getDeviceId
import games.my.mrgs.utils.optional.BiConsumer
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.TreeMap
import java.util.UUID

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class MyGamesKt(
    private val projectId: String,
    internal val settings: MRGSMyGamesAuthParams,
    onCredentialChanged: (MRGSCredentials) -> Unit
) {

    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope, so later calls can
     * still start coroutines.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName("MRGSMyGamesAuth"))
    private val api: ServerApi
    private val sessionTokenManager: SessionTokenManager

    init {
        val host = (MRGService.getInstance() as MRGServiceImpl).getHost()
        api = ServerApiImp(projectId, host)
        // The manager gets a function reference rather than a string, so it reads the host from
        // settings each time it calls it.
        sessionTokenManager = SessionTokenManager(api, ::getAuthHost, onCredentialChanged)
    }

    /**
     * A host with an http or https scheme is reduced to its bare host. Any other value gets an
     * "account." prefix, and an empty value falls back to the built-in default. For example,
     * "example.com" with isDevEnvironment becomes "account.dev-example.com".
     */
    fun getAuthHost(): String {
        // http://host.xx or https://host.xx
        var host = settings.host
        if (!host.isNullOrEmpty() && (host.startsWith("http://") || host.startsWith("https://"))) {
            host = Uri.parse(host).host
        } else {
            host = when (host.isNullOrEmpty()) {
                false -> { "account.$host" }
                else  -> { "account.my.games" }
            }
            // The dev rewrite applies only to values without a scheme, so a full URL is used as
            // given even in the dev environment.
            if (settings.isDevEnvironment) {
                host = host.replace("account.", "account.dev-")
            }
        }
        return host!!
    }

    /**
     * Both the result and any error reach the callback on the main dispatcher. Every failure path
     * reports false together with an error.
     */
    fun isSubscribed(callback: BiConsumer<Boolean, MRGSError>) {
        coroutineScope.launch {
            val myGames: MRGSAuthentication = MRGSMyGames.getInstance()
            // A logged-out user short-circuits with false and a notLoggedIn error, without calling
            // the server.
            if (!myGames.isLoggedIn) {
                withContext(Dispatchers.Main) { callback.accept(false, AuthErrors.notLoggedIn()) }
                return@launch
            }
            try {
                val user = myGames.getUser()
                val language: String = MRGSDevice.getInstance().language
                val userId: String = user.userId
                val result = api.isSubscribed(userId, language)
                withContext(Dispatchers.Main) { callback.accept(result, null) }
            } catch (t: Exception) {
                MRGSLog.error("MRGSMyGamesAuth#isSubscribed failed, cause: ", t)
                withContext(Dispatchers.Main) { callback.accept(false, AuthErrors.apiError(t.message)) }
            }
        }
    }

    /**
     * Builds a query string, signs it with an MD5 hash and opens the result with ACTION_VIEW.
     * Nothing happens until the device UDID callback fires, because deviceId is added and the link
     * is assembled inside that callback.
     */
    fun openHub(page: MRGSMyGamesHubPage?, user: MRGSUser?, accessToken: MRGSAccessToken?) {
        // Common params
        val parameters = TreeMap<String, String> { a, b -> a!!.compareTo(b!!, ignoreCase = true) }
        parameters["t"] = MRGS.timeUnix().toString()
        parameters["platform"] = "Android"
        MRGSApplication.getInstance().run {
            parameters["appId"] = appId
            if (!applicationVersion.isNullOrEmpty()) {
                parameters["appVersion"] = applicationVersion!!
            }
            if (!applicationBuild.isNullOrEmpty()) {
                parameters["appBuild"] = applicationBuild!!
            }
        }
        MRGSUsers.getInstance().run {
            if (!currentUserId.isNullOrEmpty()) {
                parameters["userId"] = currentUserId!!
            }
            if (!nickname.isNullOrEmpty()) {
                parameters["nickname"] = nickname!!
            }
        }
        MRGSDevice.getInstance().run {
            if (!country.isNullOrEmpty()) {
                parameters["country"] = country!!
            }
            if (!language.isNullOrEmpty()) {
                parameters["language"] = language!!
            }
        }
        DeviceUtils.getAppsFlyerId().run {
            if (!isNullOrEmpty()) {
                parameters["appsflyerId"] = this
            }
        }

        // Page params
        page?.let {
            // Page params are sorted and joined as key=value pairs, and pairs with an empty key or
            // value are dropped. The result is encoded so its own & and = do not split the outer
            // query.
            val path = StringBuilder()
            for ((key, value) in it.params.toSortedMap()) {
                if (key.toString().isNotEmpty() && value.toString().isNotEmpty()) {
                    if (path.isNotEmpty()) path.append("&")
                    path.append("${key}=${value}")
                }
            }
            if (path.isNotEmpty()) {
                parameters["path"] = Uri.encode(path.toString())
            }
        }

        // Additional params
        user?.run {
            if (!userId.isNullOrEmpty()) {
                parameters["mygamesUserId"] = userId
            }
        }
        accessToken?.let {
            // An expired token is left out entirely rather than sent.
            if (!AuthUtils.isExpired(it)) {
                parameters["mygamesAccessToken"] = it.accessToken!!
            }
        }
        val storeCountryCode = MRGS.getUserDefaults("billing.country_code", null)
        if (!storeCountryCode.isNullOrEmpty()) {
            parameters["storeCountryCode"] = storeCountryCode
        }

        // UDID
        MRGSDevice.getInstance().getOpenUDID {
            parameters["deviceId"] = it!!

            // The hash input is exactly this joined string plus two suffixes. Any change to the
            // order or formatting of entries changes the hash.
            val link = StringBuilder()
            for (parameter in parameters.entries) {
                if (link.isNotEmpty()) link.append("&")
                link.append("${parameter.key}=${parameter.value}")
            }

            // Calculate hash
            val plainHash = link.toString() +
                "&" + MRGSDefine.show_encript_string(MRGSDefine.SERVER_ENCRYPT) +
                "&" + MRGSApplication.getInstance().appSecret
            val hash = MRGS.md5(plainHash)

            // Create link with hash
            val host = (MRGService.getInstance() as MRGServiceImpl).getHost()
            val urlWithHash = host.mrgsHost + "pub/mygamesHub.php?$link&hash=$hash"
            try {
                MRGSLog.d("MRGSMyGamesAuth try to open MyGames Hub: " + host.mrgsHost + "pub/mygamesHub.php")
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlWithHash))
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                MRGService.getAppContext()!!.startActivity(intent)
            } catch (ex: java.lang.Exception) {
                MRGSLog.error("MRGSMyGamesAuth couldn't open MyGames Hub, cause: ", ex)
            }
        }
    }

    /**
     * Both checking entry points run the manager's work inside the private scope instead of on the
     * caller's thread.
     */
    fun restoreAndRunSessionTokenChecking() {
        coroutineScope.launch { sessionTokenManager.restoreAndRunSessionTokenChecking() }
    }

    fun runSessionTokenChecking() {
        coroutineScope.launch { sessionTokenManager.runSessionTokenChecking() }
    }

    fun setSessionToken(token: String?) {
        sessionTokenManager.setSessionToken(token)
    }

    fun stopSessionTokenChecking() {
        sessionTokenManager.stopSessionTokenChecking()
    }

    /**
     * Runs in the background scope. A missing WebView is the only case that reaches the callback,
     * on the main dispatcher.
     */
    fun subscribe(activity: Activity, email: String? = null, callback: ((MRGSError) -> Unit)?) {
        coroutineScope.launch {
            // WebView
            if (!isWebViewAvailable(activity)) {
                withContext(Dispatchers.Main) { callback?.invoke(AuthErrors.apiError("WebView is not available.")) }
                return@launch
            }

            // Create URL
            val uriBuilder = Uri.parse("https://${getAuthHost()}").buildUpon()
                .path("/subscription/")
                .appendQueryParameter("client_id", settings.clientId)
            if (!email.isNullOrEmpty()) {
                uriBuilder.appendQueryParameter("email", email)
            }
            val ingameId = MRGSUsers.getInstance().currentUserId
            if (!ingameId.isNullOrEmpty()) {
                uriBuilder.appendQueryParameter("ingame_id", ingameId)
            }

            // Session
            val provider = MRGSMyGames.getInstance() as MyGamesWrapper
            val accessToken = provider.getAccessToken()
            // A valid access token replaces the session-token flow, so no event listener is
            // attached and no polling follows.
            if (accessToken != null && !AuthUtils.isExpired(accessToken)) {
                uriBuilder.appendQueryParameter("access_token", accessToken.accessToken)
                val url = uriBuilder.build().toString()
                MyGamesSubscriptionActivity.start(activity, url)
            } else {
                val session = StringBuilder()
                // The session token is the device id (when present), a random UUID and the in-game
                // id (when present), joined with dashes. For example, device "d1" and user "42"
                // give "d1-<uuid>-42".
                MRGSDevice.getInstance().getDeviceId()?.let { if (!it.isNullOrEmpty()) { session.append(it).append("-") } }
                if (!ingameId.isNullOrEmpty()) {
                    session.append(UUID.randomUUID().toString()).append("-").append(ingameId)
                } else {
                    session.append(UUID.randomUUID().toString())
                }

                val sessionToken = session.toString()
                uriBuilder.appendQueryParameter("session_token", sessionToken)
                val url = uriBuilder.build().toString()
                // The listener holds per-page state. Polling starts only if continue was pressed
                // before the page closed.
                MyGamesSubscriptionActivity.start(activity, url, object : MyGamesSubscriptionActivity.OnSubscriptionEvent {
                    var wasContinuePressed = false

                    override fun onClosed() {
                        if (wasContinuePressed) {
                            runSessionTokenChecking()
                        }
                    }

                    override fun onContinuePressed() {
                        wasContinuePressed = true
                        // The token is stored as soon as continue is pressed, so it is already set
                        // when onClosed starts the checking.
                        setSessionToken(sessionToken)
                    }
                })
            }
        }
    }
}
