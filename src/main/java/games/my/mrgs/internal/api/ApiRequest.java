/*
 * Describes an outgoing HTTP request: URL, method, media type, headers, body and a persistent
 * flag. Builder sets these values and checks them. RequestBodies turns strings or byte arrays into
 * RequestBody objects. A request takes the builder's header list itself, not a copy.
 * Builder(ApiRequest) copies the list, so interceptors can add headers on a new builder without
 * changing the request they were given.
 */
package games.my.mrgs.internal.api;

import games.my.mrgs.utils.Pair;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class ApiRequest {

  public static abstract class RequestBodies {
    /**
     * The string is encoded as UTF-8 before it becomes the body bytes.
     */
    public static RequestBody createFromString(MediaType mediaType, String string) {
      return createFromBytes(mediaType, string.getBytes(Charset.forName("utf-8")));
    }

    /**
     * A null mediaType is accepted. NetworkInterceptor then falls back to the request's own media
     * type for method ordinal 1. A null array throws NullPointerException.
     */
    public static RequestBody createFromBytes(MediaType mediaType, byte[] bytes) {
      int length = bytes.length;
      long arrayLength = bytes.length;
      long offset = 0;
      long byteCount = length;
      // The body always spans the whole array, starting at offset 0
      if ((offset | byteCount) < 0L || offset > arrayLength || arrayLength - offset < byteCount) {
        throw new ArrayIndexOutOfBoundsException();
      }
      return new RequestBody(length, mediaType, bytes);
    }
  }

  public final RequestBody body;
  public final MediaType mediaType;
  public final boolean persistent;
  public final List<Pair<String, String>> headers;
  public final Method method;
  public final URL url;

  /**
   * headers refers to the builder's own list, so calling addHeader later on that same builder also
   * changes this request.
   */
  public ApiRequest(Builder builder) {
    this.url = builder.url;
    this.method = builder.method;
    this.mediaType = builder.mediaType;
    this.headers = builder.headers;
    this.body = builder.body;
    this.persistent = builder.persistent;
  }

  public static final class Builder {

    public URL url;
    public Method method;
    public MediaType mediaType;
    public ArrayList<Pair<String, String>> headers;
    public RequestBody body;
    public boolean persistent;

    /**
     * Defaults are GET, form media type, an empty header list and non-persistent; url and body
     * start null.
     */
    public Builder() {
      this.method = Method.GET;
      this.mediaType = MediaType.APPLICATION_FORM;
      this.headers = new ArrayList<Pair<String, String>>();
      this.persistent = false;
    }

    /**
     * Copies a request into a new header list, so headers added here leave the source request
     * unchanged; the body object is shared.
     */
    public Builder(ApiRequest request) {
      this.url = request.url;
      this.method = request.method;
      this.mediaType = request.mediaType;
      this.headers = new ArrayList<Pair<String, String>>(request.headers);
      this.body = request.body;
      this.persistent = request.persistent;
    }

    public final void addHeader(String key, String value) {
      this.headers.add(new Pair<String, String>(key, value));
    }

    /**
     * URI.create rejects bad syntax with IllegalArgumentException, and toURL rejects a URI without
     * a scheme the same way. A MalformedURLException is rethrown as IllegalArgumentException
     * carrying that exception's cause.
     */
    public final void setUrl(String url) {
      if (url == null) {
        throw new NullPointerException("url == null");
      }
      URL parsedURL;
      try {
        parsedURL = URI.create(url).toURL();
      } catch (IOException ex) {
        throw new IllegalArgumentException(ex.getMessage(), ex.getCause());
      }
      if (parsedURL == null) {
        throw new NullPointerException("url == null");
      }
      this.url = parsedURL;
    }

    /**
     * GET and HEAD must not carry a body, POST must carry one, and any other method accepts
     * either. The method is compared through its toString.
     */
    public final void setMethodAndBody(Method method, RequestBody body) {
      if (method == null) {
        throw new NullPointerException("method == null");
      }
      if (method.toString().length() == 0) {
        throw new IllegalArgumentException("method.length() == 0");
      }
      if (body != null
          && (method.toString().equals("GET") || method.toString().equals("HEAD"))) {
        throw new IllegalArgumentException(
            "method " + method + " must not have a request body.");
      }
      if (body == null && method.toString().equals("POST")) {
        throw new IllegalArgumentException("method " + method + " must have a request body.");
      }
      this.method = method;
      this.body = body;
    }

    /**
     * Only url and media type are checked here. The method and body pairing is checked only by
     * setMethodAndBody, so assigning the public fields directly bypasses it.
     */
    public final ApiRequest build() {
      if (this.url == null) {
        throw new IllegalStateException("url == null");
      }
      if (this.mediaType == null) {
        throw new IllegalStateException("MediaType == null");
      }
      return new ApiRequest(this);
    }
  }
}
