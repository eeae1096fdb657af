/*
 * Obtains OAuth client-credentials tokens and keeps the latest one in the public token field.
 * fetchToken posts client_id, client_secret and grant_type as a form to the token endpoint, parses
 * the body into an AccessToken and stores it. isTokenValid checks that token against the boot
 * clock. AuthInterceptor reads token and isTokenValid, calls fetchToken under its lock, and clears
 * token on a 405 response.
 */
package games.my.mrgs.internal.auth;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.api.ApiRequest;
import games.my.mrgs.internal.api.HttpClient;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.internal.api.Method;
import games.my.mrgs.internal.api.RealCall;
import games.my.mrgs.internal.api.RequestBody;
import games.my.mrgs.internal.api.ApiResponse;
import games.my.mrgs.internal.BaseUrlSource;
import games.my.mrgs.internal.ServerUrlProvider;

import java.io.IOException;

public final class OAuthClient implements AuthSource {
    public final BaseUrlSource config;
    @NonNull
  public final HttpClient httpClient = new HttpClient(new HttpClient.Builder());

  public OAuthClient(
      @NonNull String clientId,
      @NonNull String clientSecret,
      @NonNull BaseUrlSource config
          ) {

    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.config = config;
  }

  @NonNull public final String clientId;
  @NonNull public final String clientSecret;

  /**
   * Makes a blocking network call and takes no lock itself, so concurrent callers each send their
   * own request; AuthInterceptor runs it inside its synchronized block.
   */
  public AccessToken fetchToken() throws IOException {

    final MRGSMap params = new MRGSMap();
    params.put("client_id", clientId);
    params.put("client_secret", clientSecret);
    params.put("grant_type", "client_credentials");

    final RequestBody body =
        ApiRequest.RequestBodies.create(
            MediaType.APPLICATION_FORM,
            EncryptionUtils.toQueryString(params, null)
        );

    ApiRequest.Builder builder = new ApiRequest.Builder();
    // config must also implement ServerUrlProvider or this cast throws ClassCastException. The
    // base URL is joined with no separator, so it needs its own trailing slash.
    builder.url(((ServerUrlProvider) config).getBaseUrl() + "oauth/token/");
    builder.method(Method.POST, body);
    ApiRequest request = builder.build();

    ApiResponse response = new RealCall(httpClient, request).execute();
    try {
      // token is assigned only after AccessToken parses, so a body missing access_token_expire
      // keeps the previous token in place and surfaces as IOException.
      token = new AccessToken(response.body);
      return token;
    } catch (Exception e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  @Nullable public AccessToken token = null;

  public boolean isTokenValid() {
    if (token == null) {
      return false;
    }
    // Milliseconds are converted to seconds before the cast to int, so long uptimes do not
    // wrap.
    int now = (int) (SystemClock.elapsedRealtime() / 1000);

    // Still valid while zero or more seconds remain. For example, a token created at 1000 with
    // expiresIn 3600 is valid at 4600 and invalid at 4601.
    return token.createdAtSeconds + token.expiresIn - now >= 0;
  }
}
