/*
 * Obtains an OAuth token with client credentials and keeps it both in memory and in an encoded
 * file. authorize first tries, once per instance, to restore the saved token, and reuses it if
 * more than LESS_THAN_5_MINUTES of validity remain. Otherwise it posts the app id, secret and
 * grant type as a form to the host's OAuth URL, keeps the returned token and saves it.
 * getAccessToken, isAuthorized and isSoonExpired read only the in-memory token, so they report
 * nothing until authorize has run. reset clears both copies.
 */
package games.my.mrgs.internal.auth;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.MediaType;

import games.my.mrgs.internal.api.RestClient;
import games.my.mrgs.utils.MRGSFileManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import oauth.AuthToken;
import oauth.AuthTokenStorage;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AuthCenterImpl implements AuthCenter {
    private static final String GRANT_TYPE_DEFAULT          = "client_credentials";
    private static final String PARAM_GRANT_TYPE            = "grant_type";
    private static final String PARAM_CLIENT_ID             = "client_id";
    private static final String PARAM_CLIENT_SECRET         = "client_secret";

    /**
     * Compared against differences of MRGS.elapsedRealtime values and expiresIn, so its unit is
     * whatever those use.
     */
    private static final long LESS_THAN_5_MINUTES = 5* 60 * 1000;

    @NonNull private final String appId;
    @NonNull private final String appSecret;
    @NonNull private final MRGSHost host;

    private final AuthTokenStorage storage = new AuthTokenStorage();
    private final RestClient client = new RestClient.Builder().build();
    private AuthToken authToken = null;

    /**
     * Set on the first authorize call, so the file is read at most once per instance; later calls,
     * even after reset, go straight to the network.
     */
    private final AtomicBoolean wasRestored = new AtomicBoolean(false);

    public AuthCenterImpl(@NonNull String appId, @NonNull String appSecret, @NonNull MRGSHost host) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.host = host;
    }

    @Override
    public AuthToken authorize() throws IOException {
        // 1. Try restore token
        if (wasRestored.compareAndSet(false, true)) {
            AuthToken token;
            try {
                byte[] fileData = MRGSFileManager.readFile(AuthTokenStorage.getFilePath());
                if (fileData != null) {
                    byte[] decodedData = MRGS.decode(fileData, MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes());
                    if (decodedData != null) {
                        // The saved form is Base64 text wrapped by MRGS.encode, so it is undone in
                        // the reverse order of the save step.
                        String json = new String(Base64.decode(decodedData, Base64.DEFAULT));
                        token = new AuthToken(new JSONObject(json));
                    } else {
                        token = null;
                    }
                } else {
                    token = null;
                }
            } catch (Exception error) {
                MRGSLog.error("API couldn't restore oauth token, cause: ", error);
                token = null;
            }
            if (token != null) {
                long now = MRGS.elapsedRealtime();
                long deadline = token.expiresIn + token.receivedAt;
                // Reuse the restored token only if it stays valid for more than five minutes
                if (now >= token.receivedAt && deadline > now && deadline - now > LESS_THAN_5_MINUTES) {
                    authToken = token;
                    return token;
                }
            }
        }

        // 2. Request token
        MRGSMap params = new MRGSMap();
        params.put(PARAM_CLIENT_ID, appId);
        params.put(PARAM_CLIENT_SECRET, appSecret);
        params.put(PARAM_GRANT_TYPE, GRANT_TYPE_DEFAULT);

        HttpRequest.Body body = HttpRequest.Body.create(MediaType.APPLICATION_FORM, MRGS.formatForHTTP(params, null));
        HttpRequest request = new HttpRequest.Builder()
                .url(host.getOauth())
                .post(body)
                .build();

        // execute may throw IOException, which reaches the caller without being wrapped.
        HttpResponse httpResponse = client.newCall(request).execute();
        try {
            AuthToken token = new AuthToken(httpResponse.body());
            // 3. Save token
            try {
                String json = token.toJson().toString();
                byte[] key = MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes();
                MRGSFileManager.writeFile(MRGS.encode(Base64.encode(json.getBytes(), Base64.DEFAULT), key), AuthTokenStorage.getFilePath());
            } catch (Exception error) {
                // A failed save is only logged; the new token is still kept in memory and
                // returned.
                MRGSLog.error("API couldn't save oauth token, cause: ", error);
            }
            authToken = token;
            return token;
        } catch (Exception error) {
            // Any failure building the token from the response body is rethrown as an IOException
            // with the cause attached.
            throw new IOException(error.getMessage(), error);
        }
    }

    @Override
    @Nullable
    public String getAccessToken() {
        // The field is read once into a local, so the null check and the use see the same token
        // even if another thread replaces the field.
        AuthToken token = authToken;
        return token != null ? token.accessToken : null;
    }

    @Override
    public boolean isAuthorized() {
        AuthToken token = authToken;
        if (token == null) {
            return false;
        }
        long now = MRGS.elapsedRealtime();
        // Unlike isSoonExpired, the deadline itself still counts as authorized, so both methods
        // can return true during the final stretch before expiry.
        return now >= token.receivedAt && token.expiresIn + token.receivedAt >= now;
    }

    @Override
    public boolean isSoonExpired() {
        AuthToken token = authToken;
        if (token == null) {
            return true;
        }
        long now = MRGS.elapsedRealtime();
        long deadline = token.expiresIn + token.receivedAt;
        // This is the exact negation of the reuse test in authorize, so a token that would not be
        // reused from disk reports as soon expired; having no token also counts.
        return now < token.receivedAt || deadline <= now || deadline - now <= LESS_THAN_5_MINUTES;
    }

    @Override
    public void reset() {
        authToken = null;
        // wasRestored stays set, so the next authorize requests a new token from the server.
        MRGSFileManager.deleteFileSilently(new File(AuthTokenStorage.getFilePath()));
    }
}
