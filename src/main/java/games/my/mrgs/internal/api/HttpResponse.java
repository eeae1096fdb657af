/*
 * Holds one HTTP result (code, message, headers and body text) together with the request that
 * produced it, assembled through Builder. build requires that the request, code and message were
 * set, and newBuilder copies a response so a changed copy can be made.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.utils.MRGSPair;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class HttpResponse {
    final HttpRequest request;
    final int code;
    final String message;
    final List<MRGSPair<String, String>> headers;
    @Nullable
    final String body;

    public HttpResponse(@NonNull Builder builder) {
        this.request = builder.request;
        this.code = builder.code;
        this.message = builder.message;
        // As in HttpRequest, the header list is the builder's own list, not a copy.
        this.headers = builder.headers;
        this.body = builder.body;
    }

    @Nullable
    public String body() {
        return body;
    }

    public int code() {
        return code;
    }

    public List<MRGSPair<String, String>> headers() {
        return headers;
    }

    public boolean isSuccessful() {
        // Any 2xx code counts: 204 is successful, while 199 and 300 are not.
        return code >= 200 && code < 300;
    }

    public String message() {
        return message;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public HttpRequest request() {
        return request;
    }

    public static class Builder {
        @SuppressWarnings("ConstantConditions")
        @Nullable
        HttpRequest request;
        /**
         * -1 marks the code as unset, so build can reject a response whose code was never given;
         * any code of 0 or more passes.
         */
        int code = -1;
        String message;
        List<MRGSPair<String, String>> headers = new ArrayList<>();
        @Nullable
        String body;

        public Builder() {}

        public Builder(@NonNull HttpResponse response) {
            this.request = response.request;
            this.code = response.code;
            this.message = response.message;
            // Headers are copied, so the new builder does not change the original response's list.
            this.headers = new ArrayList<>(response.headers());
            this.body = response.body;
        }

        public Builder addHeader(String k, String v) {
            this.headers.add(new MRGSPair<>(k, v));
            return this;
        }

        public Builder body(@Nullable String body) {
            this.body = body;
            return this;
        }

        @NonNull
        public HttpResponse build() {
            if (request == null) throw new IllegalStateException("request == null");
            if (code < 0) throw new IllegalStateException("code < 0: " + code);
            // An empty message is allowed and only null is rejected; the logger prints an empty
            // message as nothing.
            if (message == null) throw new IllegalStateException("message == null");
            return new HttpResponse(this);
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder request(HttpRequest request) {
            this.request = request;
            return this;
        }
    }

}
