/*
 * Wraps the Google Play services advertising ID lookup behind IdClient, with one lazily created
 * client shared across the process. isAvailable probes once and caches its answer. getInfo
 * performs the lookup once and caches the wrapped result. getId and hasId only read that cache, so
 * they return null or false until getInfo has succeeded. Both caches are volatile fields filled
 * through double-checked locking on the instance.
 */
package games.my.mrgs.internal.identifier.advertising;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGSReflection;
import games.my.mrgs.internal.identifier.IdClient;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class GoogleAdvertisingIdClient implements IdClient {

    /**
     * Fully qualified name checked by isAvailable, so availability comes out false when the ads
     * identifier library is absent from the classpath.
     */
    private static final String CLASS_NAME = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    @Nullable
    private static volatile IdClient instance = null;

    @Nullable
    private volatile Info info = null;
    @Nullable
    private volatile Boolean isAvailable = null;

    @VisibleForTesting
    public GoogleAdvertisingIdClient() {
    }

    /**
     * The unlocked read of the volatile field serves later calls without taking a lock. The second
     * read inside the class lock keeps two racing first callers from each creating a client.
     */
    @NonNull
    public static IdClient getClient() {
        IdClient localInstance = instance;
        if (localInstance == null) {
            synchronized (GoogleAdvertisingIdClient.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = new GoogleAdvertisingIdClient();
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
     * The Play services call blocks, and the library rejects calls made on the main thread. If
     * getAdvertisingIdInfo throws, info stays null and the exception propagates, so the next call
     * retries.
     */
    @Override
    @NonNull
    public Info getInfo(@NonNull Context context) throws Exception, NoClassDefFoundError {
        MRGSLog.function();
        Info localInfo = this.info;
        if (localInfo == null) {
            synchronized (this) {
                localInfo = this.info;
                if (localInfo == null) {
                    // Only the id and the limit-tracking flag are copied out of the library
                    // result, so the cache holds just these two values.
                    localInfo = new GoogleAdvertisingInfo(AdvertisingIdClient.getAdvertisingIdInfo(context));
                    this.info = localInfo;
                }
            }
        }
        return localInfo;
    }

    /**
     * True only after a successful getInfo whose result carried a non-null id.
     */
    @Override
    public boolean hasId() {
        final Info info = this.info;
        return info != null && info.getId() != null;
    }

    @Override
    public boolean isAvailable(@NonNull Context context) {
        // Check if the related helpers exists in the classpath, then check if the related service is available.
        Boolean localIsAvailable = isAvailable;
        // Uses the same double-checked scheme as getClient, but locks on this instance. The
        // answer, true or false, is kept for the life of the client.
        if (localIsAvailable == null) {
            synchronized (this) {
                localIsAvailable = isAvailable;
                if (localIsAvailable == null) {
                    try {
                        // The class check short-circuits, so the Play services status call is made
                        // only when the ads identifier class is present.
                        localIsAvailable = MRGSReflection.isClassExists(CLASS_NAME) && GoogleApiAvailability
                                .getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
                        isAvailable = localIsAvailable;
                    } catch (Throwable throwable) {
                        // Catch all errors
                        MRGSLog.warning("GAID is not available: cause: " + throwable);
                        // Any failure, including linkage errors from missing classes, is stored as
                        // unavailable, so the probe is not repeated.
                        localIsAvailable = Boolean.FALSE;
                        isAvailable = localIsAvailable;
                    }
                }
            }
        }
        return localIsAvailable;
    }

    /**
     * Immutable snapshot of one lookup result. toString prints both fields for logging.
     */
    public static final class GoogleAdvertisingInfo implements Info {

        @NonNull
        public final String advertisingId;
        public final boolean limitAdTracking;

        public GoogleAdvertisingInfo(@NonNull AdvertisingIdClient.Info info) {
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
            return "GoogleAdvertising.Info{" +
                    "advertisingId='" + advertisingId + '\'' +
                    ", isLimitAdTrackingEnabled=" + limitAdTracking +
                    '}';
        }
    }
}
