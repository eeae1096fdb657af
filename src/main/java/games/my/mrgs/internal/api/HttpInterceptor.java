/*
 * A step of a RestClient call: it sees the request, may change it, passes it on with
 * chain.proceed and may change or replace the response. RestClient runs its interceptors in the
 * order they were added; after the last one the request goes out over the network.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.RestrictTo;

import java.io.IOException;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface HttpInterceptor {

    HttpResponse intercept(Chain chain) throws IOException;

    interface Chain {
        /**
         * The request as this interceptor received it.
         */
        HttpRequest request();

        /**
         * Runs the rest of the chain (the later interceptors, then the network) with the request.
         */
        HttpResponse proceed(HttpRequest request) throws IOException;
    }
}
