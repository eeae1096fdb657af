/*
 * Runnable that tells the advert's load delegate that loading failed; the delegate is read when
 * run executes, and nothing is called if it is null.
 */
package games.my.mrgs.advertising.internal;

import games.my.mrgs.advertising.MRGSAdvert;

public final class LoadingErrorNotifier implements Runnable {

    public final MRGSAdvertImpl advertImpl;

    public LoadingErrorNotifier(MRGSAdvertImpl advertImpl) {
        this.advertImpl = advertImpl;
    }

    @Override
    public void run() {
        MRGSAdvert.LoadDelegate loadDelegate = advertImpl.loadDelegate;
        if(loadDelegate != null){
            loadDelegate.onAdvertisingLoadingError();
        }
    }
}
