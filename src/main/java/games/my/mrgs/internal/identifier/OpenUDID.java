/*
 * Produces one stable device identifier per process and keeps it in memory and in persistent
 * storage. retrieveOpenUDID answers at once when the value is known. Otherwise a single-thread
 * executor runs a lookup chain: stored value, a value shared by another app, the advertising id,
 * the vendor id, and finally a generated device id. Each successful step persists the result
 * through OpenUdidStorage. setPlatform and setAnonymizationEnabled take effect only if called
 * before a lookup reaches generation.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.utils.MRGSSharedPreferences;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Consumer;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class OpenUDID {
    private static final String TAG = OpenUDID.class.getSimpleName();

    private static final String FACEBOOK_ID_KEY = "fbid";

    /**
     * tryRetrieveInfo retries timeouts with delays that grow linearly: 3 s, 6 s, then 9 s before
     * the fourth and last call.
     */
    private static final int MAX_TRIES = 3;
    private static final long RETRY_DELAY = TimeUnit.SECONDS.toMillis(3);

    private static OpenUDID instance = null;

    /**
     * When true, generateDeviceIdDefault skips ANDROID_ID.
     */
    boolean isAnonymizationEnabled = false;
    /**
     * A single worker runs lookups one at a time, so a caller queued behind a running lookup finds
     * openUDID already set instead of generating another id.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final OpenUdidStorage storage;
    /**
     * Volatile so the fast path in retrieveOpenUDID, on any thread, sees a value written on the
     * executor thread.
     */
    private volatile String openUDID;
    /**
     * Null means the default generation path; only FACEBOOK_CLOUD changes it.
     */
    private @Nullable MRGSPlatform platform;

    @VisibleForTesting
    public OpenUDID(@NonNull OpenUdidStorage storage) {
        this.storage = storage;
    }

    private OpenUDID() {
        storage = new OpenUdidStorage();
    }

    @NonNull
    public static OpenUDID getInstance() {
        if (instance == null) {
            synchronized (OpenUDID.class) {
                if (instance == null) {
                    instance = new OpenUDID();
                }
            }
        }

        return instance;
    }

    /* for lambda */
    public static void deliverResult(Consumer<String> consumer, String UDID) {
        consumer.accept(UDID);
    }

    /**
     * When the original caller was on the main thread the callback is posted back to the UI
     * thread; otherwise it runs on the executor thread.
     */
    private void delegateResult(@NonNull final Consumer<String> callback,
                                @Nullable final String udid,
                                final boolean delegate2UIThread) {
        if (delegate2UIThread) {
            MRGSThreadUtil.invokeInUiThread(() -> deliverResult(callback, udid));
        } else {
            callback.accept(udid);
        }
    }

    @NonNull
    private String generateDeviceIdFacebookCloud() {
        String fbid = MRGS.getUserDefaults(FACEBOOK_ID_KEY, null);

        if (fbid == null) {
            fbid = UUID.randomUUID().toString();
            MRGS.setUserDefaults(FACEBOOK_ID_KEY, fbid);
        }

        return fbid;
    }

    @Nullable
    private String generateDrmDeviceId() {
        MediaDrm mediaDrm = null;
        try {
            final UUID widevineUuid = new UUID(-1301668207276963122L, -6645017420763422227L);
            mediaDrm = new MediaDrm(widevineUuid);

            final byte[] widevineId = mediaDrm.getPropertyByteArray("deviceUniqueId");
            return UUID.nameUUIDFromBytes(widevineId).toString();
        } catch (Exception error) {
            MRGSLog.error("Couldn't generate device id with MediaDrm, cause: " + error);
        } finally {
            if (mediaDrm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mediaDrm.release();
                } else {
                    mediaDrm.release();
                }
            }
        }

        return null;
    }

    @NonNull
    private String getAndroidId(@NonNull Context context) {
        final String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null from Settings becomes an empty string, so the length check in
        // generateDeviceIdDefault cannot throw.
        return android_id == null ? "" : android_id;
    }

    private void retrieveOpenUDIDInternal(@NonNull final Context context,
                                          @NonNull final Consumer<String> callback) {
        // Captured before submitting, because inside the task the thread is always the executor's.
        final boolean delegate2UIThread = MRGSThreadUtil.isMainThread();

        executor.submit(() -> {
            if (openUDID != null) {
                // Just in case that multiple calls from outside
                delegateResult(callback, openUDID, delegate2UIThread);
                return;
            }

            final SharedPreferences preferences = MRGSSharedPreferences.newInstance("open_udid_cache");
            String storedUDID = preferences.getString("openUdid", null);
            if (storedUDID == null) {
                // Fall back to the value kept under the empty key
                storedUDID = preferences.getString("", null);
                // A value found only under the fallback key is copied into OpenUdidStorage, but
                // the check below still decides whether it is used.
                if (storedUDID != null) {
                    OpenUdidStorage.saveOpenUdid(storedUDID);
                }
            }

            // Stored ids listed in IdClient.INVALID_IDS are ignored, so the rest of the chain can
            // replace them.
            if (storedUDID != null && !IdClient.INVALID_IDS.contains(storedUDID)) {
                // Returning saved OpenUDID
                openUDID = storedUDID;
                MRGSLog.d(TAG + "#retrieveOpenUDID, was restored from storage: " + openUDID);

                delegateResult(callback, openUDID, delegate2UIThread);
                return;
            }

            // Consulted only when nothing valid was stored. A shared value is checked only for
            // emptiness, not against INVALID_IDS.
            final String sharedOpenUDID = tryRetrieveShared(context);
            if (sharedOpenUDID != null) {
                MRGSLog.d(TAG + "#retrieveOpenUDID, got UDID from another application");

                openUDID = sharedOpenUDID;
                OpenUdidStorage.saveOpenUdid(openUDID);

                delegateResult(callback, openUDID, delegate2UIThread);
                return;
            }

            // Both wrappers must have run init. Otherwise the callback receives null and nothing
            // is stored, even though generation itself would not need them.
            if (AdvertisingIdClientWrapper.isInitialized() && VendorIdClientWrapper.isInitialized()) {
                final String advertisingId = tryRetrieveInfo(context, AdvertisingIdClientWrapper.getClient(), 0);

                if (MRGSStringUtils.isNotEmpty(advertisingId) && !IdClient.INVALID_IDS.contains(advertisingId)) {
                    openUDID = advertisingId;
                    MRGSLog.vp(TAG + "#retrieveOpenUDID, was set from advertising id: " + openUDID);

                    OpenUdidStorage.saveOpenUdid(openUDID);
                    delegateResult(callback, openUDID, delegate2UIThread);
                    return;
                }

                // Reached only when the advertising id is null, empty or invalid, for example the
                // null that NoneIdClient gives under anonymization.
                final String vendorId = tryRetrieveInfo(context, VendorIdClientWrapper.getClient(), 0);

                if (MRGSStringUtils.isNotEmpty(vendorId) && !IdClient.INVALID_IDS.contains(vendorId)) {
                    openUDID = vendorId;
                    MRGSLog.vp(TAG + "#retrieveOpenUDID, was set from vendor id: " + openUDID);

                    OpenUdidStorage.saveOpenUdid(openUDID);
                    delegateResult(callback, openUDID, delegate2UIThread);
                    return;
                }

                // Last resort; generateDeviceId never returns null, so openUDID is always set once
                // the chain gets here.
                openUDID = generateDeviceId(context);
                OpenUdidStorage.saveOpenUdid(openUDID);

                MRGSLog.d(TAG + "#retrieveOpenUDID, was set from device id: " + openUDID);
                delegateResult(callback, openUDID, delegate2UIThread);
            } else {
                MRGSLog.error(TAG + "#retrieveOpenUDID, return null, because MRGService wasn't initialized");
                delegateResult(callback, null, delegate2UIThread);
            }
        });
    }

    @Nullable
    @VisibleForTesting
    public String tryRetrieveInfo(@NonNull final Context context,
                                  @NonNull final IdClient client,
                                  final int attempt) {
        final String tag = client.getClass().getSimpleName();
        // Only TimeoutException is retried. A timeout at attempt 0 sleeps 3 s and calls again with
        // 1, and timeouts at 1 and 2 sleep 6 s and 9 s. The call at attempt 3 gets no retry, so
        // there are at most four calls and 18 s of sleep. Other exceptions and
        // NoClassDefFoundError return null at once.
        try {
            return client.getInfo(context).getId();
        } catch (TimeoutException timeout) {
            if (attempt < MAX_TRIES) {
                MRGSThreadUtil.sleepSilently(RETRY_DELAY * (attempt + 1));
                return tryRetrieveInfo(context, client, attempt + 1);
            }

            MRGSLog.error(tag + " Couldn't retrieve id, because of timeout", timeout);
            return null;
        } catch (Exception error) {
            MRGSLog.error(tag + " Couldn't retrieve id", error);
        } catch (NoClassDefFoundError error) {
            MRGSLog.error(tag + " don't have dependencies", error);
        }
        return null;
    }

    @Nullable
    private String tryRetrieveShared(@NonNull final Context context) {
        // Any Throwable from binding or from the blocking call is logged and treated as no shared
        // id.
        try {
            final MRGSOpenUdidClient sharedClient = MRGSOpenUdidClient.getClient(context);
            if (sharedClient.isServiceAvailable()) {
                final String sharedOpenUDID = sharedClient.getOpeUDIDIBlocking();
                if (MRGSStringUtils.isNotEmpty(sharedOpenUDID)) {
                    return sharedOpenUDID;
                }
            } else {
                MRGSLog.d(TAG + "#retrieveOpenUDID, shared udid service is not available.");
            }
        } catch (Throwable error) {
            MRGSLog.d(TAG + "#retrieveOpenUDID, get shared udid failed, cause: " + error);
        }

        return null;
    }

    @NonNull
    @VisibleForTesting
    public String generateDeviceId(@NonNull final Context context) {
        return platform == MRGSPlatform.FACEBOOK_CLOUD ? generateDeviceIdFacebookCloud() : generateDeviceIdDefault(context);
    }

    @AnyThread
    public void retrieveOpenUDID(@NonNull final Context context,
                                 @NonNull final Consumer<String> callback) {
        // Fast path: the callback runs synchronously on the caller's thread, unlike the executor
        // path.
        if (openUDID != null) {
            callback.accept(openUDID);
        } else {
            retrieveOpenUDIDInternal(context, callback);
        }
    }

    @VisibleForTesting
    public void setUDID(@Nullable final String openUDID) {
        this.openUDID = openUDID;
    }

    @NonNull
    public String generateDeviceIdDefault(@NonNull final Context context) {
        // An id saved earlier under OpenUdid wins, so the steps below run only on first
        // generation.
        String uuid = MRGS.getUserDefaults("OpenUdid", null);

        if (MRGSStringUtils.isNotEmpty(uuid)) {
            return uuid;
        }

        if (!isAnonymizationEnabled) {
            final String androidId = getAndroidId(context);

            // ANDROID_ID is accepted only if it is at least 15 characters long and is not the one
            // fixed value excluded here; an empty string from getAndroidId fails the length test.
            if (!androidId.equals("9774d56d682e549c") && androidId.length() >= 15) {
                uuid = androidId;
            }
        }

        if (MRGSStringUtils.isEmpty(uuid)) {
            uuid = generateDrmDeviceId();
        }

        // A random UUID is used when neither ANDROID_ID nor MediaDrm gave a value, e.g.
        // anonymization is on and MediaDrm throws.
        if (MRGSStringUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }

        // Saved whatever its source, so the first check above returns it on the next call.
        MRGS.setUserDefaults("OpenUdid", uuid);
        return uuid;
    }

    public void setAnonymizationEnabled(boolean anonymization) {
        isAnonymizationEnabled = anonymization;
    }

    public void setPlatform(@Nullable MRGSPlatform platform) {
        this.platform = platform;
    }

}
