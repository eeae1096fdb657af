/*
 * Delivers an MRGSError to the holder's callback when run. SendEmailTask posts it to the main
 * thread only after checking that the callback is non-null.
 */
package games.my.mrgs.coppa.internal;

import games.my.mrgs.MRGSError;

public final class CreateErrorRunnable implements Runnable {

    public final RequestHolder callbackHolder;
    public final MRGSError error;

    public CreateErrorRunnable(RequestHolder holder, MRGSError error) {
        this.callbackHolder = holder;
        this.error = error;
    }

    @Override
    public final void run() {
        callbackHolder.callback.onError(error);
    }
}
