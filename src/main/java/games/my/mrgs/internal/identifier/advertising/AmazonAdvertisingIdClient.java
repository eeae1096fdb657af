package games.my.mrgs.internal.identifier.advertising;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.identifier.IdClient;

/**
 * The advertising id of Amazon Fire OS devices. Fire OS keeps it in the secure settings
 * "advertising_id" and "limit_ad_tracking"; other devices have neither, so the client reports
 * unavailable there.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AmazonAdvertisingIdClient {

    public static final AmazonAdvertisingIdClient INSTANCE = new AmazonAdvertisingIdClient();

    private static final String ADVERTISING_ID = "advertising_id";
    private static final String LIMIT_AD_TRACKING = "limit_ad_tracking";

    private AmazonAdvertisingIdClient() {
    }

    /**
     * Reads both settings anew on each call, since the user may reset the id at any time. Throws
     * SettingNotFoundException when the device has no limit_ad_tracking setting.
     */
    @NonNull
    public IdClient.Info getInfo(@NonNull Context context) throws Exception {
        final ContentResolver resolver = context.getContentResolver();
        final boolean limitAdTracking = Settings.Secure.getInt(resolver, LIMIT_AD_TRACKING) != 0;
        return new AmazonAdvertisingInfo(Settings.Secure.getString(resolver, ADVERTISING_ID), limitAdTracking);
    }

    public boolean isAvailable(@NonNull Context context) {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER)
                && Settings.Secure.getString(context.getContentResolver(), ADVERTISING_ID) != null;
    }

    public static final class AmazonAdvertisingInfo implements IdClient.Info {

        @Nullable
        public final String advertisingId;
        public final boolean limitAdTracking;

        public AmazonAdvertisingInfo(@Nullable String advertisingId, boolean limitAdTracking) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = limitAdTracking;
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
            return "AmazonAdvertising.Info{" +
                    "advertisingId='" + advertisingId + '\'' +
                    ", isLimitAdTrackingEnabled=" + limitAdTracking +
                    '}';
        }
    }
}
