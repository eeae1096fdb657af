/*
 * Pairs a server name with a ServerUrlProvider, which is stored in a field typed as BaseUrlSource;
 * it has no behavior of its own.
 */
package games.my.mrgs.internal.api;

import games.my.mrgs.internal.BaseUrlSource;
import games.my.mrgs.internal.ServerUrlProvider;

public final class ApiSettings {
  public final String serverName;
  public final BaseUrlSource serverProvider;

  public ApiSettings(String serverName, ServerUrlProvider provider) {
    this.serverName = serverName;
    this.serverProvider = provider;
  }
}
