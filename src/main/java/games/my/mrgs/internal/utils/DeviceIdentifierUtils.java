/*
 * Exposes the advertising and vendor device ids, treating null or any id in IdClient.INVALID_IDS
 * as absent, and lazily caches the WebView default user agent in static fields.
 */
package games.my.mrgs.internal.utils;

import android.content.Context;
import android.webkit.WebSettings;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.identifier.AdvertisingIdClientWrapper;
import games.my.mrgs.internal.identifier.IdClient;
import games.my.mrgs.internal.identifier.VendorIdClientWrapper;
import games.my.mrgs.utils.optional.Optional;

public final class DeviceIdentifierUtils {

  public static Optional<String> userAgent = (Optional<String>) Optional.EMPTY;
  public static int userAgentAttempts = 0;

  public static String getDeviceIdentifier() {
    final String identifier = AdvertisingIdClientWrapper.getClient().getId();
    // Ids listed in INVALID_IDS count as absent, the same as null.
    return identifier != null && !IdClient.INVALID_IDS.contains(identifier) ? identifier : null;
  }

  public static String getAltIdentifier() {
    final String identifier = VendorIdClientWrapper.getClient().getId();
    return identifier != null && !IdClient.INVALID_IDS.contains(identifier) ? identifier : null;
  }

  /**
   * At most three attempts are made per process; a null context returns the current value without
   * spending one. The second check under the lock keeps concurrent callers from spending extra
   * attempts. If the WebView call throws, the http.agent system property is stored instead.
   */
  public static Optional<String> getUserAgent(final Context context) {
    if (userAgent.isPresent() || userAgentAttempts >= 3 || context == null) {
      return userAgent;
    }
    synchronized (DeviceIdentifierUtils.class) {
      if (userAgent.isPresent() || userAgentAttempts >= 3) {
        return userAgent;
      }
      userAgentAttempts++;
      try {
        userAgent = Optional.of(WebSettings.getDefaultUserAgent(context));
      } catch (final Throwable error) {
        MRGSLog.vp("DeviceUtils#getUserAgent exception: " + error);
        userAgent = Optional.of(System.getProperty("http.agent"));
      }
      return userAgent;
    }
  }

  public static boolean hasDeviceIdentifier() {
    final String identifier = AdvertisingIdClientWrapper.getClient().getId();
    return identifier != null && !IdClient.INVALID_IDS.contains(identifier);
  }

  public static boolean hasAltIdentifier() {
    final String identifier = VendorIdClientWrapper.getClient().getId();
    return identifier != null && !IdClient.INVALID_IDS.contains(identifier);
  }

}
