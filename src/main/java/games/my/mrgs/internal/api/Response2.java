/*
 * Holds the code, message and body of a finished exchange. ResponseBuilder collects these values,
 * and NetworkInterceptor fills it from the connection. build refuses a response with no request, a
 * negative code or a null message. Only code, message and body remain available on the built
 * object.
 */
package games.my.mrgs.internal.api;

import games.my.mrgs.utils.Pair;

import java.util.ArrayList;

public final class Response2 {
  public final int code;
  public final String message;
  public final String body;

  public Response2(ResponseBuilder builder) {
    ApiRequest request = builder.request;
    this.code = builder.code;
    this.message = builder.message;
    ArrayList<Pair<String, String>> headers = builder.headers;
    this.body = builder.body;
  }

  public static final class ResponseBuilder {
    public ApiRequest request;
    public int code;
    public String message;
    public ArrayList<Pair<String, String>> headers;
    public String body;

    /**
     * The code starts at -1, so build fails unless a real status code has been set.
     */
    public ResponseBuilder() {
      this.code = -1;
      this.headers = new ArrayList<>();
    }

    /**
     * The body is not checked here; InterceptorChain rejects a null body after the interceptor
     * returns.
     */
    public final Response2 build() {
      if (this.request == null) {
        throw new IllegalStateException("request == null");
      } else if (this.code < 0) {
        throw new IllegalStateException("code < 0: " + this.code);
      } else if (this.message == null) {
        throw new IllegalStateException("message == null");
      } else {
        return new Response2(this);
      }
    }
  }
}
