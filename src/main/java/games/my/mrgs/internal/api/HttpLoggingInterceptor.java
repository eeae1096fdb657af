/*
 * Logs each request and its response through MRGSLog. intercept logs the request first, then
 * logResponse runs the rest of the chain, times it, and logs the status, headers and body. The
 * values of Authorization and Cookie headers are replaced by a mask, and their names are matched
 * without regard to case.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSPair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class HttpLoggingInterceptor implements HttpInterceptor {

    private static final String UTF8 = "UTF-8";
    /**
     * CASE_INSENSITIVE_ORDER makes contains also match names such as authorization or COOKIE.
     */
    private final Set<String> headersToRedact = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    public HttpLoggingInterceptor() {
        headersToRedact.add("Authorization");
        headersToRedact.add("Cookie");
    }

    private void logHeader(@NonNull String name, @NonNull String value) {
        String valueLog = headersToRedact.contains(name) ? "██" : value;
        MRGSLog.d(name + ": " + valueLog);
    }

    private void logRequest(HttpRequest request) throws IOException {
        final HttpRequest.Body body = request.body();
        final boolean hasBody = body != null;
        MRGSLog.d("--> " + request.method() + ' ' + request.url());

        // Content-Type and Content-Length come from the body and are logged here. The header loop
        // skips headers with those names so they are not printed twice.
        if (hasBody) {
            if (body.contentType() != null) {
                MRGSLog.d("Content-Type: " + body.contentType());
            }
            // -1 is the Body default for an unknown length.
            if (body.contentLength() != -1) {
                MRGSLog.d("Content-Length: " + body.contentLength());
            }
        }
        for (MRGSPair<String, String> header : request.headers()) {
            String name = header.first;
            if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                logHeader(name, header.second);
            }
        }

        if (!hasBody) {
            MRGSLog.d("--> END " + request.method());
        } else if (ApiUtils.bodyHasUnknownEncoding(request.headers())) {
            MRGSLog.d("--> END " + request.method() + " (encoded body omitted)");
        } else {
            // The body is written into a buffer and decoded as UTF-8. isPlaintext then checks only
            // its first characters to decide whether to print the text or just its length.
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            try {
                body.writeTo(bas);
                String string = bas.toString(UTF8);
                MRGSLog.d("");
                if (ApiUtils.isPlaintext(string)) {
                    MRGSLog.d(string);
                    MRGSLog.d("--> END " + request.method() + " (" + body.contentLength() + "-byte body)");
                } else {
                    MRGSLog.d("--> END " + request.method() + " (binary " + body.contentLength() + "-byte body omitted)");
                }
            } finally {
                bas.close();
            }
        }
    }

    private HttpResponse logResponse(final HttpRequest request, Chain chain) throws IOException {
        long startNs = System.nanoTime();
        HttpResponse response;
        try {
            // Failures are logged and rethrown unchanged, so callers still see the original
            // exception.
            response = chain.proceed(request);
        } catch (Exception e) {
            MRGSLog.d("<-- HTTP FAILED: " + e);
            throw e;
        }

        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        // The length is the character count of the body string, not a byte count; -1 stands for no
        // body.
        long contentLength = -1;
        String bodyStr = response.body();
        if (bodyStr != null) {
            contentLength = bodyStr.length();
        }

        MRGSLog.d("<-- " + response.code() +
                (response.message().isEmpty() ? "" : ' ' + response.message()) + ' ' +
                response.request().url() + " (" + tookMs + "ms)");

        for (MRGSPair<String, String> header : response.headers()) {
            logHeader(header.first, header.second);
        }
        if (contentLength == -1) {
            MRGSLog.d("<-- END HTTP");
        } else if (ApiUtils.bodyHasUnknownEncoding(response.headers())) {
            MRGSLog.d("<-- END HTTP (encoded body omitted)");
        } else {
            String string = bodyStr;
            if (!ApiUtils.isPlaintext(string)) {
                MRGSLog.d("");
                MRGSLog.d("<-- END HTTP (binary " + contentLength + "-byte body omitted)");
            } else {
                // An empty body prints no blank line and no text, only the END line showing 0.
                if (contentLength != 0) {
                    MRGSLog.d("");
                    MRGSLog.d(string);
                }

                MRGSLog.d("<-- END HTTP (" + contentLength + "-byte body)");
            }
        }
        return response;
    }

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        final HttpRequest request = chain.request();
        // The request is logged before the chain proceeds, so it appears even when the call fails.
        logRequest(request);
        return logResponse(request, chain);
    }
}
