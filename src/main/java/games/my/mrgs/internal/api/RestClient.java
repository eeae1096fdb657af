/*
 * Holds the HTTP settings shared by every call it creates: read and connect timeouts, an optional
 * SSL socket factory, an ordered interceptor list and a Dispatcher. Clients are built through the
 * nested Builder, which starts either from defaults or from an existing client. newBuilder copies
 * a client's settings, so a variant can be made without changing the original. newCall wraps a
 * request in a RestCall bound to this client. Timeouts are kept as int milliseconds.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

/**
 * Default implementation of {@link Call.Factory interface}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RestClient implements Call.Factory {

    /**
     * Both defaults are 10 000 milliseconds, i.e. ten seconds.
     */
    private static final int DEFAULT_READ_TIMEOUT = 10_000;
    private static final int DEFAULT_CONNECT_TIMEOUT = 10_000;

    private final int readTimeout;
    private final int connectTimeout;
    @Nullable
    private final SSLSocketFactory sslSocketFactory;
    @NonNull
    private final List<HttpInterceptor> interceptors;
    @NonNull
    private final Dispatcher dispatcher;

    public RestClient(@NonNull Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.dispatcher = builder.dispatcher;
        this.sslSocketFactory = builder.sslSocketFactory;
        // This is a read-only copy of the builder's list, and it keeps interceptors
        // in the order they were added.
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
    }

    /**
     * Uses all defaults: ten-second timeouts, no SSL socket factory, no interceptors and a fresh
     * Dispatcher.
     */
    public RestClient() {
        this(new Builder());
    }

    // Get

    public int readTimeoutMillis() {
        return readTimeout;
    }

    public int connectTimeoutMillis() {
        return connectTimeout;
    }

    @NonNull
    public List<HttpInterceptor> interceptors() {
        return interceptors;
    }

    @NonNull
    public Dispatcher dispatcher() {
        return dispatcher;
    }

    @Nullable
    public SSLSocketFactory sslSocketFactory() {
        return sslSocketFactory;
    }

    // Builder

    public Builder newBuilder() {
        return new Builder(this);
    }

    // Call

    @Override
    public Call newCall(HttpRequest request) {
        return new RestCall(this, request);
    }

    // Builder

    public static final class Builder {

        int readTimeout;
        int connectTimeout;

        SSLSocketFactory sslSocketFactory;

        final List<HttpInterceptor> interceptors = new ArrayList<>();
        final Dispatcher dispatcher;

        public Builder() {
            readTimeout = DEFAULT_READ_TIMEOUT;
            connectTimeout = DEFAULT_CONNECT_TIMEOUT;
            dispatcher = new Dispatcher();
        }

        public Builder(@NonNull RestClient restClient) {
            connectTimeout = restClient.connectTimeout;
            readTimeout = restClient.readTimeout;
            sslSocketFactory = restClient.sslSocketFactory;
            // The copy shares the same Dispatcher instance instead of creating a new one, so every
            // client derived through newBuilder uses that Dispatcher.
            dispatcher = restClient.dispatcher();
            // Interceptors are copied into this builder's own list, so adding more here leaves the
            // source client's list unchanged.
            interceptors.addAll(restClient.interceptors);
        }

        // ---- Set ----

        @NonNull
        public Builder readTimeout(long timeout, @NonNull TimeUnit unit) {
            // ApiUtils.checkTimeout receives the name, value and unit, and its int result becomes
            // the stored timeout.
            readTimeout = ApiUtils.checkTimeout("readTimeout", timeout, unit);
            return this;
        }

        @NonNull
        public Builder connectTimeout(long timeout, @NonNull TimeUnit unit) {
            connectTimeout = ApiUtils.checkTimeout("connectTimeout", timeout, unit);
            return this;
        }

        public Builder addInterceptor(HttpInterceptor interceptor) {
            if (interceptor == null) {
                // A null interceptor is rejected at once, before it can reach the list.
                throw new IllegalArgumentException("interceptor == null");
            }
            interceptors.add(interceptor);
            return this;
        }

        @NonNull
        public Builder sslSocketFactory(@Nullable SSLSocketFactory factory) {
            // Null is accepted and clears any factory set earlier.
            this.sslSocketFactory = factory;
            return this;
        }

        // ---- Build ----

        @NonNull
        public RestClient build() {
            return new RestClient(this);
        }
    }
}
