/*
 * Wraps the Huawei Mobile Services advertising ID lookup behind IdClient, in the same shape as the
 * Google client. There is one lazily built process-wide instance and an availability probe that
 * runs once and is cached. The lookup in getInfo is cached after its first success. getId and
 * hasId never trigger the lookup; they only read what getInfo stored.
 */
package games.my.mrgs.internal.identifier.advertising;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.huawei.hms.api.HuaweiApiAvailability;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGSReflection;
import games.my.mrgs.internal.identifier.IdClient;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class HuaweiAdvertisingIdClient implements IdClient {

    /**
     * Class name probed through MRGSReflection before any HMS call, so availability can come out
     * false when the HMS ads identifier library is not on the classpath.
     */
    private static final String CLASS_NAME = "com.huawei.hms.ads.identifier.AdvertisingIdClient";

    @Nullable
    private static volatile IdClient instance = null;

    @Nullable
    private volatile Info info = null;
    @Nullable
    private volatile Boolean isAvailable = null;

    @VisibleForTesting
    public HuaweiAdvertisingIdClient() {
    }

    /**
     * Lazily creates the shared client. The second null check under the class lock keeps two first
     * callers from building separate instances with separate caches.
     */
    @NonNull
    public static IdClient getClient() {
        IdClient localInstance = instance;
        if (localInstance == null) {
            synchronized (HuaweiAdvertisingIdClient.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = new HuaweiAdvertisingIdClient();
                    localInstance = instance;
                }
            }
        }
        return localInstance;
    }

    @Nullable
    @Override
    public String getId() {
        final Info localInfo = info;
        return localInfo != null ? localInfo.getId() : null;
    }

    /**
     * On the first call the lookup runs under this instance's lock, so concurrent first callers
     * wait and then reuse one result. A thrown exception leaves info null, so a later call tries
     * again.
     */
    @NonNull
    @Override
    public Info getInfo(@NonNull Context context) throws Exception, NoClassDefFoundError {
        MRGSLog.function();
        Info localInfo = info;
        if (localInfo == null) {
            synchronized (this) {
                localInfo = info;
                if (localInfo == null) {
                    // Only the id and the limit-ad-tracking flag are kept from the HMS result.
                    localInfo = new HuaweiAdvertisingInfo(AdvertisingIdClient.getAdvertisingIdInfo(context));
                    info = localInfo;
                }
            }
        }
        return localInfo;
    }

    /**
     * Returns false both before getInfo has succeeded and when the stored result has a null id.
     */
    @Override
    public boolean hasId() {
        final Info info = this.info;
        return info != null && info.getId() != null;
    }

    @Override
    public boolean isAvailable(@NonNull Context context) {
        Boolean localIsAvailable = isAvailable;
        // The first caller computes availability under the lock. Every later call returns the
        // cached Boolean without probing again.
        if (localIsAvailable == null) {
            synchronized (this) {
                localIsAvailable = isAvailable;
                if (localIsAvailable == null) {
                    try {
                        // The HMS status call happens only when the class check passes. Its result
                        // code is compared with 0, and any other code counts as unavailable.
                        localIsAvailable = MRGSReflection.isClassExists(CLASS_NAME) && HuaweiApiAvailability
                                .getInstance().isHuaweiMobileServicesAvailable(context) == 0;
                        isAvailable = localIsAvailable;
                    } catch (Throwable throwable) {
                        MRGSLog.warning("OAID is not available, cause: " + throwable);
                        // Any Throwable, such as a NoClassDefFoundError from a partial HMS setup,
                        // is cached as false rather than rethrown.
                        localIsAvailable = Boolean.FALSE;
                        isAvailable = localIsAvailable;
                    }
                }
            }
        }
        return localIsAvailable;
    }

    /**
     * Holds the values copied from one HMS lookup. The fields are final, so a cached instance
     * never changes.
     */
    public static final class HuaweiAdvertisingInfo implements Info {

        @NonNull
        public final String advertisingId;
        public final boolean limitAdTracking;

        public HuaweiAdvertisingInfo(@NonNull AdvertisingIdClient.Info info) {
            this.advertisingId = info.getId();
            this.limitAdTracking = info.isLimitAdTrackingEnabled();
        }

        @Nullable
        @Override
        public String getId() {
            return advertisingId;
        }

        @Override
        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }

        @NonNull
        @Override
        public String toString() {
            return "HuaweiAdvertising.Info{" +
                    "advertisingId='" + advertisingId + '\'' +
                    ", isLimitAdTrackingEnabled=" + limitAdTracking +
                    '}';
        }
    }
}
