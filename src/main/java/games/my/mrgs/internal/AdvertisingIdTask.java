/*
 * A background runnable that fetches an advertising ID from an IdClient and reports it, or the
 * failure, to the callback on the UI thread. DeviceImpl.getAdvertisingId creates it when no cached
 * ID exists.
 */
package games.my.mrgs.internal;

import android.content.Context;
import android.util.Log;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.internal.identifier.IdClient;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;

public final class AdvertisingIdTask implements Runnable {
    public final IdClient client;
    public final Context context;
    public final MRGSDevice.AdvertisingIdCallback callback;

    public AdvertisingIdTask(IdClient client, Context context, MRGSDevice.AdvertisingIdCallback callback) {
        this.client = client;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            String advertisingId = client.getInfo(context).getId();
            // Normalises a null or empty ID to an empty string, so onSuccess never receives null.
            // The value is copied to a final local so the UI-thread runnable can capture it.
            if (!MRGSStringUtils.isNotEmpty(advertisingId)) advertisingId = "";
            final String finalAdvertising = advertisingId;

            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(finalAdvertising);
                }
            });

        } catch (NoClassDefFoundError ignored) {
            // If Google Play Services are not available, fails calling advertisingClient.getInfo
            // and raises a NoClassDefFoundError
            Log.v("MRGSDevice", "#getAdvertisingId failed, cause: " + ignored.getMessage());
            MRGSThreadUtil.invokeInUiThread(new MissingServicesFailureRunnable(this, ignored));


        } catch (Exception exc) {
            Log.v("MRGSDevice", "#getAdvertisingId, fail to retrieve advertising ID: " + exc.getMessage());
            // Any other exception from getInfo or getId reaches onFailure as thrown, on the UI
            // thread.
            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(exc);
                }
            });
        }
    }
}
