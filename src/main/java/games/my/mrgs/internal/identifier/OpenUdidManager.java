/*
 * Shared state and helpers for resolving the open udid: a lazily created singleton holding the
 * platform, the resolved id, a single-thread executor and the prefs-backed storage. Static helpers
 * derive a device id from ANDROID_ID with a random fallback, fetch an id from an
 * AdvertisingIdProvider with retries on timeout, and pass results to a Consumer either inline or
 * through TaskRunner. OpenUdidRetrieveTask calls these in order.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.utils.TaskRunner;
import games.my.mrgs.utils.optional.Consumer;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@SuppressWarnings("unused")
public final class OpenUdidManager {

    /**
     * Base step of the linear backoff in fetchIdWithRetry: attempt n waits n times this, giving
     * waits of 3000, 6000 and then 9000 ms.
     */
    public static final long RETRY_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(3);

    static final String TAG = "f";
    public static OpenUdidManager instance = null;

    public MRGSPlatform platform;

    /**
     * Resolved id shared across threads by retrieve tasks; it stays null until one of them
     * succeeds.
     */
    public volatile String openUdid;

    @NonNull
    public static String getOrCreateOpenUdid(@NonNull Context context) {
        // After the first value is persisted through EncryptionUtils under OpenUdid, every later
        // call returns it unchanged.
        String localUDID = EncryptionUtils.getStoredString(
                "OpenUdid",
                null
        );
        if (localUDID == null) {
            String uuid = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (uuid == null) {
                uuid = "";
            }
            // A null ANDROID_ID has become empty here and fails the length check. That one fixed
            // value, or any id shorter than 15 characters, is replaced by a random UUID.
            if (uuid.equals("9774d56d682e549c") || uuid.length() < 15) {
                uuid = UUID.randomUUID().toString();
            }

            localUDID = uuid;
            EncryptionUtils.storeString("OpenUdid", uuid);
        }
        return localUDID;
    }

    @NonNull
    public static OpenUdidManager getInstance() {
        OpenUdidManager localInstance = instance;
        if (localInstance == null) {
            synchronized (OpenUdidManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new OpenUdidManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * With async set, the consumer runs later through TaskRunner.post; otherwise it runs on the
     * calling thread before deliver returns.
     */
    public static void deliver(@NonNull Consumer consumer, @Nullable String openUdid, boolean async) {
        if (async) {
            TaskRunner.post(() -> consumer.accept(openUdid));
        } else {
            consumer.accept(openUdid);
        }
    }

    @Nullable
    public static String fetchIdWithRetry(@NonNull Context context, @NonNull AdvertisingIdProvider provider, int retryCount) {
        final String providerName = provider.getClass().getSimpleName();
        try {
            return provider.getAdvertisingInfo(context).getId();
        } catch (TimeoutException e) {
            if (retryCount < 3) {
                long waitTimeMillis = RETRY_DELAY_MILLIS * (++retryCount);
                try {
                    Thread.sleep(waitTimeMillis);
                } catch (InterruptedException interruptedException) {
                    MRGSLog.error("[ThreadPool]  sleep exception", interruptedException);
                }
                return fetchIdWithRetry(context, provider, retryCount);
            } else {
                MRGSLog.error(providerName + " Couldn't retrieve id, because of timeout", e);
            }
        } catch (Exception e) {
            MRGSLog.error(providerName + " Couldn't retrieve id", e);
        } catch (NoClassDefFoundError e) {
            MRGSLog.error(providerName + " didn't have dependencies", e);
        }
        return null;
    }

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final OpenUdidStorage storage = new OpenUdidStorage();

}
