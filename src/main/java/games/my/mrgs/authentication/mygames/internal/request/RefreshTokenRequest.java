/*
 * Refreshes a MyGames access token with a stored refresh token. The constructor builds one request
 * URL from the MRGS host, the id, the refresh token, an optional test-environment flag and the
 * host parameter, and getToken sends it as a POST inside a task handed to
 * ThreadUtils.invokeInBackground. executeRequest turns the connectivity state, HTTP status,
 * timeouts, thrown exceptions and server "error" bodies into a pair holding either the response
 * text or an error. getToken then parses the JSON, builds an AuthToken with an absolute expiry,
 * attaches any user data and reports through the login callback.
 */
package games.my.mrgs.authentication.mygames.internal.request;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import javax.net.ssl.HttpsURLConnection;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.internal.AuthToken;
import games.my.mrgs.authentication.internal.Credentials;
import games.my.mrgs.internal.MRGSRestClient;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.api.HostProvider;
import games.my.mrgs.internal.api.NoSslTrustingFactory;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

import games.my.mrgs.authentication.mygames.internal.api.ParseUtils;

/**
 * <b>PRIVATE</b> class for internal usage in library.
 */
@SuppressWarnings({"WeakerAccess"})
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RefreshTokenRequest {

    // Five placeholders in order: the MRGS host (followed directly by "pub/"), the id, the refresh
    // token, the dev-env fragment (empty or "&dev_env=1") and the host fragment.
    private static final String BASE_PATH = "%spub/mygamesauth.php?mrgs_id=%s&refresh_token=%s%s%s";
    private static final String J_USER = "user";
    // Fixed at construction, so every call of getToken on one instance sends the same refresh
    // token again.
    private final String path;

    public RefreshTokenRequest(@NonNull String mrgsId, @NonNull String refreshToken, @NonNull String host,
                               boolean useTestEnv) {
        // The cast requires the service singleton to be the MRGServiceImpl implementation, which
        // is the type that exposes getHost.
        MRGServiceImpl service = (MRGServiceImpl) MRGService.getInstance();
        String devEnv = useTestEnv ? "&dev_env=1" : "";
        String hostQuery = "&host=" + host;
        // Example: with useTestEnv false and host "h", the URL ends in
        // "&refresh_token=<token>&host=h" and carries no dev_env parameter.
        path = String.format(BASE_PATH, service.getHost().getMRGSHost(), mrgsId, refreshToken, devEnv, hostQuery);
    }

    private MRGSRestClient createRequest() {
        NoSslTrustingFactory factory = NoSslTrustingFactory.provide();
        HostProvider provider = HostProvider.getInstance();
        MRGSRestClient client = new MRGSRestClient(path, factory, provider);
        // The same 30000 ms is used for both the connect and socket timeouts, so each stage gives
        // up after about 30 seconds.
        int connectTimeout = 30000;
        client.setConnectionTimeout(connectTimeout);
        client.setSocketTimeout(connectTimeout);
        return client;
    }

    private MRGSPair<String, MRGSError> executeRequest() {
        // A reachability of 0 or below counts as offline and returns the no-connection error
        // without opening a connection.
        if (MRGSDevice.getInstance().getReachability() > 0) {
            try {
                MRGSRestClient request = createRequest();
                request.Execute(MRGSRestClient.RequestMethod.POST);

                // Only a 200 body is inspected, and even a 200 is a failure when its JSON carries
                // an "error" key.
                if (request.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    String response = request.getResponse();
                    if (!MRGSStringUtils.isEmpty(response)) {
                        Optional<MRGSError> parsedError = tryParseAsError(response);
                        if (parsedError.isPresent()) {
                            return new MRGSPair<>(null, parsedError.get());
                        } else {
                            return new MRGSPair<>(response, null);
                        }
                    } else {
                        return new MRGSPair<>(null, AuthErrors.apiError("Data is empty"));
                    }
                } else if (request.isTimeout()) {
                    return new MRGSPair<>(null, AuthErrors.timeoutError());
                } else {
                    int responseCode = request.getResponseCode();
                    return new MRGSPair<>(null, new MRGSError(responseCode, "HTTP Response error"));
                }
            } catch (Throwable e) {
                return new MRGSPair<>(null, AuthErrors.apiError(e.getMessage()));
            }
        } else {
            return new MRGSPair<>(null, AuthErrors.noInternetConnection());
        }
    }

    private Optional<MRGSError> tryParseAsError(String response) {
        // A body that does not parse to a map yields null here and counts as success, so getToken
        // receives it and reports that no token could be obtained.
        MRGSMap responseMap = MRGSJson.mapWithString(response);
        if (responseMap != null && responseMap.containsKey("error")) {
            // The cast requires a string value; any other type throws, and since this runs inside
            // executeRequest's try, that ends up as an api error.
            String error = (String) responseMap.get("error");
            return Optional.of(AuthErrors.apiError(error));
        }
        return Optional.empty();
    }

    private void updateUser(@NonNull MRGSCredentials creds, @NonNull MRGSMap result) {
        // A missing "user" key falls back to an empty map, so the credentials keep no user; the
        // Credentials cast holds because getToken always passes that concrete class.
        MRGSMap rawUser = (MRGSMap) result.get(J_USER, new MRGSMap());
        if (rawUser != null && !rawUser.isEmpty()) {
            MRGSUser user = ParseUtils.INSTANCE.parseUser(new org.json.JSONObject(rawUser));
            Credentials inner = (Credentials) creds;
            inner.setUser(user);
        }
    }

    public void getToken(final MRGSLoginCallback delegate) {
        // Both the request and every delegate call run inside this task, not on the caller's
        // thread.
        ThreadUtils.invokeInBackground(() -> {
            MRGSPair<String, MRGSError> result = executeRequest();
            // An unparseable body is replaced by an empty map so that the defaults below fail the
            // check and report "Can not obtain token".
            if (!MRGSStringUtils.isEmpty(result.first)) {
                MRGSMap data = MRGSJson.mapWithString(result.first);
                if (data == null) {
                    data = new MRGSMap();
                }
                String accessToken = (String) data.get("access_token", "");
                String refreshToken = (String) data.get("refresh_token", "");
                Integer expiresIn = (Integer) data.get("expires_in", 0);

                // All three fields are required: an empty token of either kind, or an expires_in
                // of 0 or less, rejects the response.
                if (MRGSStringUtils.isNotEmpty(accessToken)
                        && MRGSStringUtils.isNotEmpty(refreshToken)
                        && expiresIn > 0) {
                    AuthToken.Builder builder = AuthToken
                            .builder("mygames")
                            .withAccessToken(accessToken)
                            .withTokenSecret(refreshToken);
                    // Relative lifetime becomes an absolute time: if timeUnix returns 1000000 and
                    // expires_in is 3600, the expiration date is 1003600.
                    int expDate = MRGS.timeUnix() + expiresIn;
                    AuthToken authToken = builder.withExpirationDate(expDate).build();
                    Credentials inner = new Credentials("mygames");
                    inner.setAccessToken(authToken);
                    updateUser(inner, data);
                    delegate.onSuccess(inner);
                } else {
                    delegate.onError(AuthErrors.apiError("Can not obtain token"));
                }
            }

            // Every return in executeRequest that carries a response has a null error, so this
            // branch and the success branch above never both fire for one result.
            if (result.second != null) {
                delegate.onError(result.second);
            }
        });
    }
}
