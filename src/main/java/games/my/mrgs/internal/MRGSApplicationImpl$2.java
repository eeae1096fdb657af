/*
 * ResultReceiver created without a Handler, so onReceiveResult runs on whichever thread delivers
 * the result.
 */
package games.my.mrgs.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class MRGSApplicationImpl$2 extends ResultReceiver {
    protected MRGSApplicationImpl$2() {
        super((Handler) null);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        throw null;
    }
}
