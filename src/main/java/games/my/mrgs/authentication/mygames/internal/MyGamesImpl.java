/*
 * Handles sign-in for the mygames social network. It keeps one access token and one cached user in
 * memory and mirrors both to files under the documents directory. Subscription, session-token
 * checking and the hub are handed to a Kotlin delegate. Login runs in a web view or a custom tab;
 * LoginResultHandler stores the token and then uses the returned user or fetches one through
 * UserInfoHandler. Token reads go through refreshToken, which answers from the cache until the
 * token is almost expired and otherwise joins all waiting callers onto one request. A failed
 * refresh, unless the connection was lost, wipes the token and the user and raises an external
 * logout event.
 */
package games.my.mrgs.authentication.mygames.internal;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSSocial;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAuthenticationError;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSMyGamesAuthParams;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.internal.AccessTokenStorage;
import games.my.mrgs.authentication.internal.AuthDiagnostic;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.internal.AuthUtils;
import games.my.mrgs.authentication.internal.Credentials;
import games.my.mrgs.authentication.internal.utils.CustomTabsUtils;
import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.authentication.mygames.MRGSMyGamesHubPage;
import games.my.mrgs.authentication.mygames.internal.request.RefreshTokenRequest;
import games.my.mrgs.authentication.mygames.internal.request.UserRequest;
import games.my.mrgs.authentication.mygames.internal.ui.MyGamesLoginController;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.utils.Consumers;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSParcelableUtil;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MyGamesImpl extends MRGSMyGames {

    private static final String DEFAULT_DOMAIN = "my.games";
    /**
     * getHost fills the %s with the domain, after an optional dev- prefix.
     */
    private static final String DEFAULT_HOST = "https://account.%s/oauth2/";

    private final MRGSMyGamesAuthParams settings;
    /**
     * Cleared by the first onAppStart call, so restoring session-token checking is tried at most
     * once per instance.
     */
    private final AtomicBoolean isFistCheckTokenAsStart = new AtomicBoolean(true);
    private final UserStorage userStorage;
    private final AccessTokenStorage authStorage;
    private final MyGamesKt kotlinDelegate;

    /**
     * Empty when no user is cached in memory; setUser and resetUser keep it in step with the user
     * file.
     */
    private Optional<MRGSUser> userOptional;
    /**
     * A null value means logged out; setToken and resetToken change it in memory and storage
     * together.
     */
    private MRGSAccessToken accessToken;
    private boolean isLocalizationEnabled = false;

    private final String appId;
    /**
     * Holds at most one subscription result that arrived while no listener was set. A newer result
     * overwrites it, and setToken discards it.
     */
    private MRGSCredentials missedSubscriptionCredentials = null;
    private boolean shouldHideBrandOccurrences = false;
    private boolean ignoreCachedSession = false;

    private MRGSAuthentication.OnExternalLogoutListener externalLogoutListener;
    /**
     * Set when a refresh failure logged the user out while no external logout listener was
     * registered; the next listener receives it once.
     */
    private boolean pendingExternalLogout;
    private MRGSMyGames.OnSubscriptionListener subscriptionListener;
    private String showAuthButton = null;
    private List<String> signupExclude = Collections.emptyList();
    /**
     * Callers waiting for the refresh request in flight. The list also serves as its own lock, and
     * a non-empty list means a request is already running.
     */
    private final List<BiConsumer<MRGSAccessToken, MRGSError>> authInfoCallbacks = new ArrayList<>();

    public MyGamesImpl(@NonNull String appId,
                       @NonNull String documentDirPath,
                       @NonNull MRGSMyGamesAuthParams params) {
        this.appId = appId;
        this.settings = params;

        userStorage = new UserStorage(documentDirPath);
        authStorage = AccessTokenStorage.createMyGamesStorage(documentDirPath);

        // Restores the cached user and token from disk; the token is read under the social id
        // "mygames".
        userOptional = userStorage.readUser();
        accessToken = authStorage.readToken(getSocialId());
        kotlinDelegate = new MyGamesKt(appId,
                params,
                this::onSubscribed);

        // A restored session is refreshed at once with a no-op callback. refreshToken returns
        // early if the token is not yet almost expired.
        if (isLoggedIn()) {
            refreshToken(Consumers.emptyBiConsumer());
        }

        MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic.class).myGamesInitialized();
    }

    @Override
    public void isSubscribed(@NonNull BiConsumer<Boolean, MRGSError> callback) {
        kotlinDelegate.isSubscribed(callback);
    }

    public void setLocalisationEnabled(boolean enable) {
        MRGSLog.function();
        isLocalizationEnabled = enable;
    }

    private void fetchUser(String token, final MRGSAuthentication.UserCallback callback) {
        // Only the host part of getHost's URL is passed on, so the scheme and the /oauth2/ path
        // are dropped.
        String host = Uri.parse(getHost()).getHost();
        new UserRequest(appId, token, host, settings.isDevEnvironment()).getUser(callback);
    }

    @Nullable
    private String getLocale() {
        // Returns null unless localization was enabled. "en" becomes "en_US", and any other code x
        // becomes x plus "_" plus x in upper case, so "de" gives "de_DE".
        if (!isLocalizationEnabled) {
            return null;
        }

        String lang = MRGSDevice.getInstance().getLanguage();

        if (MRGSStringUtils.isEmpty(lang)) {
            return null;
        }

        return lang.equals("en") ? "en_US" : lang + "_" + lang.toUpperCase();
    }

    /**
     * Called by the Kotlin delegate when a subscription yields credentials. They become the
     * current session the same way a login would. It returns Unit because the delegate takes a
     * Kotlin function.
     */
    private Unit onSubscribed(MRGSCredentials credentials) {

        setUser(credentials.getUser());
        setToken(credentials.getAccessToken());
        MRGSSocial.onLogin("mygames");
        // Runs after setToken because sendUserInfoToMRGS reads the accessToken field.
        sendUserInfoToMRGS(credentials.getUser());
        // Read once into a local so that the null check and the posted call use the same listener,
        // even if it is replaced meanwhile.
        MRGSMyGames.OnSubscriptionListener listener = subscriptionListener;
        if (listener != null) {
            ThreadUtils.runOnUiThread(() -> notifySubscribedListener(listener, credentials));
        } else {
            // Delivered once a subscription listener is set.
            missedSubscriptionCredentials = credentials;
        }
        return Unit.INSTANCE;
    }

    @Override
    public void getCurrentUser(@NonNull final MRGSAuthentication.UserCallback callback) {
        MRGSLog.function();

        // When logged out, the error reaches the caller synchronously on its own thread. A cached
        // user is also returned synchronously, and only a cache miss goes to a background thread.
        if (!isLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }

        if (userOptional.isPresent()) {
            callback.onSuccess(userOptional.get());
            return;
        }
        MRGSThreadUtil.invokeInBackground(() -> loadCurrentUser(callback));
    }

    private static void deliverUserSuccess(MRGSAuthentication.UserCallback callback, MRGSUser user) {
        callback.onSuccess(user);
    }

    private void loadCurrentUser(final MRGSAuthentication.UserCallback callback) {
        // Re-reads the file first because the in-memory copy may be empty while the file still
        // holds a user. Only when both are empty does it ask the server with the current access
        // token.
        MRGSUser user = userStorage.readUser().orElse(null);

        if (user != null) {
            userOptional = Optional.of(user);
            MRGSThreadUtil.runOnUiThread(() -> deliverUserSuccess(callback, user));
            return;
        }

        fetchUser(accessToken.getAccessToken(),
                new MRGSAuthentication.UserCallback() {
                    @Override
                    public void onError(@NonNull final MRGSError error) {
                        MRGSThreadUtil.runOnUiThread(() -> deliverUserError(callback, error));
                    }

                    @Override
                    public void onSuccess(@NonNull final MRGSUser user) {
                        // Caches the fetched user before answering, so later getCurrentUser calls
                        // are served from memory.
                        setUser(user);
                        sendUserInfoToMRGS(user);
                        MRGSThreadUtil.runOnUiThread(() -> deliverUserSuccess(callback, user));
                    }
                });
    }

    private static void deliverUserError(MRGSAuthentication.UserCallback callback, MRGSError e) {
        callback.onError(e);
    }

    @NonNull
    public String getHost() {
        // The dev- prefix goes only in front of a bare domain. With no configured host, dev mode
        // fills DEFAULT_HOST with "dev-my.games".
        String prefix = settings.isDevEnvironment() ? "dev-" : "";

        if (MRGSStringUtils.isEmpty(settings.getHost())) {
            return String.format(DEFAULT_HOST, prefix + DEFAULT_DOMAIN);
        }

        String host = settings.getHost();

        // A host with a scheme is returned as is, with no prefix and no oauth2 path. A bare domain
        // d becomes DEFAULT_HOST filled with the prefix plus d.
        if (host.startsWith("http://") || host.startsWith("https://")) {
            return host;
        }

        return String.format(DEFAULT_HOST, prefix + host);
    }

    @Override
    @NonNull
    public String getSocialId() {
        MRGSLog.function();
        return "mygames";
    }

    @Override
    public void getUserAvatar(@NonNull final MRGSUser user, @NonNull MRGSAvatarCallback callback) {
        getUserAvatar(user, 0, 0, callback);
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback) {
        MRGSLog.function();
        // Avatars always fail for this network, whatever size is asked for.
        callback.onError(AuthErrors.notSupported("Avatar not supported for MyGames login."));
    }

    @Override
    public boolean isLoggedIn() {
        MRGSLog.function();

        // A token object whose access token string is empty still counts as logged out.
        return accessToken != null && !MRGSStringUtils.isEmpty(accessToken.getAccessToken());
    }

    @Override
    public void isLoggedIn(@NonNull BiConsumer<Boolean, MRGSError> consumer) {
        // Answers synchronously on the caller's thread and never passes an error.
        consumer.accept(isLoggedIn(), null);
    }

    @Override
    public void login(@NonNull final MRGSLoginCallback callback) {
        MRGSLog.d("MyGames start login from deprecated method.");
        // The current activity may be null; login(Activity, ...) then reports "No activity
        // attached."
        login(MRGService.getInstance().getCurrentActivity(), callback);
    }

    private static void acceptRefreshResult(BiConsumer<MRGSAccessToken, MRGSError> consumer,
                                            MRGSAccessToken token,
                                            MRGSError error) {
        consumer.accept(token, error);
    }

    @Override
    public void logout() {
        MRGSLog.function();
        // Clears the token file and the user file. The external logout listener is not told; only
        // a failed refresh does that.
        resetToken();
        resetUser();
    }

    public @Nullable MRGSAccessToken getAccessToken() {
        return accessToken;
    }

    @Override
    public void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> consumer) {
        MRGSLog.function();
        Preconditions.checkNotNull(consumer, "callback cannot be null.");
        // Goes through refreshToken, so the consumer may receive the cached token at once or a new
        // one later on the UI thread.
        refreshToken(consumer);
    }

    public void onAppStart() {
        // The flag is flipped before the login check, so a user who is logged in at the first
        // start never gets checking restored by later calls either.
        if (isFistCheckTokenAsStart.compareAndSet(true, false) && !isLoggedIn()) {
            kotlinDelegate.restoreAndRunSessionTokenChecking();
        }
    }

    @Override
    public void openHub() {
        openHub(null);
    }

    @Override
    public void setExcludedNetworks(@Nullable List<String> exclude) {
        MRGSLog.function();
        // A null list means no exclusions. A non-null list is stored as passed and used by later
        // logins.
        signupExclude = exclude == null ? Collections.emptyList() : exclude;
    }

    @Override
    public void setHideBrandOccurrences(boolean hide) {
        MRGSLog.function();
        shouldHideBrandOccurrences = hide;
    }

    @Override
    public void setIgnoreCachedSession(boolean ignore) {
        MRGSLog.function();
        ignoreCachedSession = ignore;
    }

    @Override
    public boolean shouldIgnoreCachedSession() {
        MRGSLog.function();
        return ignoreCachedSession;
    }

    @Override
    public void setOnExternalLogoutListener(@Nullable MRGSAuthentication.OnExternalLogoutListener listener) {
        MRGSLog.function();
        this.externalLogoutListener = listener;

        // A logout that is still waiting is delivered synchronously on the caller's thread as soon
        // as a non-null listener arrives, and only once.
        if (pendingExternalLogout && listener != null) {
            listener.onUserLogout(getSocialId());
            pendingExternalLogout = false;
        }
    }

    @Override
    public void setOnSubscriptionListener(@Nullable MRGSMyGames.OnSubscriptionListener listener) {
        MRGSLog.d("MRGSMyGamesAuth#setOnSubscriptionListener - " + listener);
        subscriptionListener = listener;

        // Hands over a result that arrived with no listener, and clears it first so it is
        // delivered once.
        MRGSCredentials credentials = missedSubscriptionCredentials;
        if (listener != null && credentials != null) {
            missedSubscriptionCredentials = null;
            ThreadUtils.runOnUiThread(() -> notifySubscribedListener(listener, credentials));
        }
    }

    private static void notifySubscribedListener(MRGSMyGames.OnSubscriptionListener listener,
                                                 MRGSCredentials credentials) {
        listener.onSubscribed(credentials);
    }

    private void notifyExternalLogout() {
        externalLogoutListener.onUserLogout(getSocialId());
    }

    /**
     * Without a listener the event is remembered for setOnExternalLogoutListener instead of being
     * lost.
     */
    private void notifyAboutLogout() {
        if (externalLogoutListener != null) {
            MRGSThreadUtil.runOnUiThread(this::notifyExternalLogout);
        } else {
            pendingExternalLogout = true;
        }
    }

    @Override
    public void setPrimaryNetwork(@Nullable String network) {
        MRGSLog.function();
        showAuthButton = network;
    }

    @Override
    public boolean shouldHideBrandOccurrences() {
        MRGSLog.function();
        return shouldHideBrandOccurrences;
    }

    private void notifyRefreshToken(@Nullable MRGSAccessToken token,
                                    @Nullable MRGSError error) {
        synchronized (authInfoCallbacks) {
            // Takes a snapshot and clears the list under the lock, so a caller arriving afterwards
            // starts a fresh refresh. Each waiting callback is posted to the UI thread with the
            // same result.
            final List<BiConsumer<MRGSAccessToken, MRGSError>> listeners = new ArrayList<>(authInfoCallbacks);
            authInfoCallbacks.clear();

            for (final BiConsumer<MRGSAccessToken, MRGSError> consumer : listeners) {
                MRGSThreadUtil.runOnUiThread(() -> acceptRefreshResult(consumer, token, error));
            }
        }
    }

    private void refreshToken(@NonNull final BiConsumer<MRGSAccessToken, MRGSError> callback) {
        // Without a token the error is given at once on the caller's thread, and no request is
        // made.
        if (accessToken == null) {
            MRGSLog.d("MRGSMyGames skip refresh token cause: the user is logout");
            callback.accept(null, AuthErrors.notLoggedIn());

            return;
        }

        // A token that is still current is returned synchronously with no network call.
        if (!AuthUtils.isAlmostExpired(accessToken)) {
            MRGSLog.d("MRGSMyGames skip refresh token, cause: Auth data is up-to-date.");
            callback.accept(accessToken, null);

            return;
        }

        boolean shouldRequestToken;

        // Only the first waiting caller starts a request; the others get the shared result.
        synchronized (authInfoCallbacks) {
            // For example, caller A finds the list empty and sends the request; caller B, arriving
            // before the answer, is only queued; both then get A's result.
            shouldRequestToken = authInfoCallbacks.isEmpty();
            authInfoCallbacks.add(callback);
        }

        if (!shouldRequestToken) {
            return;
        }

        // The token secret is the refresh token sent to the server.
        final String refreshToken = accessToken.getTokenSecret();
        final String host = Uri.parse(getHost()).getHost();
        final boolean devEnvironment = settings.isDevEnvironment();
        new RefreshTokenRequest(appId, refreshToken, host, devEnvironment).getToken(new MRGSLoginCallback() {
            @Override
            public void onError(@NonNull MRGSError error) {
                MRGSLog.vp("MRGSMyGames refresh token error: " + error);

                // Only a lost connection keeps the session, so a later refresh can still succeed.
                // Any other failure logs the user out, deletes both files and raises the external
                // logout event.
                if (error.getErrorCode() != MRGSAuthenticationError.NO_CONNECTION.code) {
                    resetToken();
                    resetUser();

                    notifyAboutLogout();
                }

                notifyRefreshToken(null, error);
            }

            @Override
            public void onSuccess(@NonNull MRGSCredentials credentials) {
                MRGSLog.vp("MRGSMyGames refresh token success");
                MRGSAccessToken token = credentials.getAccessToken();

                // setToken also saves the token, stops the delegate's session-token checking and
                // drops missed subscription results.
                setToken(credentials.getAccessToken());

                if (credentials.getUser() != null) {
                    setUser(credentials.getUser());
                }

                // A success without a token is passed to the waiting callers as an API error.
                notifyRefreshToken(token, token == null ? AuthErrors.apiError("Unknown error") : null);
            }
        });
    }

    @Override
    public void login(@NonNull Activity activity,
                      @NonNull final MRGSLoginCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "MRGSLoginCallback cannot be null.");

        // Guards callers that pass a null activity, such as the login overload that uses the
        // current activity.
        if (activity == null) {
            callback.onError(AuthErrors.apiError("No activity attached."));
            return;
        }

        String clientId = settings.getClientId();
        final boolean developerEnvironment = settings.isDevEnvironment();
        final LoginResultHandler loginHandler = new LoginResultHandler(callback);
        try {
            final String packageName = CustomTabsUtils.getPackage(activity);

            // Uses a web view when brand occurrences must be hidden, when MRGS.isISRGSupported()
            // returns false, or when no custom tabs package was found. Otherwise it uses custom
            // tabs with that package.
            if (shouldHideBrandOccurrences || !MRGS.isISRGSupported() || MRGSStringUtils.isEmpty(packageName)) {
                MyGamesLoginController.loginInWebView(activity,
                        appId,
                        clientId,
                        getLocale(),
                        shouldHideBrandOccurrences,
                        developerEnvironment,
                        showAuthButton,
                        signupExclude,
                        loginHandler);
            } else {
                MyGamesLoginController.loginInChromeTabs(activity,
                        appId,
                        clientId,
                        getLocale(),
                        developerEnvironment,
                        showAuthButton,
                        signupExclude,
                        packageName,
                        loginHandler);
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from either login path is reported as a destroyed activity.
            // It is logged, queued for the server and returned to the caller.
            String msg = "Activity : " + activity.getClass() + " has been destroyed";
            MRGSLog.vp(msg);
            sendLogToServer(msg + " " + e.getMessage());
            callback.onError(AuthErrors.apiError(msg));
        }
    }

    /**
     * Builds a HandleException request with a GET action and POST Description and Reason fields,
     * then adds it to the transfer manager's sending buffer.
     */
    private void sendLogToServer(String msg) {
        MRGSLog.d(msg);
        StringBuffer description = new StringBuffer();
        description.insert(0, msg + "\n");

        MRGSMap query = new MRGSMap();
        query.put("GET", new MRGSMap("action", "HandleException"));
        MRGSMap post = new MRGSMap();
        post.put("Description", description.toString());
        post.put("Reason", "Authentication MyGames Log");
        query.put("POST", post);
        description.setLength(0);

        MRGSTransferManager.addToSendingBuffer(query);
    }

    private void sendUserInfoToMRGS(MRGSUser user) {
        // Merges the user bundle with one built from the current accessToken field, so the token
        // must be set before this call.
        Bundle info = AuthUtils.toBundle("mygames", user);
        info.putAll(AuthUtils.toBundle(accessToken));
        MRGSSocial.setUserInfo(info);
    }

    @Override
    public void openHub(@Nullable MRGSMyGamesHubPage page) {
        // Either value may be null when logged out; the delegate receives them as they are.
        MRGSUser user = userOptional.orElse(null);
        MRGSAccessToken token = getAccessToken();
        kotlinDelegate.openHub(page, user, token);
    }

    @Override
    public void subscribe(@NonNull Activity activity) {
        subscribe(activity, null, null);
    }

    @Override
    public void subscribe(@NonNull Activity activity, @Nullable Consumer<MRGSError> consumer) {
        subscribe(activity, null, consumer);
    }

    @Override
    public void subscribe(@NonNull Activity activity, @Nullable String network) {
        subscribe(activity, network, null);
    }

    @Override
    public void subscribe(@NonNull Activity activity, @Nullable String network, @Nullable Consumer<MRGSError> consumer) {
        // Adapts the Java consumer to a Kotlin function; with a null consumer, subscribe errors
        // are dropped.
        kotlinDelegate.subscribe(activity, network, error -> deliverSubscribeError(consumer, error));
    }

    private static Unit deliverSubscribeError(Consumer<MRGSError> consumer, MRGSError error) {
        if (consumer != null) {
            consumer.accept(error);
        }

        return Unit.INSTANCE;
    }

    @Override
    public void login(@NonNull Activity activity,
                      @Nullable List<String> excludes,
                      @NonNull final MRGSLoginCallback callback) {
        MRGSLog.function();
        login(activity, callback);
    }

    @Override
    public void login(@Nullable List<String> excludes, @NonNull final MRGSLoginCallback callback) {
        MRGSLog.function();
        login(callback);
    }

    private void resetToken() {
        // Clears memory and storage together, so isLoggedIn stays false after a restart.
        accessToken = null;
        authStorage.clear();
    }

    private void resetUser() {
        userOptional = Optional.empty();
        // Removes the user file too, so loadCurrentUser cannot restore the old user.
        userStorage.getFile().delete();
    }

    /**
     * Every new token ends any session-token checking and discards a subscription result that was
     * never delivered.
     */
    private void setToken(@NonNull final MRGSAccessToken token) {
        accessToken = token;
        authStorage.save(token);
        kotlinDelegate.setSessionToken(null);
        kotlinDelegate.stopSessionTokenChecking();
        missedSubscriptionCredentials = null;
    }

    public final void setUser(@NonNull final MRGSUser user) {
        userOptional = Optional.of(user);
        // The user is stored encoded with the storage key.
        MRGSFileManager.writeFile(MRGS.encode(MRGSParcelableUtil.marshall(user), userStorage.key.getBytes()),
                userStorage.getFile());
    }

    /**
     * Wraps the caller's login callback. Errors are posted to the UI thread, and success goes
     * through UserInfoHandler.
     */
    public final class LoginResultHandler implements MRGSLoginCallback {

        public final MRGSLoginCallback callback;

        public LoginResultHandler(MRGSLoginCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onError(@NonNull final MRGSError error) {
            MRGSLog.vp("MRGSMyGames login error: " + error);
            MRGSThreadUtil.runOnUiThread(() -> callback.onError(error));
        }

        @Override
        public void onSuccess(@NonNull MRGSCredentials credentials) {
            MRGSLog.vp("MRGSMyGames login success");
            MRGSSocial.onLogin("mygames");

            // The handler keeps this login's token for the credentials it builds later. setToken
            // runs before any user fetch, so the session counts as logged in during the fetch.
            UserInfoHandler userInfo = new UserInfoHandler(credentials.getAccessToken(), callback);
            setToken(credentials.getAccessToken());

            // The server is asked for the user only when the login result carries none.
            if (credentials.getUser() == null) {
                fetchUser(credentials.getAccessToken().getAccessToken(), userInfo);
            } else {
                userInfo.onSuccess(credentials.getUser());
            }
        }
    }

    /**
     * Finishes a login once the user is known. It builds credentials from the kept token and the
     * user, and posts the result or the error to the UI thread.
     */
    public final class UserInfoHandler implements MRGSAuthentication.UserCallback {

        public final MRGSAccessToken accessToken;
        public final MRGSLoginCallback loginCallback;

        public UserInfoHandler(MRGSAccessToken accessToken, MRGSLoginCallback loginCallback) {
            this.accessToken = accessToken;
            this.loginCallback = loginCallback;
        }

        @Override
        public void onError(@NonNull final MRGSError error) {
            MRGSLog.vp("MRGSMyGames fetch user info error: " + error);

            MRGSThreadUtil.runOnUiThread(() -> loginCallback.onError(error));
        }

        @Override
        public void onSuccess(@NonNull MRGSUser user) {
            MRGSLog.vp("MRGSMyGames fetch user info success");

            // The credentials are built fresh under this network's social id, with the user id
            // taken from the fetched user.
            Credentials credentials = new Credentials(getSocialId());
            credentials.setAccessToken(accessToken);
            credentials.setUserId(user.getUserId());
            credentials.setUser(user);

            setUser(user);
            // Reports the user and the token to MRGS before the caller hears of the success.
            sendUserInfoToMRGS(user);

            MRGSThreadUtil.runOnUiThread(() -> loginCallback.onSuccess(credentials));
        }
    }
}
