/*
 * Runs a login page either inside an embedded web view or in a browser custom tab. The static
 * entry points pack the caller's options and a LoginResultReceiver into a Bundle, and the hosting
 * UI builds a controller from that Bundle. The UI then asks getUrl for the authorization URL and
 * passes every navigation to shouldOverrideUrlLoading. When a navigation reaches the success
 * redirect path, its query is parsed into an access token and an optional user, and the returned
 * state is checked against the one that was sent. The outcome goes back through the
 * ResultReceiver, which calls the MRGSLoginCallback. Cancellation and failures take the same
 * route, carrying an error parcel instead of a token. saveStateToBundle writes the same keys the
 * constructor reads, so a recreated controller keeps the same state value.
 */
package games.my.mrgs.authentication.mygames.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.internal.AccessTokenStorage;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.internal.AuthToken;
import games.my.mrgs.authentication.internal.AuthUser;
import games.my.mrgs.authentication.internal.Credentials;
import games.my.mrgs.authentication.internal.Utility;
import games.my.mrgs.authentication.internal.WebViewController;
import games.my.mrgs.authentication.internal.WebViewInterface;
import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.authentication.mygames.internal.MyGamesUtilsKt;
import games.my.mrgs.authentication.mygames.internal.MyGamesWrapper;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.MRGSStringUtils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Implements WebViewController, so the fragment or custom-tab activity only talks to it through
 * getUrl, shouldOverrideUrlLoading, dismiss and saveStateToBundle.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MyGamesLoginController implements WebViewController {

    /**
     * These Bundle keys are shared by the static factories, the constructor and saveStateToBundle.
     * A key renamed in only one of those places silently falls back to the constructor's defaults.
     */
    private static final String EXTRA_BROWSER_PACKAGE = "browser_package";
    private static final String EXTRA_SHOULD_HIDE_BRAND = "should_hide_brand";
    private static final String EXTRA_SHOULD_USE_DEV_ENVIRONMENT = "should_use_dev_environment";
    private static final String EXTRA_LOCALE = "locale";
    private static final String EXTRA_SHOW_AUTH_BTN = "show_auth_btn";

    private static final String EXTRA_SIGNUP_EXCLUDE = "signup_exclude";
    private static final String PARAM_SHOW_AUTH_BTN = "&show_auth_btn=";
    private static final String PARAM_SIGNUP_EXCLUDE = "&signup_exclude=";
    /**
     * Used only in web view mode when shouldHideBrand is set. It replaces both the show_auth_btn
     * and the signup_exclude parameters.
     */
    private static final String EXCLUDE_ALL_THIRD_SOCIALS =
            "&signup_social=false&show_auth_btn=false";

    /**
     * Always excluded in web view mode and merged with the caller's list. Browser mode does not
     * add them.
     */
    private static final String[] EXCLUDED_NOT_SUPPORTED_SOCIALS = {"fb", "g"};

    /**
     * Result code shared by sender and receiver. onReceiveResult ignores any other code.
     */
    private static final int LOGIN_RESULT = 1233123;
    /**
     * Any navigated URL containing this substring is treated as the final redirect and
     * intercepted.
     */
    private final static String BASE_LOGIN_SUCCESS_REDIRECT = "/pub/mygamesloginsuccess.php";
    private final static String BASE_REDIRECT = "https://%spub/mygamesauth.php?mrgs_id=%s";
    /**
     * When the configured host equals this domain, createUrlPath leaves the &host= parameter out
     * of the redirect.
     */
    private static final String DEFAULT_DOMAIN = "account.my.games";
    private final static String LOGIN_RESPONSE_KEY = "LOGIN_RESPONSE";
    private final static String LOGIN_ERROR_KEY = "LOGIN_ERROR_KEY";
    private final static String USER_DATA_KEY = "USER_DATA";
    private static final String LOGIN_RESULT_RECEIVER_KEY = "LOGIN_RESULT_RECEIVER_KEY";
    private static final String APP_ID_KEY = "APP_ID_KEY";
    private static final String APP_NAME_KEY = "APP_NAME_KEY";
    private static final String CLIENT_ID_KEY = "CLIENT_ID_KEY";
    private static final String CLIENT_SOURCE_KEY = "CLIENT_SOURCE";
    private static final String WEB_VIEW_SOURCE = "WEB_VIEW";
    private static final String CHROME_TABS_SOURCE = "CHROME_CUSTOM_TAB";
    /**
     * When this key is present, the constructor reuses the saved state instead of drawing a new
     * random one.
     */
    private static final String SAVED_STATE = "saved_url_sate";

    /**
     * Held weakly, so close() does nothing if the UI has already been collected.
     */
    private final WeakReference<WebViewInterface> webView;
    private final ResultReceiver resultReceiver;
    @Nullable
    private final String appName;
    private final String clientId;
    private final String redirectUrl;
    /**
     * Sent as the state query parameter. tryParseResult rejects any redirect whose state differs.
     */
    private final String state;
    /**
     * Selects which extra-parameter routine createUrlPath applies and the support_scheme value.
     * Anything other than the custom-tab value counts as a browser flow in applyExtraParams.
     */
    private final String source;
    private final String locale;
    private final boolean shouldHideBrand;
    private final boolean shouldUseDevEnvironment;
    private final String showAuthButton;
    private final List<String> excludedSocials;
    private final String browserPackage;
    private final String appId;

    /**
     * The Bundle comes either from a static factory or from saveStateToBundle. The cast requires
     * MRGService's instance to be an MRGServiceImpl.
     */
    public MyGamesLoginController(@NonNull WebViewInterface webView, @NonNull Bundle params) {
        MRGSHost mrgsHost = ((MRGServiceImpl) MRGService.getInstance()).getHost();
        this.webView = new WeakReference<>(webView);
        this.browserPackage = params.getString(EXTRA_BROWSER_PACKAGE);
        this.resultReceiver = params.getParcelable(LOGIN_RESULT_RECEIVER_KEY);
        this.clientId = params.getString(CLIENT_ID_KEY);
        this.appId = params.getString(APP_ID_KEY);
        this.appName = params.getString(APP_NAME_KEY, null);
        this.locale = params.getString(EXTRA_LOCALE, null);
        this.shouldHideBrand = params.getBoolean(EXTRA_SHOULD_HIDE_BRAND, false);
        this.shouldUseDevEnvironment = params.getBoolean(EXTRA_SHOULD_USE_DEV_ENVIRONMENT, false);
        this.showAuthButton = params.getString(EXTRA_SHOW_AUTH_BTN, null);
        this.excludedSocials = params.getStringArrayList(EXTRA_SIGNUP_EXCLUDE);
        // The redirect target is fixed at construction, including the optional dev_env flag.
        this.redirectUrl = String.format(BASE_REDIRECT, mrgsHost.getHost(), this.appId) +
                getDevEnvironmentParameter(this.shouldUseDevEnvironment);
        // On restore the saved state is reused, so a redirect issued before recreation still
        // matches. Otherwise a fresh value comes from MRGS.random.
        this.state = params.containsKey(SAVED_STATE) ? params.getString(SAVED_STATE) :
                String.valueOf(MRGS.random(0, Integer.MAX_VALUE));
        // A missing source means the web view flow.
        this.source = params.getString(CLIENT_SOURCE_KEY, WEB_VIEW_SOURCE);
    }

    /**
     * Browser mode uses only the caller's exclusions and never hides the brand. A HashSet removes
     * duplicates, so the list's order is lost: ["vk","vk","ok"] becomes "&signup_exclude="
     * followed by vk and ok in hash order.
     */
    @NonNull
    private String applyExtraParamsBrowser(@NonNull String url) {
        if (MRGSStringUtils.isNotEmpty(showAuthButton)) {
            url += PARAM_SHOW_AUTH_BTN + showAuthButton;
        }

        if (excludedSocials != null && !excludedSocials.isEmpty()) {
            HashSet<String> socials = new HashSet<>(excludedSocials);
            StringBuilder joined = new StringBuilder();
            Iterator<String> iterator = socials.iterator();
            // A comma is appended only when another item follows, so there is never a trailing
            // comma.
            while (iterator.hasNext()) {
                joined.append(iterator.next());
                if (iterator.hasNext()) {
                    joined.append(",");
                }
            }
            url += PARAM_SIGNUP_EXCLUDE + joined.toString();
        }
        return url;
    }

    @NonNull
    private String applyExtraParamsWebView(@NonNull String url) {

        // Hiding the brand short-circuits: showAuthButton and every exclusion are ignored.
        if (this.shouldHideBrand) {
            return url + EXCLUDE_ALL_THIRD_SOCIALS;
        }

        if (MRGSStringUtils.isNotEmpty(showAuthButton)) {
            url += PARAM_SHOW_AUTH_BTN + showAuthButton;
        }
        // The built-in entries make signup_exclude never empty here. For example, caller ["vk"]
        // yields fb, g and vk joined in hash order.
        HashSet<String> socials = new HashSet<>(Arrays.asList(EXCLUDED_NOT_SUPPORTED_SOCIALS));
        if (excludedSocials != null && !excludedSocials.isEmpty()) {
            socials.addAll(excludedSocials);
        }

        StringBuilder joined = new StringBuilder();
        Iterator<String> iterator = socials.iterator();
        while (iterator.hasNext()) {
            joined.append(iterator.next());
            if (iterator.hasNext()) {
                joined.append(",");
            }
        }
        url += PARAM_SIGNUP_EXCLUDE + joined.toString();

        return url;
    }

    /**
     * Delivers the login result to the callback on the main thread.
     */
    public static class LoginResultReceiver extends ResultReceiver {

        /**
         * Public and final, so code holding the receiver can read the callback directly.
         */
        public final MRGSLoginCallback callback;

        public LoginResultReceiver(MRGSLoginCallback callback) {
            // A Handler on the main looper makes onReceiveResult run on the main thread whichever
            // thread calls send. The receiver is Parcelable, which is how it travels inside the
            // argument Bundle to the fragment or activity.
            super(new Handler(Looper.getMainLooper()));
            this.callback = callback;
        }

        @Override
        public final void onReceiveResult(int resultCode, Bundle resultData) {
            // Results with other codes are dropped without calling the callback.
            if (resultCode != LOGIN_RESULT) {
                return;
            }
            // A token means success. The user parcel is optional and only fills in the user id and
            // user when it is present and non-null.
            final MRGSAccessToken accessToken = resultData.getParcelable(LOGIN_RESPONSE_KEY);
            if (accessToken != null) {
                Credentials credential = new Credentials("mygames");
                credential.setAccessToken(accessToken);
                if (resultData.containsKey(USER_DATA_KEY)) {
                    final MRGSUser user = resultData.getParcelable(USER_DATA_KEY);
                    if (user != null) {
                        credential.setUserId(user.getUserId());
                        credential.setUser(user);
                    }
                }
                callback.onSuccess(credential);
            } else {
                final MRGSError error = resultData.getParcelable(LOGIN_ERROR_KEY);
                // A bundle with neither a token nor an error, such as one sent with a null error,
                // is reported as a cancellation.
                callback.onError(error == null ? AuthErrors.canceled() : error);
            }
        }
    }

    /**
     * Only hides the UI. The result must already have been sent, because dismissing through the UI
     * path does not resend it here.
     */
    private void close() {
        final WebViewInterface webView = this.webView.get();
        if (webView != null) {
            webView.dismiss();
        }
    }

    /**
     * When MRGService is not initialized, the token is only written to the default storage and the
     * receiver is not called, so the callback gets nothing in that case. A save failure is logged,
     * not rethrown.
     */
    private void sendLoginResultToReceiver(final MRGSAccessToken token,
            @Nullable final MRGSUser user) {
        if (!MRGService.getInstance().isInitialized()) {
            try {
                AccessTokenStorage authTokenStorage =
                        AccessTokenStorage.createMyGamesStorageDefault();
                authTokenStorage.save(token);
            } catch (Exception e) {
                MRGSLog.error("MRGSMyGamesAuth, Couldn't save token, cause: ", e);
            }
            return;
        }

        // A null token leaves the bundle without LOGIN_RESPONSE, and the receiver turns that into
        // a cancellation.
        final Bundle resultData = new Bundle();
        if (token != null) {
            resultData.putParcelable(LOGIN_RESPONSE_KEY, token);
        }
        if (user != null) {
            resultData.putParcelable(USER_DATA_KEY, user);
        }
        resultReceiver.send(LOGIN_RESULT, resultData);
    }

    /**
     * A null error sends an empty bundle, which the receiver also reports as canceled.
     */
    private void sendLoginResultToReceiver(MRGSError error) {
        final Bundle resultData = new Bundle();
        if (error != null) {
            resultData.putParcelable(LOGIN_ERROR_KEY, error);
        }
        resultReceiver.send(LOGIN_RESULT, resultData);
    }

    /**
     * Builds the authorization URL. redirect_uri is redirectUrl plus support_scheme, an optional
     * host and bundle_id, encoded as one value so its & separators do not split the outer query.
     * The cast requires MRGSMyGames's instance to be a MyGamesWrapper.
     */
    private String createUrlPath() {
        String myGamesHost = ((MyGamesWrapper) MRGSMyGames.getInstance()).getHost();
        boolean useChromeTabs = CHROME_TABS_SOURCE.equals(source);
        // "1" only for the custom-tab source, telling the server the redirect may use the app's
        // custom scheme.
        final String supportScheme = "&support_scheme=" + (useChromeTabs ? "1" : "0");
        final String host = Uri.parse(myGamesHost).getHost();
        final String bundleId = MyGamesUtilsKt.customRedirectScheme();
        String redirectUri;
        String extraRedirectUri = "&bundle_id=" + bundleId;
        // A null or empty parsed host also takes the else branch, so the host parameter is
        // skipped.
        if (MRGSStringUtils.isNotEmpty(host) && !DEFAULT_DOMAIN.equals(host)) {
            StringBuilder hostBuilder = new StringBuilder()
                    .append(redirectUrl).append(supportScheme).append("&host=")
                    .append(host).append(extraRedirectUri);
            redirectUri = Utility.encodeUrl(hostBuilder.toString());
        } else {
            StringBuilder hostBuilder = new StringBuilder()
                    .append(redirectUrl).append(supportScheme).append(extraRedirectUri);
            redirectUri = Utility.encodeUrl(hostBuilder.toString());
        }
        // Locale.US keeps formatting independent of the device locale. clientId and state are
        // inserted unencoded.
        String path = String.format(Locale.US,
                "%s?client_id=%s&response_type=code&redirect_uri=%s&state=%s",
                myGamesHost, clientId, redirectUri, state);

        // appName and locale are appended without encoding. A null or empty appName adds nothing.
        if (MRGSStringUtils.isNotEmpty(appName)) {
            path += "&client_name=" + appName;
        }
        if (locale != null) {
            path += "&lang=" + locale;
        }
        // Asks the server to ignore an existing session when the MRGSMyGames instance requests it.
        if (MRGSMyGames.getInstance().shouldIgnoreCachedSession()) {
            path += "&ignore_current_session=1";
        }
        path += "&disable_popup=1";

        // Only the exact web view source gets the built-in exclusions and brand hiding. Every
        // other source takes the browser routine.
        if (WEB_VIEW_SOURCE.equals(source)) {
            path = applyExtraParamsWebView(path);
        } else {
            path = applyExtraParamsBrowser(path);
        }
        return path;
    }

    private String getDevEnvironmentParameter(boolean shouldUseDevEnvironment) {
        return shouldUseDevEnvironment ? "&dev_env=1" : "";
    }

    /**
     * Runs only after tryParseResult has succeeded, so a missing or broken user section drops the
     * user but not the login. Fields come from bracketed query keys, and the full name is set only
     * when both first and last names are present, e.g. "Ann" and "Lee" give "Ann Lee".
     */
    @Nullable
    private MRGSUser tryGetUserFromUrl(String url) {
        Bundle bundle = Utility.parseResponseUri(url);
        String error = bundle.getString("error");
        if (MRGSStringUtils.isNotEmpty(error)) {
            MRGSLog.d("Can't get user: " + error);
            return null;
        }

        String userId = bundle.getString("user[user_id]");
        if (MRGSStringUtils.isEmpty(userId)) {
            MRGSLog.d("Can't get user, because userId is null or empty.");
            return null;
        }
        AuthUser.Builder userBuilder = AuthUser.builder(userId, "mygames");
        String firstName = bundle.getString("user[profile_fields][first_name]");
        if (MRGSStringUtils.isNotEmpty(firstName)) {
            userBuilder.withFirstName(firstName);
        }
        String lastName = bundle.getString("user[profile_fields][last_name]");
        if (MRGSStringUtils.isNotEmpty(lastName)) {
            userBuilder.withLastName(lastName);
        }
        if (MRGSStringUtils.isNotEmpty(firstName) && MRGSStringUtils.isNotEmpty(lastName)) {
            userBuilder.withFullName(firstName + " " + lastName);
        }
        String nickName = bundle.getString("user[profile_fields][nickname]");
        if (MRGSStringUtils.isNotEmpty(nickName)) {
            userBuilder.withNickName(nickName);
        }
        String birthDay = bundle.getString("user[profile_fields][birthday]");
        if (MRGSStringUtils.isNotEmpty(birthDay)) {
            userBuilder.withBirthDate(birthDay);
        }
        String gender = bundle.getString("user[profile_fields][gender]");
        if (MRGSStringUtils.isNotEmpty(gender)) {
            userBuilder.withGender(gender);
        }

        return userBuilder.build();
    }

    /**
     * Checks run in order: server error, then state presence, state match, access token, refresh
     * token and expires_in. The first failure's message becomes the error sent to the callback.
     */
    private MRGSAccessToken tryParseResult(String url) throws ParseException {
        Bundle bundle = Utility.parseResponseUri(url);

        String error = bundle.getString("error");
        if (MRGSStringUtils.isNotEmpty(error)) {
            throw new ParseException(error, 0);
        }
        String state = bundle.getString("state");
        if (MRGSStringUtils.isEmpty(state)) {
            throw new ParseException("Can not find state in response", 0);
        }
        // A mismatch rejects the response even when it carries valid tokens.
        if (!state.equals(this.state)) {
            throw new ParseException(String.format(Locale.US,
                    "State %s does not match original %s", state, this.state), 0);
        }
        String accessToken = bundle.getString("access_token");
        if (MRGSStringUtils.isEmpty(accessToken)) {
            throw new ParseException("Can not find access token in response", 0);
        }
        String refreshToken = bundle.getString("refresh_token");
        if (MRGSStringUtils.isEmpty(refreshToken)) {
            throw new ParseException("Can not find refresh token in response", 0);
        }
        // A missing expires_in defaults to 0 and is rejected below. A non-numeric value throws
        // NumberFormatException, which shouldOverrideUrlLoading catches like any parse error.
        int expiresIn = Integer.parseInt(bundle.getString("expires_in", "0"));
        if (expiresIn <= 0) {
            throw new ParseException("Can not find expires_in in response", 0);
        }
        // The refresh token is stored as the token secret. Expiry is absolute: expires_in 3600
        // gives MRGS.timeUnix() + 3600.
        return AuthToken.builder("mygames")
                .withAccessToken(accessToken)
                .withTokenSecret(refreshToken)
                .withExpirationDate(MRGS.timeUnix() + expiresIn)
                .build();
    }

    /**
     * Called when the user backs out of the UI, so the callback receives a cancellation error
     * instead of nothing.
     */
    @Override
    public void dismiss() {
        sendLoginResultToReceiver(AuthErrors.canceled());
    }

    @Override
    public String getUrl() {
        return createUrlPath();
    }

    /**
     * Returning true stops the web view from loading the success redirect itself. Every other URL
     * returns false and loads normally.
     */
    @Override
    public boolean shouldOverrideUrlLoading(String urlPath) {
        if (urlPath.contains(BASE_LOGIN_SUCCESS_REDIRECT)) {
            try {
                MRGSAccessToken token = tryParseResult(urlPath);
                MRGSUser user = tryGetUserFromUrl(urlPath);
                sendLoginResultToReceiver(token, user);
            } catch (Exception e) {
                MRGSLog.error("MRGSMyGamesAuth, couldn't parse auth data, cause: ", e);
                // Exceptions without a message, for example some runtime exceptions, still produce
                // a non-empty API error text.
                String errorMessage = e.getMessage();
                errorMessage = (MRGSStringUtils.isEmpty(errorMessage) ? "Unknown error." :
                        errorMessage);
                sendLoginResultToReceiver(AuthErrors.apiError(errorMessage));
            }
            // Runs after either outcome has been sent, so the callback always sees the result
            // before the UI closes.
            close();
            return true;
        }
        return false;
    }

    /**
     * Writes the keys the constructor reads. SAVED_STATE is what lets the recreated controller
     * keep the same state value.
     */
    @Override
    public void saveStateToBundle(Bundle state) {
        state.putString(APP_ID_KEY, appId);
        state.putString(APP_NAME_KEY, appName);
        state.putString(CLIENT_ID_KEY, clientId);
        state.putString(CLIENT_SOURCE_KEY, source);
        state.putString(EXTRA_LOCALE, locale);
        state.putBoolean(EXTRA_SHOULD_HIDE_BRAND, shouldHideBrand);
        state.putBoolean(EXTRA_SHOULD_USE_DEV_ENVIRONMENT, shouldUseDevEnvironment);
        state.putString(EXTRA_SHOW_AUTH_BTN, showAuthButton);
        state.putStringArrayList(EXTRA_SIGNUP_EXCLUDE, new ArrayList<>(excludedSocials));
        state.putParcelable(LOGIN_RESULT_RECEIVER_KEY, resultReceiver);
        state.putString(SAVED_STATE, this.state);
    }

    @Override
    @Nullable
    public String getCustomTabPackage() {
        return browserPackage;
    }

    /**
     * Used by the fragment on an SSL error. It only reports the error; closing the UI is left to
     * the caller.
     */
    public void dismissWithError(String errorMessage) {
        sendLoginResultToReceiver(AuthErrors.apiError(errorMessage));
    }

    /**
     * No EXTRA_SHOULD_HIDE_BRAND is written, so the constructor reads false for custom tabs. The
     * list is copied because putStringArrayList takes an ArrayList.
     */
    @NonNull
    private static Intent createChromeTabsLoginIntent(@NonNull Activity context,
            @NonNull String appId, @Nullable String appName,
            @NonNull String clientId, @Nullable String locale,
            boolean shouldUseDevEnvironment, @Nullable String showAuthButton,
            @NonNull List<String> excludeSocials,
            @NonNull String browserPackage,
            @NonNull MRGSLoginCallback callback) {
        final Bundle parameters = new Bundle();
        final LoginResultReceiver resultReceiver = new LoginResultReceiver(callback);
        parameters.putParcelable(LOGIN_RESULT_RECEIVER_KEY, resultReceiver);
        parameters.putString(APP_ID_KEY, appId);
        parameters.putString(APP_NAME_KEY, appName);
        parameters.putString(CLIENT_ID_KEY, clientId);
        parameters.putString(EXTRA_LOCALE, locale);
        parameters.putString(CLIENT_SOURCE_KEY, CHROME_TABS_SOURCE);
        parameters.putBoolean(EXTRA_SHOULD_USE_DEV_ENVIRONMENT, shouldUseDevEnvironment);
        parameters.putString(EXTRA_SHOW_AUTH_BTN, showAuthButton);
        parameters.putString(EXTRA_BROWSER_PACKAGE, browserPackage);
        parameters.putStringArrayList(EXTRA_SIGNUP_EXCLUDE, new ArrayList<>(excludeSocials));

        // CustomTabMainActivity receives all options as one Bundle under its EXTRA_PARAMS key.
        Intent intent = new Intent(context, CustomTabMainActivity.class);
        intent.putExtra(CustomTabMainActivity.EXTRA_PARAMS, parameters);
        return intent;
    }

    /**
     * The arguments are read in the fragment's onAttach, where the controller is built from them.
     */
    private static MyGamesLoginFragment createLoginFragment(@NonNull String appId,
            @Nullable String appName,
            @NonNull String clientId,
            @Nullable String locale,
            boolean shouldHideBrand,
            boolean shouldUseDevEnvironment,
            @Nullable String showAuthButton,
            @NonNull List<String> excludeSocials,
            @NonNull MRGSLoginCallback callback) {
        final MyGamesLoginFragment fragment = new MyGamesLoginFragment();
        final LoginResultReceiver resultReceiver = new LoginResultReceiver(callback);
        final Bundle parameters = new Bundle();
        parameters.putParcelable(LOGIN_RESULT_RECEIVER_KEY, resultReceiver);
        parameters.putString(APP_ID_KEY, appId);
        parameters.putString(APP_NAME_KEY, appName);
        parameters.putString(CLIENT_ID_KEY, clientId);
        parameters.putString(CLIENT_SOURCE_KEY, WEB_VIEW_SOURCE);
        parameters.putString(EXTRA_LOCALE, locale);
        parameters.putBoolean(EXTRA_SHOULD_HIDE_BRAND, shouldHideBrand);
        parameters.putBoolean(EXTRA_SHOULD_USE_DEV_ENVIRONMENT, shouldUseDevEnvironment);
        parameters.putString(EXTRA_SHOW_AUTH_BTN, showAuthButton);
        parameters.putStringArrayList(EXTRA_SIGNUP_EXCLUDE, new ArrayList<>(excludeSocials));
        fragment.setArguments(parameters);
        return fragment;
    }

    /**
     * The app name sent as client_name is the application's bundle name, not a caller-supplied
     * value.
     */
    public static void loginInChromeTabs(@NonNull Activity context,
            @NonNull String appId, @NonNull String clientId, @Nullable String locale,
            boolean shouldUseDevEnvironment,
            @Nullable String showAuthButton, @NonNull List<String> excludedSocials,
            @NonNull String browserPackage, @NonNull MRGSLoginCallback callback) {
        Intent loginIntent = MyGamesLoginController.createChromeTabsLoginIntent(context,
                appId, MRGSApplication.getInstance().getApplicationBundleName(),
                clientId, locale, shouldUseDevEnvironment, showAuthButton, excludedSocials,
                browserPackage, callback);
        context.startActivity(loginIntent);
    }

    public static void loginInWebView(@NonNull Activity context, @NonNull String appId,
            @NonNull String clientId, @Nullable String locale,
            boolean shouldHideBrand, boolean shouldUseDevEnvironment,
            @Nullable String showAuthButton, @NonNull List<String> excludedSocials,
            @NonNull MRGSLoginCallback callback) {
        MyGamesLoginFragment fragment = MyGamesLoginController.createLoginFragment(appId,
                MRGSApplication.getInstance().getApplicationBundleName(), clientId, locale,
                shouldHideBrand, shouldUseDevEnvironment, showAuthButton,
                excludedSocials, callback);
        // Uses the platform fragment manager, matching the platform DialogFragment base class.
        fragment.show(context.getFragmentManager(), "MRGSMyGames");
    }
}
