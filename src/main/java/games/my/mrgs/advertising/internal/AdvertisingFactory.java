/*
 * Keeps advertising instances in the list on the shared module instance. createInstance appends a
 * new one, passing the list size before the add as its first constructor argument (0 for the
 * first), and getInstance returns element 0, so createInstance must have run before getInstance.
 */
package games.my.mrgs.advertising.internal;

import android.content.Context;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;

public final class AdvertisingFactory {
    
    public static MRGSAdvertImpl getInstance() {
        if (MRGSAdvertisingModule.instance == null) {
            MRGSLog.error("MRGSAdvertisingFactory.getMRGSAdvertising called before init!!!");
        }
        return MRGSAdvertisingModule.instance.adInstances.get(0);
    }

    public static MRGSAdvertImpl createInstance(boolean onlyVideo) {
        if (MRGSAdvertisingModule.instance == null) {
            MRGSLog.error("MRGSAdvertisingFactory.createMRGSAdvertising called before init!!!");
        }
        final Context appContext = MRGService.getAppContext();
        final int size = MRGSAdvertisingModule.instance.adInstances.size();
        final MRGSAdvertImpl mrgsAdvertImpl = new MRGSAdvertImpl(size, appContext, onlyVideo);
        MRGSAdvertisingModule.instance.adInstances.add(mrgsAdvertImpl);
        return mrgsAdvertImpl;
    }
}
