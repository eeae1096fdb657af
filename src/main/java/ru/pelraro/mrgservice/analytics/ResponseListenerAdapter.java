/*
 * Bridges the AppsFlyer one-link response callback to the link generator's own listener interface.
 * It forwards each success string or error string unchanged to the wrapped listener.
 */
package ru.pelraro.mrgservice.analytics;

import com.appsflyer.CreateOneLinkHttpTask;

public final class ResponseListenerAdapter implements CreateOneLinkHttpTask.ResponseListener {

    public final MRGSAppsFlyerLinkGenerator.ResponseListener listener;

    public ResponseListenerAdapter(MRGSAppsFlyerLinkGenerator.ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(final String responseString) {
        listener.onResponse(responseString);
    }

    @Override
    public final void onResponseError(final String error) {
        listener.onResponseError(error);
    }
}
