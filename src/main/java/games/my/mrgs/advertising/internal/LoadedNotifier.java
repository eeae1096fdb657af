/*
 * Runnable that tells the advert's load delegate that loading succeeded; the delegate is read when
 * run executes, and nothing is called if it is null.
 */
package games.my.mrgs.advertising.internal;

import games.my.mrgs.advertising.MRGSAdvert;

public final class LoadedNotifier implements Runnable {
    public final MRGSAdvertImpl advertImpl;

    public LoadedNotifier(MRGSAdvertImpl advertImpl) {
        this.advertImpl = advertImpl;
    }

    @Override
    public void run() {
        MRGSAdvert.LoadDelegate loadDelegate = advertImpl.loadDelegate;
        if(loadDelegate != null){
            loadDelegate.onAdvertisingLoaded();
        }
    }
}
