package games.my.mrgs.advertising;

/**
 * One MRGS advert slot ("piligrim"): loads a campaign and its files, then shows it.
 */
public interface MRGSAdvert {

    interface LoadDelegate {
        void onAdvertisingLoaded();

        void onAdvertisingLoadingError();
    }

    interface ShowDelegate {
        void onAdvertisingFinished(boolean skipped);
    }

    void loadContent();

    boolean canShowContent();

    void showContent();

    void showContent(String payload);

    void setLoadDelegate(LoadDelegate loadDelegate);

    void setShowDelegate(ShowDelegate showDelegate);
}
