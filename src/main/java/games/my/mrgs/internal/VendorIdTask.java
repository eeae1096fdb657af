/*
 * A background runnable that asks an IdClient for the vendor ID and reports the outcome to the
 * callback on the UI thread. DeviceImpl.getVendorId creates it when no cached ID is available.
 */
package games.my.mrgs.internal;

import android.content.Context;
import android.util.Log;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.internal.identifier.IdClient;
import games.my.mrgs.utils.MRGSThreadUtil;

public final class VendorIdTask implements Runnable {
    public final IdClient client;
    public final Context context;
    public final MRGSDevice.OnVendorIdCallback callback;

    public VendorIdTask(IdClient client, Context context, MRGSDevice.OnVendorIdCallback callback) {
        this.client = client;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // A null ID is passed to onSuccess unchanged; unlike AdvertisingIdTask, no
            // normalisation happens here.
            final String vendorId = client.getInfo(context).getId();

            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(vendorId);
                }
            });

        } catch (NoClassDefFoundError ignored) {
            // A NoClassDefFoundError, meaning the client's backing library classes are absent at
            // runtime, is reported as a ClassNotFoundException with the same message and cause.
            Log.v("MRGSDevice", "getVendorId failed, cause: " + ignored.getMessage());
            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new ClassNotFoundException(ignored.getMessage(), ignored.getCause()));
                }
            });

        } catch (Exception exc) {
            // Any other exception reaches onFailure unchanged, also on the UI thread.
            Log.v("MRGSDevice", "getVendorId, fail to retrieve vendor ID: " + exc.getMessage());
            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(exc);
                }
            });
        }
    }
}
