/*
 * Get/set contract for a nullable AppsFlyer id kept by an implementing class.
 */
package games.my.mrgs.internal.appsflyer;

import androidx.annotation.Nullable;

public interface AppsFlyerIdHolder {
  void setAppsFlyerId(@Nullable String appsFlyerId);

  @Nullable
  String getAppsFlyerId();
}
