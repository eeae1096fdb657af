/*
 * Bridges the AppsFlyer link-creation callback to the MRGS listener, passing each success or error
 * string through unchanged.
 */
package games.my.mrgs.analytics;

import com.appsflyer.CreateOneLinkHttpTask;

public final class ResponseListenerAdapter implements CreateOneLinkHttpTask.ResponseListener {

    public final MRGSAppsFlyerLinkGenerator.ResponseListener listener;

    public ResponseListenerAdapter(MRGSAppsFlyerLinkGenerator.ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String s) {
        listener.onResponse(s);
    }

    @Override
    public final void onResponseError(String s) {
        listener.onResponseError(s);
    }
}
