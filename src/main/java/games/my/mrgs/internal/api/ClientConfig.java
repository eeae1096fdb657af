package games.my.mrgs.internal.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ClientConfig {
  public static final class ClientConfigBuilder {

    public final ArrayList<Interceptor> interceptors;
    public int connectTimeout;
    public int readTimeout;

    {
      this.interceptors = new ArrayList<>();
      // Both timeouts default to 10000 ms, which is 10 seconds.
      this.connectTimeout = 10000;
      this.readTimeout = 10000;
    }

    public final void addInterceptor(Interceptor interceptor) {
      this.interceptors.add(interceptor);
    }
  }

  public final int connectTimeoutMs;
  public final List<Interceptor> interceptors;
  public final int readTimeoutMs;

  public ClientConfig(ClientConfigBuilder builder) {
    this.connectTimeoutMs = builder.connectTimeout;
    this.readTimeoutMs = builder.readTimeout;
    // This is a read-only copy of the builder's list, so interceptors added to the builder later
    // do not appear here.
    this.interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
  }
}
