/*
 * A background runnable that looks up the Google advertising ID, caches it on the DeviceImpl and
 * hands success or failure to small UI-thread tasks that call the callback.
 */
package games.my.mrgs.internal;

import android.util.Log;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.internal.identifier.advertising.GoogleAdvertisingIdClient;
import games.my.mrgs.utils.MRGSThreadUtil;

public final class GoogleAdvertisingIdTask implements Runnable {

    public final DeviceImpl device;
    public final MRGSDevice.AdvertisingIdCallback callback;

    public GoogleAdvertisingIdTask(DeviceImpl device, MRGSDevice.AdvertisingIdCallback callback) {
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // Writes the shared volatile fields before posting, so retrieveGoogleAdvertisingId can
            // answer from cache afterwards. A null ID leaves the flag false, and the next request
            // looks it up again.
            device.googleAdvertisingId = GoogleAdvertisingIdClient.getClient().getInfo(device.getContext()).getId();
            device.hasGoogleAdvertisingId = (device.googleAdvertisingId != null);

            MRGSThreadUtil.invokeInUiThread(new AdvertisingIdForwarder(this));
        } catch (NoClassDefFoundError error) {
            // Any other exception goes to AdvertisingIdFailureRunnable instead, with the
            // exception as thrown.
            Log.v("MRGSDevice", "retrieveGoogleAdvertisingId failed, Google Play Services not found! Could not retrieve Advertising ID: " + error.getMessage());
            MRGSThreadUtil.invokeInUiThread(new GoogleAdvertisingIdFailureTask(this, error));
        } catch (Exception exc) {
            Log.v("MRGSDevice", "retrieveGoogleAdvertisingId, fail to retrieve Advertising ID: " + exc.getMessage());
            MRGSThreadUtil.invokeInUiThread(new AdvertisingIdFailureRunnable(this, exc));
        }
    }

}
