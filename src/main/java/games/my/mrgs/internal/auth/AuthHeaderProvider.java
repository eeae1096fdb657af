/*
 * Adds "Authorization: Bearer <token>" to each REST request. The token comes from the AuthCenter:
 * when there is none, or it expires within five minutes, one thread at a time authorizes (restoring
 * the saved token or asking the OAuth endpoint) while the others wait. A 405 reply
 * (ApiUtils.HTTP_AUTH_ERROR) drops the token, so the next attempt gets a new one; the reply itself
 * is still returned.
 */
package games.my.mrgs.internal.auth;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.api.ApiUtils;
import games.my.mrgs.internal.api.HttpInterceptor;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;

import java.io.IOException;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AuthHeaderProvider implements HttpInterceptor {
    private static final String HEADER_AUTHORIZATION = "Authorization";

    @NonNull
    private final AuthCenter authCenter;

    public AuthHeaderProvider(@NonNull AuthCenter authCenter) {
        this.authCenter = authCenter;
    }

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        if (authCenter.isSoonExpired()) {
            synchronized (authCenter) {
                // Checked again under the lock, so threads that waited use the token just fetched.
                if (authCenter.isSoonExpired()) {
                    authCenter.authorize();
                }
            }
        }
        final String token = authCenter.getAccessToken();
        if (token == null) {
            throw new IOException("OAuth token is null");
        }
        final HttpRequest request = chain.request()
                .newBuilder()
                .addHeader(HEADER_AUTHORIZATION, "Bearer " + token)
                .build();
        final HttpResponse response = chain.proceed(request);
        if (response.code() == ApiUtils.HTTP_AUTH_ERROR) {
            authCenter.reset();
        }
        return response;
    }
}
