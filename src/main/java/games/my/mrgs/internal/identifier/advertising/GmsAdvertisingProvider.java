/*
 * Fetches the device's Google advertising id once and caches it, so later calls reuse the same
 * snapshot. getAdvertisingInfo does the fetch under double-checked locking on the volatile info
 * field. isAvailable and getId only read that cache, and they report false or null until a fetch
 * has succeeded. GoogleAdvertisingInfo copies the id and the limit-ad-tracking flag out of the
 * Play services result.
 */
package games.my.mrgs.internal.identifier.advertising;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.identifier.AdvertisingIdProvider;

/**
 * Advertising id provider backed by Google Play services.
 */
public final class GmsAdvertisingProvider implements AdvertisingIdProvider {
    public static volatile GmsAdvertisingProvider instance;
    /**
     * Cache of the first successful fetch. It stays null while no fetch has succeeded, because a
     * failing fetch throws before the assignment.
     */
    public volatile GoogleAdvertisingInfo info = null;

    public GmsAdvertisingProvider() {
    }

    @Override
    public boolean isAvailable() {
        return info != null && info.getId() != null;
    }

    @Override
    public String getId() {
        return info != null ? info.getId() : null;
    }

    @Override
    public AdvertisingInfo getAdvertisingInfo(Context context) throws Exception, NoClassDefFoundError {
        MRGSLog.function();
        // The volatile field is read once into a local so the fast path costs one volatile read.
        // The second read inside the lock stops two threads that both saw null from fetching
        // twice.
        GoogleAdvertisingInfo info = this.info;
        if (info == null) {
            synchronized (this) {
                info = this.info;
                if (info == null) {
                    // Play services exceptions propagate out, as does NoClassDefFoundError when
                    // the library classes are missing at runtime. Either way info stays null, so
                    // the next call tries again.
                    com.google.android.gms.ads.identifier.AdvertisingIdClient.Info googleInfo =
                            com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
                    this.info = info = new GoogleAdvertisingInfo(googleInfo);
                }
            }
        }

        return info;
    }

    public static final class GoogleAdvertisingInfo implements AdvertisingInfo {
        public final String advertisingId;
        public final boolean limitAdTracking;

        public GoogleAdvertisingInfo(com.google.android.gms.ads.identifier.AdvertisingIdClient.Info googleInfo) {
            this.advertisingId = googleInfo.getId();
            this.limitAdTracking = googleInfo.isLimitAdTrackingEnabled();
        }

        @Override
        public String getId() {
            return advertisingId;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("GoogleAdvertising.Info{");
            sb.append("advertisingId=")
                    .append('\'')
                    .append(advertisingId)
                    .append('\'');
            sb.append(", isLimitAdTrackingEnabled=")
                    .append(limitAdTracking);

            sb.append('}');
            return sb.toString();
        }
    }
}
