/*
 * Fetches the Huawei advertising id once through the HMS identifier client and caches it in the
 * volatile info field. Double-checked locking on this makes concurrent first callers fetch only
 * once. isAvailable and getId read the cache only, so they report false or null until
 * getAdvertisingInfo has succeeded. HuaweiAdvertisingInfo keeps the id and the limit-ad-tracking
 * flag from the HMS result.
 */
package games.my.mrgs.internal.identifier.advertising;

import android.content.Context;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.identifier.AdvertisingIdProvider;

/**
 * Advertising id provider backed by Huawei mobile services.
 */
public final class HuaweiAdvertisingProvider implements AdvertisingIdProvider {
    public static volatile HuaweiAdvertisingProvider instance;
    /**
     * Null until a fetch succeeds. A throwing fetch never reaches the assignment, so a failure is
     * retried on the next call.
     */
    public volatile HuaweiAdvertisingInfo info = null;

    public HuaweiAdvertisingProvider() {
    }

    @Override
    public boolean isAvailable() {
        // Also false when a fetch succeeded but HMS returned a null id.
        return info != null && info.getId() != null;
    }

    @Override
    public String getId() {
        return info != null ? info.getId() : null;
    }

    @Override
    public AdvertisingInfo getAdvertisingInfo(Context context) throws Exception, NoClassDefFoundError {
        MRGSLog.function();
        HuaweiAdvertisingInfo info = this.info;
        if (info == null) {
            synchronized (this) {
                info = this.info;
                if (info == null) {
                    // Any failure from HMS is thrown to the caller from inside the lock, as is
                    // NoClassDefFoundError when its classes are missing.
                    AdvertisingIdClient.Info huaweiInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    this.info = info = new HuaweiAdvertisingInfo(huaweiInfo);
                }
            }
        }

        return info;
    }

    public static final class HuaweiAdvertisingInfo implements AdvertisingInfo {
        public final String advertisingId;
        public final boolean limitAdTracking;

        public HuaweiAdvertisingInfo(AdvertisingIdClient.Info huaweiInfo) {
            this.advertisingId = huaweiInfo.getId();
            this.limitAdTracking = huaweiInfo.isLimitAdTrackingEnabled();
        }

        @Override
        public String getId() {
            return advertisingId;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("HuaweiAdvertising.Info{");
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
