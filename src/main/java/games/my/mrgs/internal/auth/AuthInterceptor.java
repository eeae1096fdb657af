package games.my.mrgs.internal.auth;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.api.ApiRequest;
import games.my.mrgs.internal.api.ApiResponse;
import games.my.mrgs.internal.api.Chain;
import games.my.mrgs.internal.api.Interceptor;

import java.io.IOException;

/**
 * Adds a bearer token to each request, refreshing it when absent or close to expiry.
 */
public final class AuthInterceptor implements Interceptor {

  @NonNull public final AuthSource authProvider;

  public AuthInterceptor(@NonNull OAuthClient authClient) {
    this.authProvider = authClient;
  }

  @NonNull
  @Override
  public ApiResponse intercept(@NonNull Chain chain) throws IOException {

    // Only a valid token can skip the refresh path; a missing or expired one always goes to the
    // synchronized block.
    if (((OAuthClient) authProvider).isTokenValid()) {
      OAuthClient authClient = (OAuthClient) authProvider;
      AccessToken token = authClient.token;
      // the token is refreshed ahead of time once 300 seconds or less of its lifetime remain
      boolean shouldUpdateToken = true;
      if (token != null) {
        int now = (int) (SystemClock.elapsedRealtime() / 1000);
        if (token.createdAtSeconds + token.expiresIn - now > 300) {
          shouldUpdateToken = false;
        }
      }
      if (!shouldUpdateToken) {
        // no need to update
        // let's just proceed with call and add Authorization header to it
        return proceedWithToken(chain, token);
      }
    }

    // otherwise we need to refresh access token

    // only one thread refreshes the token at a time,
    // the others wait and then check the token again
    synchronized (authProvider) {
      // Re-checked under the lock so threads that waited do not fetch again after another thread
      // succeeded.
      OAuthClient authClient = (OAuthClient) authProvider;
      AccessToken current = authClient.token;
      if (!authClient.isTokenValid() || current == null
          || current.createdAtSeconds + current.expiresIn
              - (int) (SystemClock.elapsedRealtime() / 1000) <= 300) {
        // token wasn't refreshed yet
        // lets load it
        ((OAuthClient) authProvider).fetchToken();
      }
    }
    // so here we have refreshed token
    AccessToken refreshed = ((OAuthClient) authProvider).token;
    if (refreshed == null || !((OAuthClient) authProvider).isTokenValid()) {
      // shouldn't happen, but lets handle this case even if no exception was thrown on fetch token
      throw new IOException("token is null");
    }

    // The token read above is passed on, so a concurrent reset cannot change the header.
    ApiResponse apiResponse = proceedWithToken(chain, refreshed);

    // on 405 the token is dropped, so the next call fetches a new one,
    // the response itself is still returned to the caller
    if (apiResponse.code == 405) {
      ((OAuthClient) authProvider).token = null;
    }

    return apiResponse;
  }

  /**
   * Copies the original request and adds the Authorization header; the chain request itself is
   * left unchanged.
   */
  public ApiResponse proceedWithToken(Chain chain) throws IOException {
    return proceedWithToken(chain, ((OAuthClient) authProvider).token);
  }

  private ApiResponse proceedWithToken(Chain chain, AccessToken token) throws IOException {
    // lets add it with our call http call
    final ApiRequest.Builder builder = new ApiRequest.Builder(chain.request);
    builder.header("Authorization", "Bearer " + (token != null ? token.accessToken : null));

    return chain.proceed(builder.build());
  }
}
