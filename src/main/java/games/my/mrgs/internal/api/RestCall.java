/*
 * The Call that RestClient.newCall returns. execute passes the request through the client's
 * interceptors in the order they were added; after the last one the request is sent over
 * HttpURLConnection with the client's timeouts and SSL socket factory. enqueue does the same on a
 * Dispatcher thread and reports to a Callback.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSPair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Each execute starts a new interceptor chain at index 0 with the request given to the
 * constructor. enqueue reuses execute, so both paths behave alike.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class RestCall implements Call {
    @NonNull
    private final RestClient client;
    @NonNull
    private final HttpRequest request;

    public RestCall(@NonNull RestClient client, @NonNull HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    @NonNull
    @Override
    public HttpResponse execute() throws IOException {
        // Trace with interceptors [A, B]. Chain 0's proceed calls A with chain 1. A's proceed
        // calls B with chain 2. Chain 2 finds index 2 >= size 2 and calls send.
        return new InterceptorChain(0, request).proceed(request);
    }

    @Override
    public void enqueue(@NonNull final Callback callback) {
        // The callback runs on the dispatcher thread, not the caller's thread.
        client.dispatcher().enqueue(() -> {
            final HttpResponse response;
            try {
                response = execute();
            } catch (IOException e) {
                callback.onFailure(RestCall.this, e);
                return;
            } catch (RuntimeException e) {
                callback.onFailure(RestCall.this, new IOException(e.getMessage(), e));
                return;
            }
            // This try is kept apart from the one around execute. An IOException thrown by
            // onResponse therefore never leads to a second, onFailure report for the same call.
            try {
                callback.onResponse(RestCall.this, response);
            } catch (IOException e) {
                // The response was delivered; a failure inside the callback is the callback's own.
                MRGSLog.error("RestCall: callback failed for " + request.url(), e);
            }
        });
    }

    /**
     * The chain handed to interceptor number index: request() is the request that interceptor
     * receives, and proceed runs the next interceptor, or the network after the last one.
     */
    private final class InterceptorChain implements HttpInterceptor.Chain {
        /**
         * This is the position in client.interceptors() of the interceptor that this chain's
         * proceed runs next.
         */
        private final int index;
        private final HttpRequest chainRequest;

        InterceptorChain(int index, HttpRequest chainRequest) {
            this.index = index;
            this.chainRequest = chainRequest;
        }

        @Override
        public HttpRequest request() {
            return chainRequest;
        }

        @Override
        public HttpResponse proceed(HttpRequest next) throws IOException {
            // The list is read on every proceed. An index equal to its size means all interceptors
            // have run, and the request goes out to the network.
            final List<HttpInterceptor> interceptors = client.interceptors();
            if (index >= interceptors.size()) {
                return send(next);
            }
            final HttpInterceptor interceptor = interceptors.get(index);
            final HttpResponse response = interceptor.intercept(new InterceptorChain(index + 1, next));
            if (response == null) {
                throw new NullPointerException("interceptor " + interceptor + " returned null");
            }
            return response;
        }
    }

    @NonNull
    private HttpResponse send(@NonNull HttpRequest request) throws IOException {
        // For http and https URLs, openConnection returns an HttpURLConnection. Other schemes fail
        // this cast with ClassCastException.
        final HttpURLConnection connection = (HttpURLConnection) request.url().openConnection();
        try {
            // The client's SSL factory is applied only to https connections, and only when one is
            // configured. Otherwise the platform default stays in use.
            if (connection instanceof HttpsURLConnection && client.sslSocketFactory() != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(client.sslSocketFactory());
            }
            connection.setConnectTimeout(client.connectTimeoutMillis());
            connection.setReadTimeout(client.readTimeoutMillis());
            connection.setUseCaches(false);
            connection.setRequestMethod(request.method().toString());
            for (MRGSPair<String, String> header : request.headers()) {
                connection.addRequestProperty(header.first, header.second);
            }
            final HttpRequest.Body body = request.body();
            // A body is written only when one exists and ApiUtils.permitsRequestBody accepts the
            // method name. For other methods the body is silently skipped.
            if (body != null && ApiUtils.permitsRequestBody(request.method().toString())) {
                // The body's own content type wins over the request's media type.
                final MediaType type = body.contentType() != null ? body.contentType() : request.mediaType();
                connection.setRequestProperty("Content-Type", type.toString());
                final long length = body.contentLength();
                // A known length streams with a fixed Content-Length. A negative length, meaning
                // unknown, leaves the connection's default buffering in place.
                if (length >= 0) {
                    connection.setFixedLengthStreamingMode(length);
                }
                connection.setDoOutput(true);
                // The output stream is closed before the response code is read, which completes
                // the upload.
                try (OutputStream os = connection.getOutputStream()) {
                    body.writeTo(os);
                }
            }

            final int code = connection.getResponseCode();
            // HttpURLConnection returns -1 when the reply is not valid HTTP.
            if (code == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            final String message = connection.getResponseMessage();
            final HttpResponse.Builder builder = new HttpResponse.Builder()
                    .request(request)
                    .code(code)
                    .message(message != null ? message : "");
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line is listed under a null name.
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        builder.addHeader(header.getKey(), value);
                    }
                }
            }
            // For codes of 400 and above, getInputStream would throw, so the body comes from
            // getErrorStream. For example, a 404 with no body gives a null stream and a null
            // response body.
            final InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            builder.body(in != null ? readString(in) : null);
            return builder.build();
        } finally {
            // This runs on every path, including when a timeout or write failure throws. Each call
            // therefore releases its connection.
            connection.disconnect();
        }
    }

    @NonNull
    static String readString(@NonNull InputStream in) throws IOException {
        // The stream is closed here, and the bytes are decoded as UTF-8 whatever charset the
        // Content-Type header names.
        try (InputStream is = in) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
