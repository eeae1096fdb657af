/*
 * Resolves the open udid for a caller and delivers it through the callback, either inline or
 * through TaskRunner.post depending on async. It tries these sources in order and stops at the
 * first usable one: the in-memory value on OpenUdidManager, the open_udid_cache prefs, the
 * advertising id, the vendor id, and finally a device-derived or random id. Each success sets
 * manager.openUdid, so later tasks return at the first check. If either id manager has no
 * provider, the task delivers null and records nothing.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.play.core.assetpacks.z0;

import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.internal.IdentifierCallback;
import games.my.mrgs.utils.Prefs;
import games.my.mrgs.utils.optional.Consumer;

import java.util.UUID;

public final class OpenUdidRetrieveTask implements Runnable {

  public final OpenUdidManager openUdidManager;
  @NonNull public final Consumer callback;
  public final boolean async;
  @NonNull public final Context context;

  public OpenUdidRetrieveTask(
          @NonNull OpenUdidManager openUdidManager,
          @NonNull IdentifierCallback callback,
          boolean async,
          @NonNull Context context) {
    this.openUdidManager = openUdidManager;
    this.callback = callback;
    this.async = async;
    this.context = context;
  }

  @Override
  public void run() {
    final OpenUdidManager manager = openUdidManager;
    final Consumer cb = callback;
    final boolean isAsync = async;
    final Context context = this.context;

    // Fast path: an earlier run already resolved the id, so no prefs or provider work is done.
    if (manager.openUdid != null) {
      OpenUdidManager.deliver(cb, manager.openUdid, isAsync);
    } else {
      final Prefs prefs = Prefs.open("open_udid_cache");
      String stored = prefs.getString("openUdid", null);
      if (stored == null) {
        // fall back to the value kept under an empty key and copy it to the current key
        stored = prefs.getString("", null);
        if (stored != null) {
          OpenUdidStorage.saveOpenUdid(stored);
        }
      }
      // A stored placeholder from KNOWN_EMPTY_IDS counts as missing, so the lookup falls through
      // to the providers, and a later success overwrites the stored value.
      if (stored != null && !AdvertisingIdProvider.KNOWN_EMPTY_IDS.contains(stored)) {
        manager.openUdid = stored;
        MRGSLog.vp(OpenUdidManager.TAG + "#retrieveOpenUDID, was restored from storage: " + manager.openUdid);
        OpenUdidManager.deliver(cb, manager.openUdid, isAsync);
      } else {
        AdvertisingIdManager advertisingIdProvider = AdvertisingIdManager.getInstance();
        VendorIdManager vendorIdProvider = VendorIdManager.getInstance();
        final String advertisingId;
        // Both managers must have been initialized. Otherwise the callback gets null and openUdid
        // stays unset, so a later task repeats the whole lookup.
        if (advertisingIdProvider.provider == null || vendorIdProvider.provider == null) {
          MRGSLog.error(
              OpenUdidManager.TAG + "#retrieveOpenUDID, return null, because MRGService wasn't initialized");
          OpenUdidManager.deliver(cb, null, isAsync);
        } else {
          // This call blocks the current thread. On repeated timeouts it sleeps 3, 6 and 9 seconds
          // before giving up, and the vendor fetch below can add the same delay again.
          advertisingId = OpenUdidManager.fetchIdWithRetry(context, advertisingIdProvider, 0);
          // The id is adopted only when z0.r accepts it and it is not a known placeholder;
          // otherwise the lookup falls through to the vendor id.
          if (z0.r(advertisingId) && !AdvertisingIdProvider.KNOWN_EMPTY_IDS.contains(advertisingId)) {
            manager.openUdid = advertisingId;
            MRGSLog.vp(OpenUdidManager.TAG
                + "#retrieveOpenUDID, was set from advertising id: "
                + manager.openUdid);
            manager.storage.saveOpenUdid(manager.openUdid);
            OpenUdidManager.deliver(cb, manager.openUdid, isAsync);
          } else {
            String vendorId = OpenUdidManager.fetchIdWithRetry(context, vendorIdProvider, 0);
            if (z0.r(vendorId) && !AdvertisingIdProvider.KNOWN_EMPTY_IDS.contains(vendorId)) {
              manager.openUdid = vendorId;
              MRGSLog.vp(OpenUdidManager.TAG
                  + "#retrieveOpenUDID, was set from vendor id: "
                  + manager.openUdid);
              manager.storage.saveOpenUdid(manager.openUdid);
              OpenUdidManager.deliver(cb, manager.openUdid, isAsync);
            } else {
              String localUDID;
              // On FACEBOOK_CLOUD, a random UUID is kept under fbid, created once and then reused;
              // other platforms use getOrCreateOpenUdid.
              if (manager.platform == MRGSPlatform.FACEBOOK_CLOUD) {
                String fbidStored = EncryptionUtils.getStoredString("fbid", null);
                if (fbidStored == null) {
                  fbidStored = UUID.randomUUID().toString();
                  EncryptionUtils.storeString("fbid", fbidStored);
                }
                localUDID = fbidStored;
              } else {
                localUDID = OpenUdidManager.getOrCreateOpenUdid(context);
              }
              // This result is cached in memory and in the EncryptionUtils store, not in
              // open_udid_cache, so a new process runs the advertising and vendor lookups again
              // before reaching this branch.
              manager.openUdid = localUDID;
              MRGSLog.vp(OpenUdidManager.TAG
                  + "#retrieveOpenUDID, was set from device id: "
                  + manager.openUdid);
              OpenUdidManager.deliver(cb, manager.openUdid, isAsync);
            }
          }
        }
      }
    }
  }
}
