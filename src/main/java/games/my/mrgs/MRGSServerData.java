package games.my.mrgs;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.ServerDataImpl;

/**
 * Server data and promo banners of the current user. Requests are queued only once the service
 * enabled this (it does so when it was started with a delegate) and a user id is set; the replies
 * reach the delegate given to the service.
 */
public abstract class MRGSServerData {

	private static volatile MRGSServerData instance;

	@NonNull
	public static MRGSServerData getInstance() {
		MRGSServerData result = instance;
		if (result == null) {
			synchronized (MRGSServerData.class) {
				result = instance;
				if (result == null) instance = result = new ServerDataImpl();
			}
		}
		return result;
	}

	public abstract void enable();

	/**
	 * Queues a ServerData request for the current user.
	 */
	public abstract void loadData();

	/**
	 * Tells the server that the user got the bonus itemId.
	 */
	public abstract void bonusInformer(String itemId);

	public interface MRGSServerDataDelegate {
		void loadServerDataDidFinished(MRGSMap serverData);

		void loadPromoBannersDidFinished(MRGSMap promoBanners);
	}
}
