/*
 * Process-wide advertising id source that forwards every query to a provider chosen by platform in
 * initialize. initialize must run before getAdvertisingInfo, which dereferences the provider
 * directly; until then, isAvailable and getId report false and null instead. After choosing the
 * provider, initialize hands an AdvertisingUpdateRunnable to TaskRunner.execute so the provider is
 * asked once.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.internal.identifier.advertising.GmsAdvertisingProvider;
import games.my.mrgs.internal.identifier.advertising.HuaweiAdvertisingProvider;
import games.my.mrgs.utils.TaskRunner;

final public class AdvertisingIdManager implements AdvertisingIdProvider {

    public static volatile AdvertisingIdManager instance;

    public AdvertisingIdProvider provider;

    /**
     * Double-checked locking on the volatile instance: the fast path reads once without a lock,
     * and the lock is taken only while instance is still null.
     */
    @NonNull
    public static AdvertisingIdManager getInstance() {
        AdvertisingIdManager localInstance = instance;
        if (localInstance == null) {
            synchronized (AdvertisingIdManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AdvertisingIdManager();
                }
            }
        }
        return localInstance;
    }

    public static void initialize(@NonNull MRGSPlatform platform) {

        MRGSLog.function();

        final AdvertisingIdManager manager = getInstance();

        AdvertisingIdProvider provider;
        // The Huawei provider is a process singleton created under its class lock, so repeated
        // initialize calls reuse the same object.
        if (platform == MRGSPlatform.HUAWEI) {
            provider = HuaweiAdvertisingProvider.instance;
            if (provider == null) {
                synchronized (HuaweiAdvertisingProvider.class) {
                    provider = HuaweiAdvertisingProvider.instance;
                    if (provider == null) {
                        HuaweiAdvertisingProvider huaweiProvider = new HuaweiAdvertisingProvider();
                        provider = huaweiProvider;
                        HuaweiAdvertisingProvider.instance = huaweiProvider;
                    }
                }
            }
        } else if (platform == MRGSPlatform.FACEBOOK_CLOUD) {
            // A new no-op provider is created on every call for this platform, so the id stays
            // null and isAvailable stays false.
            provider = new NoOpAdvertisingProvider();
        } else {
            // Every other platform, ANDROID included, uses the shared GMS provider, created the
            // same way as the Huawei one.
            provider = GmsAdvertisingProvider.instance;
            if (provider == null) {
                synchronized (GmsAdvertisingProvider.class) {
                    provider = GmsAdvertisingProvider.instance;
                    if (provider == null) {
                        GmsAdvertisingProvider gmsProvider = new GmsAdvertisingProvider();
                        provider = gmsProvider;
                        GmsAdvertisingProvider.instance = gmsProvider;
                    }
                }
            }
        }
        // Replaces any earlier provider, so calling initialize again with another platform
        // switches the source.
        manager.provider = provider;

        // start async task to retrieve info
        TaskRunner.execute(new AdvertisingUpdateRunnable(manager));
    }

    @Override
    public boolean isAvailable() {
        return provider != null && provider.isAvailable();
    }

    @Override
    public String getId() {
        return provider != null ? provider.getId() : null;
    }

    /**
     * Requires initialize to have set provider, otherwise a NullPointerException is thrown;
     * OpenUdidRetrieveTask checks provider for null before calling this.
     */
    @Override
    @NonNull
    public AdvertisingInfo getAdvertisingInfo(@NonNull final Context context) throws Exception, NoClassDefFoundError {
        return provider.getAdvertisingInfo(context);
    }
}
