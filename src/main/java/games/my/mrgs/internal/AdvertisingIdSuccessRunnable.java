/*
 * Runnable that passes the advertising ID captured at construction to the callback's onSuccess
 * when run, so the result can be posted and delivered later.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSDevice;

public final class AdvertisingIdSuccessRunnable implements Runnable {

	public final MRGSDevice.AdvertisingIdCallback callback;
	public final String advertisingId;

	public AdvertisingIdSuccessRunnable(MRGSDevice.AdvertisingIdCallback callback, String advertisingId) {
		this.callback = callback;
		this.advertisingId = advertisingId;
	}

	@Override
	public final void run() {
		callback.onSuccess(advertisingId);
	}
}
