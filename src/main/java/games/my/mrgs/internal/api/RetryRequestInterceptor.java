/*
 * Wraps a call in retries. The first request gets a User-Agent header and a fresh unique id. Each
 * retry replaces the id with a new one and records the old id, plus the failed code and message,
 * in headers. Up to three retries follow the first attempt, with delays of 3, 6 and 9 seconds, so
 * at most four requests go out. A null response always allows a retry, codes 200, 400 and 404
 * never do, and any other code retries unless the request's retry configuration refuses.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.utils.MRGSPair;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RetryRequestInterceptor implements HttpInterceptor {
    private static final int MAX_TRIES = 3;
    private static final long RETRY_DELAY = TimeUnit.SECONDS.toMillis(3);

    // Header names
    private static final String HEADER_PARAM_REQUEST_ID = "mrgs-request-unique-id";
    private static final String HEADER_PARAM_PREVIOUS_REQUEST_ID = "mrgs-previous-request-identifier";
    private static final String HEADER_PARAM_FAILED_REASON = "mrgs-previous-request-fail-reason";
    private static final String HEADER_PARAM_USER_AGENT = "User-Agent";

    private boolean canRetry(int tries, HttpRequest request, HttpResponse response) {
        if (response == null) {
            return true;
        }
        int code = response.code();
        // Success, 400 and 404 end the loop at once, whatever the configuration says.
        if (code == 200 || code == 400 || code == 404) {
            return false;
        }
        return canRetryByConfig(tries, request, response);
    }

    private boolean canRetryByConfig(int tries, HttpRequest request, HttpResponse response) {
        HttpRequestRetry.Configuration configuration = request.retryConfiguration;
        if (configuration == null) {
            // Without a configuration, every code not excluded above is retried.
            return true;
        }
        // tries counts retries already made, so the context gets the number of the retry about to
        // happen, e.g. 1 before the first retry.
        HttpRequestRetry.ShouldRetryContext context = new HttpRequestRetry.ShouldRetryContext(tries + 1);
        return configuration.shouldRetry.invoke(context, request, response);
    }

    private HttpRequest swapRequestId(@NonNull HttpRequest request, HttpResponse response) {
        MRGSPair<String, String> header = null;
        for (MRGSPair<String, String> pair : request.headers()) {
            if (pair.first.equals(HEADER_PARAM_REQUEST_ID)) {
                header = pair;
                break;
            }
        }
        if (header != null) {
            // The old id header is removed here and its value is carried forward in the
            // previous-id header.
            request.headers.remove(header);
        }

        // For a 503 response the reason reads "code: 503 message: " followed by the response
        // message.
        String reason = response != null ? "code: " + response.code() + " message: " + response.message() : "";
        // If no id header was found, the previous-id header is sent as an empty string.
        return request.newBuilder()
                .addHeader(HEADER_PARAM_REQUEST_ID, MRGS.generateUniqueId())
                .addHeader(HEADER_PARAM_PREVIOUS_REQUEST_ID, header != null ? header.second : "")
                .addHeader(HEADER_PARAM_FAILED_REASON, reason)
                .build();
    }

    private HttpRequest withRequestId(@NonNull HttpRequest request) {
        return request.newBuilder()
                .addHeader(HEADER_PARAM_REQUEST_ID, MRGS.generateUniqueId())
                .build();
    }

    private HttpRequest withUserAgent(@NonNull HttpRequest request) {
        return request.newBuilder()
                .addHeader(HEADER_PARAM_USER_AGENT, "MRGSHTTPRequest")
                .build();
    }

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        int tries = 0;

        HttpRequest request = withRequestId(withUserAgent(chain.request()));
        HttpResponse response = chain.proceed(request);

        while (true) {
            // tries reaches MAX_TRIES after the third retry, which ends the loop even if the last
            // response still failed; that final response is returned as is.
            if (tries >= MAX_TRIES || !canRetry(tries, chain.request(), response)) {
                break;
            }
            tries++;
            try {
                // tries is incremented first, so the delay is RETRY_DELAY times the retry number.
                Thread.sleep(RETRY_DELAY * tries);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
                break;
            }
            request = swapRequestId(request, response);
            response = chain.proceed(request);
        }
        return response;
    }
}
