/*
 * Holds one process-wide wrapper that forwards vendor-identifier queries to a delegate picked by
 * platform. getClient creates it with no delegate. init installs the delegate, always a
 * NoneIdClient when anonymized is true, and starts a background getInfo whose failures are only
 * logged. Before init, getId returns null, and hasId, isAvailable and isInitialized return false.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.identifier.vendor.GoogleVendorIdClient;
import games.my.mrgs.internal.identifier.vendor.HuaweiVendorIdClient;
import games.my.mrgs.internal.utils.ThreadUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class VendorIdClientWrapper implements IdClient {

    private static final String TAG = VendorIdClientWrapper.class.getSimpleName();
    private static volatile VendorIdClientWrapper instance;

    @Nullable
    private IdClient vendorIdClient;

    @VisibleForTesting
    public VendorIdClientWrapper(@Nullable IdClient client) {
        vendorIdClient = client;
    }

    @VisibleForTesting
    public VendorIdClientWrapper() {}

    @NonNull
    private static IdClient createInstance(@NonNull MRGSPlatform platform) {
        if (platform == MRGSPlatform.ANDROID) {
            return GoogleVendorIdClient.getClient();
        }

        return platform == MRGSPlatform.HUAWEI ?
                HuaweiVendorIdClient.getClient() :
                new NoneIdClient();
    }

    @NonNull
    public static IdClient getClient() {
        if (instance == null) {
            synchronized (VendorIdClientWrapper.class) {
                if (instance == null) {
                    instance = new VendorIdClientWrapper();
                }
            }
        }

        return instance;
    }

    public static void init(@NonNull MRGSPlatform platform, boolean anonymized) {
        MRGSLog.function();
        // The cast holds because getClient only stores a VendorIdClientWrapper; repeated init
        // calls replace the delegate on the same shared instance.
        VendorIdClientWrapper wrapper = (VendorIdClientWrapper) getClient();

        wrapper.vendorIdClient = anonymized ? new NoneIdClient() : createInstance(platform);
        wrapper.update();
    }

    public static boolean isInitialized() {
        // True after any init, because both init branches produce a non-null delegate.
        return ((VendorIdClientWrapper) getClient()).vendorIdClient != null;
    }

    private void update() {
        ThreadUtils.invokeInBackground(new Runnable() {
            @Override
            public final void run() {
                try {
                    Context context = MRGService.getAppContext();

                    // The returned Info is discarded; any error is logged, so init cannot fail.
                    getInfo(context);
                } catch (Throwable error) {
                    MRGSLog.vp(TAG + "couldn't update, cause: " + error.getMessage());
                }
            }
        });
    }

    @Nullable
    @Override
    public String getId() {
        return vendorIdClient != null ? vendorIdClient.getId() : null;
    }

    @Override
    public Info getInfo(@NonNull Context context)
            throws Exception, NoClassDefFoundError {
        return vendorIdClient.getInfo(context);
    }

    @Override
    public boolean hasId() {
        return vendorIdClient != null && vendorIdClient.hasId();
    }

    @Override
    public boolean isAvailable(@NonNull Context context) {
        return vendorIdClient != null && vendorIdClient.isAvailable(context);
    }

}
