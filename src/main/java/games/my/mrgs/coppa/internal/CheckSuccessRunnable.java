/*
 * Delivers a parsed ConsentResponse to the holder's callback when run. CheckConfirmTask posts it
 * to the main thread only when that callback is non-null.
 */
package games.my.mrgs.coppa.internal;

import games.my.mrgs.coppa.internal.data.ConsentResponse;

public final class CheckSuccessRunnable implements Runnable {

    public final RequestHolder callbackHolder;
    public final ConsentResponse data;

    public CheckSuccessRunnable(RequestHolder holder, ConsentResponse data) {
        this.callbackHolder = holder;
        this.data = data;
    }

    @Override
    public final void run() {
        callbackHolder.callback.onSuccess(data);
    }
}
