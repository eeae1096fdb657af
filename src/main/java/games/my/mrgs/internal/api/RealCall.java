/*
 * Runs one request through the configured interceptors, with a NetworkInterceptor appended last to
 * do the actual exchange. The chain starts at index 0, and execute returns whatever the first
 * interceptor produces.
 */
package games.my.mrgs.internal.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RealCall implements Call2 {

  public final ClientConfig clientConfig;
  public final ApiRequest request;

  public RealCall(ClientConfig clientConfig, ApiRequest request) {
    this.clientConfig = clientConfig;
    this.request = request;
  }

  public final Response2 execute() throws IOException {
    // Works on a copy, so appending the network link leaves the config's list unchanged.
    List<Interceptor> interceptors = new ArrayList<>(clientConfig.interceptors);
    interceptors.add(new NetworkInterceptor());
    return new InterceptorChain(
            request, this, interceptors, clientConfig.connectTimeoutMs, clientConfig.readTimeoutMs, 0)
        .proceed(request);
  }
}
