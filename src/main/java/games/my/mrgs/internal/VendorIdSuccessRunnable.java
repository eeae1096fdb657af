/*
 * Runnable that passes the vendor ID captured at construction to the callback's onSuccess when
 * run, so the result can be delivered on whichever thread executes it.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSDevice;

public final class VendorIdSuccessRunnable implements Runnable {

	public final MRGSDevice.OnVendorIdCallback callback;
	public final String vendorId;

	public VendorIdSuccessRunnable(MRGSDevice.OnVendorIdCallback callback, String vendorId) {
		this.callback = callback;
		this.vendorId = vendorId;
	}

	@Override
	public final void run() {
		callback.onSuccess(vendorId);
	}
}
