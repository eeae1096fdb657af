/*
 * Describes one HTTP call: URL, method, media type, headers, an optional body, a persistence flag
 * and retry settings, all assembled through Builder. Builder checks that the method and body fit
 * together and that the url and media type are set. Body is an abstract payload, and its create
 * factories wrap a byte-array slice that can be written out any number of times. newBuilder copies
 * a request into a fresh Builder, so a variant can be made without changing the original.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.utils.MRGSPair;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class HttpRequest {
    final URL url;
    final Method method;
    final MediaType mediaType;
    final List<MRGSPair<String, String>> headers;
    final Body body;
    final boolean persistent;
    final HttpRequestRetry.Configuration retryConfiguration;

    public HttpRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.mediaType = builder.mediaType;
        // The header list is taken from the builder as it is, not copied, so headers added to the
        // same builder after build also appear in this request.
        this.headers = builder.headers;
        this.body = builder.body;
        this.persistent = builder.persistent;
        this.retryConfiguration = builder.retryConfiguration;
    }

    @Nullable
    public Body body() {
        return body;
    }

    public List<MRGSPair<String, String>> headers() {
        return headers;
    }

    public MediaType mediaType() {
        return mediaType;
    }

    public Method method() {
        return method;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public boolean persistent() {
        return persistent;
    }

    public URL url() {
        return url;
    }

    public static abstract class Body {
        @Nullable
        public abstract MediaType contentType();

        /**
         * -1 means the length is unknown; in that case the logging interceptor skips the
         * Content-Length line.
         */
        public long contentLength() throws IOException {
            return -1;
        }

        public abstract void writeTo(OutputStream outputStream) throws IOException;

        public static Body create(@Nullable final MediaType contentType, String content) {
            // The text is encoded as UTF-8 bytes before it is wrapped.
            Charset defChar = Charset.forName("utf-8");
            return create(contentType, content.getBytes(defChar));
        }

        public static Body create(@Nullable final MediaType contentType, final byte[] content) {
            return create(contentType, content, 0, content.length);
        }

        public static Body create(@Nullable final MediaType contentType, final byte[] content, final int offset, final int byteCount) {
            if (content == null) {
                throw new NullPointerException("content == null");
            }
            // Rejects a negative offset or count, or a slice that runs past the end of the array,
            // before the body is created.
            ApiUtils.checkOffsetAndCount(content.length, offset, byteCount);
            // The returned body keeps the array itself, writes the same slice on every writeTo
            // call, and reports byteCount as its length.
            return new Body() {
                @Nullable
                @Override
                public final MediaType contentType() {
                    return contentType;
                }

                @Override
                public final long contentLength() {
                    return byteCount;
                }

                @Override
                public final void writeTo(OutputStream os) throws IOException {
                    os.write(content, offset, byteCount);
                }
            };
        }
    }

    public static class Builder {
        @Nullable
        private URL url;
        /**
         * Defaults are GET with no body, form media type, not persistent and no retry
         * configuration.
         */
        private Method method = Method.GET;
        private MediaType mediaType = MediaType.APPLICATION_FORM;
        private List<MRGSPair<String, String>> headers = new ArrayList<>();
        private Body body;
        private boolean persistent = false;
        private HttpRequestRetry.Configuration retryConfiguration = null;

        public Builder() {
        }

        public Builder(HttpRequest request) {
            this.url = request.url;
            this.method = request.method;
            this.mediaType = request.mediaType;
            // Headers are copied, so the new builder can add headers without changing the source
            // request.
            this.headers = new ArrayList<>(request.headers);
            this.body = request.body;
            this.persistent = request.persistent;
            this.retryConfiguration = request.retryConfiguration;
        }

        public Builder addHeader(String k, String v) {
            this.headers.add(new MRGSPair<>(k, v));
            return this;
        }

        @SuppressWarnings("ConstantConditions")
        @NonNull
        public HttpRequest build() {
            // url has no default and must be set; mediaType fails here only if mediaType(null) was
            // called.
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            if (mediaType == null) {
                throw new IllegalStateException("MediaType == null");
            }
            return new HttpRequest(this);

        }

        public Builder delete() {
            return method(Method.DELETE, ApiUtils.EMPTY_REQUEST);
        }

        public Builder get() {
            return method(Method.GET, null);
        }

        public Builder head() {
            return method(Method.HEAD, null);
        }

        public Builder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        /**
         * The checks use the method's toString: GET and HEAD must have a null body and POST must
         * have a non-null one, while any other method, DELETE included, accepts either. The method
         * and body are set together, so a later call replaces both.
         */
        public Builder method(Method method, @Nullable Body body) {
            if (method == null) {
                throw new NullPointerException("method == null");
            }
            if (method.toString().length() == 0) {
                throw new IllegalArgumentException("method.length() == 0");
            }
            if (body != null && !ApiUtils.permitsRequestBody(method.toString())) {
                throw new IllegalArgumentException("method " + method + " must not have a request body.");
            }
            if (body == null && ApiUtils.requiresRequestBody(method.toString())) {
                throw new IllegalArgumentException("method " + method + " must have a request body.");
            }
            this.method = method;
            this.body = body;
            return this;
        }

        public Builder persistent(boolean v) {
            persistent = v;
            return this;
        }

        /**
         * Posts the shared empty body, which meets the rule that POST needs a body.
         */
        public Builder post() {
            return post(ApiUtils.EMPTY_REQUEST);
        }

        public Builder retryConfiguration(@Nullable HttpRequestRetry.Configuration v) {
            retryConfiguration = v;
            return this;
        }

        public Builder url(String url) {
            if (url == null) {
                throw new NullPointerException("url == null");
            }
            // A badly formed string makes URI.create throw IllegalArgumentException directly. An
            // IOException from toURL, such as MalformedURLException for an unknown scheme, is
            // rewrapped as IllegalArgumentException.
            try {
                return this.url(URI.create(url).toURL());
            } catch (IOException e) {
                throw new IllegalArgumentException(e.getMessage(), e.getCause());
            }
        }

        public Builder post(Body body) {
            return this.method(Method.POST, body);
        }

        public Builder url(URL url) {
            if (url == null) {
                throw new NullPointerException("url == null");
            }
            this.url = url;
            return this;
        }
    }
}
