/*
 * Delivers a created EmailToken to the holder's callback when run. SendEmailTask posts it to the
 * main thread only when that callback is non-null.
 */
package games.my.mrgs.coppa.internal;

import games.my.mrgs.coppa.internal.data.EmailToken;

public final class CreateSuccessRunnable implements Runnable {

    public final RequestHolder callbackHolder;
    public final EmailToken data;

    public CreateSuccessRunnable(RequestHolder holder, EmailToken data) {
        this.callbackHolder = holder;
        this.data = data;
    }

    @Override
    public final void run() {
        callbackHolder.callback.onSuccess(data);
    }
}
