/*
 * Routes advertising-identifier requests to one process-wide delegate IdClient chosen by platform.
 * getClient lazily creates the shared wrapper with no delegate. init later installs a Huawei,
 * Google or no-op delegate, always the no-op one when anonymized is true, and starts a background
 * getInfo call. Before init, getId returns null, hasId, isAvailable and isInitialized return
 * false, and OpenUDID checks isInitialized before reading the id through getInfo.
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
import games.my.mrgs.internal.identifier.advertising.GoogleAdvertisingIdClient;
import games.my.mrgs.internal.identifier.advertising.HuaweiAdvertisingIdClient;
import games.my.mrgs.internal.utils.ThreadUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AdvertisingIdClientWrapper implements IdClient {

    private static final String TAG = AdvertisingIdClientWrapper.class.getSimpleName();
    private static volatile AdvertisingIdClientWrapper instance;

    @Nullable
    private IdClient advertisingIdClient;

    @VisibleForTesting
    public AdvertisingIdClientWrapper(@Nullable IdClient client) {
        advertisingIdClient = client;
    }

    @VisibleForTesting
    public AdvertisingIdClientWrapper() {}

    @NonNull
    private static IdClient createInstance(@NonNull MRGSPlatform platform) {
        return platform == MRGSPlatform.HUAWEI ?
                HuaweiAdvertisingIdClient.getClient() :
                platform == MRGSPlatform.FACEBOOK_CLOUD ?
                        new NoneIdClient() :
                        GoogleAdvertisingIdClient.getClient();
    }

    @NonNull
    public static IdClient getClient() {
        if (instance == null) {
            synchronized (AdvertisingIdClientWrapper.class) {
                if (instance == null) {
                    instance = new AdvertisingIdClientWrapper();
                }
            }
        }

        return instance;
    }

    public static void init(@NonNull MRGSPlatform platform, boolean anonymized) {
        MRGSLog.function();
        // The cast holds because getClient only ever stores an AdvertisingIdClientWrapper; calling
        // init again replaces the delegate on the same shared instance.
        AdvertisingIdClientWrapper wrapper = (AdvertisingIdClientWrapper) getClient();

        wrapper.advertisingIdClient = anonymized ? new NoneIdClient() : createInstance(platform);
        wrapper.update();
    }

    public static boolean isInitialized() {
        return ((AdvertisingIdClientWrapper) getClient()).advertisingIdClient != null;
    }

    private void update() {
        ThreadUtils.invokeInBackground(new Runnable() {
            @Override
            public final void run() {
                // The returned Info is discarded; any Throwable, including NoClassDefFoundError
                // from a missing provider library, is only logged, so init never fails.
                try {
                    Context context = MRGService.getAppContext();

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
        return advertisingIdClient != null ? advertisingIdClient.getId() : null;
    }

    @Override
    public Info getInfo(@NonNull Context context)
            throws Exception, NoClassDefFoundError {
        return advertisingIdClient.getInfo(context);
    }

    @Override
    public boolean hasId() {
        return advertisingIdClient != null && advertisingIdClient.hasId();
    }

    @Override
    public boolean isAvailable(@NonNull Context context) {
        return advertisingIdClient != null && advertisingIdClient.isAvailable(context);
    }
}
