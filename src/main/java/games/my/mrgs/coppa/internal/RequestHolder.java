/*
 * Shares one request's callback with the runnables posted for that request's result.
 */
package games.my.mrgs.coppa.internal;

public final class RequestHolder {

    public final ResultCallback callback;

    public RequestHolder(ResultCallback callback) {
        this.callback = callback;
    }
}
