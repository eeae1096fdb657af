/*
 * Handler callback that routes messages by arg1 to the service's server data delegate: 1000 for
 * loaded server data and 1001 for loaded promo banners. Only messages whose obj is an MRGSMap are
 * handled and return true. Anything else returns false, so the Handler falls back to its own
 * handleMessage.
 */
package games.my.mrgs.internal;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSMap;

public final class MessageHandlerCallback implements Handler.Callback {
	public final MRGServiceImpl service;

	public MessageHandlerCallback(@NonNull final MRGServiceImpl service) {
		this.service = service;
	}

	@Override
	public boolean handleMessage(@NonNull Message msg) {
		// server data loaded
		if (msg.arg1 == 1000
				&& msg.obj != null
				&& (msg.obj instanceof MRGSMap)) {
			service.serverDataDelegate.loadServerDataDidFinished((MRGSMap) msg.obj);
			return true;
		}
		// promo banners loaded
		if (msg.arg1 == 1001
				&& msg.obj != null
				&& (msg.obj instanceof MRGSMap)) {

			service.serverDataDelegate.loadPromoBannersDidFinished((MRGSMap) msg.obj);
			return true;
		}
		return false;
	}
}
