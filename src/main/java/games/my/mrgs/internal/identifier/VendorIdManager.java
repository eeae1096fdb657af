/*
 * Process-wide vendor id source that mirrors AdvertisingIdManager but maps platforms differently:
 * ANDROID and HUAWEI get their vendor providers, and every other platform gets a no-op. Queries
 * are forwarded to that provider; isAvailable and getId tolerate a missing one, but
 * getAdvertisingInfo does not. initialize also queues a VendorUpdateRunnable through
 * TaskRunner.execute so the provider is asked once.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.internal.identifier.vendor.AndroidVendorProvider;
import games.my.mrgs.internal.identifier.vendor.HuaweiVendorProvider;
import games.my.mrgs.utils.TaskRunner;

final public class VendorIdManager implements AdvertisingIdProvider {

  public static volatile VendorIdManager instance;

  @Nullable
  public AdvertisingIdProvider provider;

  /**
   * Double-checked locking on the volatile instance; the lock is taken only while instance is
   * still null.
   */
  @NonNull
  public static VendorIdManager getInstance() {
    VendorIdManager localInstance = instance;
    if (localInstance == null) {
      synchronized (VendorIdManager.class) {
        localInstance = instance;
        if (localInstance == null) {
          instance = localInstance = new VendorIdManager();
        }
      }
    }
    return localInstance;
  }

  public static void initialize(@NonNull MRGSPlatform platform) {

    MRGSLog.function();

    final VendorIdManager manager = getInstance();

    AdvertisingIdProvider provider;
    // The Android and Huawei providers are process singletons created under their class lock, so
    // repeated initialize calls reuse them.
    if (platform == MRGSPlatform.ANDROID) {
      provider = AndroidVendorProvider.instance;
      if (provider == null) {
        synchronized (AndroidVendorProvider.class) {
          provider = AndroidVendorProvider.instance;
          if (provider == null) {
            AndroidVendorProvider androidProvider = new AndroidVendorProvider();
            provider = androidProvider;
            AndroidVendorProvider.instance = androidProvider;
          }
        }
      }
    } else if (platform == MRGSPlatform.HUAWEI) {
      provider = HuaweiVendorProvider.instance;
      if (provider == null) {
        synchronized (HuaweiVendorProvider.class) {
          provider = HuaweiVendorProvider.instance;
          if (provider == null) {
            HuaweiVendorProvider huaweiProvider = new HuaweiVendorProvider();
            provider = huaweiProvider;
            HuaweiVendorProvider.instance = huaweiProvider;
          }
        }
      }
    } else {
      // Covers FACEBOOK_CLOUD and any other platform; a new no-op is created on every call.
      provider = new NoOpAdvertisingProvider();
    }
    // Replaces any earlier provider; until this line runs, OpenUdidRetrieveTask delivers null.
    manager.provider = provider;

    TaskRunner.execute(new VendorUpdateRunnable(manager));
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
   * Requires initialize to have set provider, otherwise a NullPointerException is thrown.
   */
  @NonNull
  @Override
  public AdvertisingInfo getAdvertisingInfo(@NonNull final Context context)
      throws Exception, NoClassDefFoundError {
    return provider.getAdvertisingInfo(context);
  }
}
