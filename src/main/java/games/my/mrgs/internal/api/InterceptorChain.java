/*
 * Passes a request through an ordered list of interceptors. Each chain holds the position of the
 * interceptor it will run next. proceed builds the following chain at index + 1 with the request
 * it was given, then hands that chain to the interceptor at the current index. For example, with
 * RealCall's list [RetryInterceptor, NetworkInterceptor], proceed at index 0 gives
 * RetryInterceptor a chain at index 1. RetryInterceptor's own proceed call then gives
 * NetworkInterceptor a chain at index 2.
 */
package games.my.mrgs.internal.api;

import java.io.IOException;
import java.util.List;

public final class InterceptorChain {

  public final ApiRequest request;
  public final Call2 call;
  public final List<Interceptor> interceptors;
  public final int connectTimeout;
  public final int readTimeout;
  public final int index;

  public InterceptorChain(
      ApiRequest request,
      Call2 call,
      List<Interceptor> interceptors,
      int connectTimeout,
      int readTimeout,
      int index) {
    this.request = request;
    this.call = call;
    this.interceptors = interceptors;
    this.connectTimeout = connectTimeout;
    this.readTimeout = readTimeout;
    this.index = index;
  }

  public final Response2 proceed(ApiRequest request) throws IOException {
    // The last interceptor must not call proceed. With two interceptors, a proceed at index 2
    // throws IndexOutOfBoundsException.
    if (index >= interceptors.size()) {
      throw new IndexOutOfBoundsException();
    }
    // The argument, not this.request, becomes the next chain's request, so headers an interceptor
    // adds reach the interceptors after it.
    InterceptorChain next = new InterceptorChain(
        request,
        this.call,
        this.interceptors,
        this.connectTimeout,
        this.readTimeout,
        this.index + 1);
    Interceptor interceptor = interceptors.get(index);
    Response2 interceptedResponse = interceptor.intercept(next);
    if (interceptedResponse == null) {
      throw new NullPointerException("interceptor " + interceptor + " returned null");
    }
    // The body must be non-null as well, which is why NetworkInterceptor substitutes an empty
    // string.
    if (interceptedResponse.body == null) {
      throw new IllegalStateException(
          "interceptor " + interceptor + " returned a response with no body");
    }
    return interceptedResponse;
  }
}
