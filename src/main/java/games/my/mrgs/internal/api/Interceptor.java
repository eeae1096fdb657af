/*
 * One link in a request chain: given the chain, it must return a non-null Response2 whose body is
 * non-null.
 */
package games.my.mrgs.internal.api;

import java.io.IOException;

public interface Interceptor {
  Response2 intercept(InterceptorChain chain) throws IOException;
}
