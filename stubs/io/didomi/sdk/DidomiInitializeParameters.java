/* Stand-in for the Didomi consent SDK (not served here): what it is initialised with. */
package io.didomi.sdk;

public class DidomiInitializeParameters {
    public final String apiKey;
    public final String noticeId;

    public DidomiInitializeParameters(String apiKey, String noticeId) {
        this.apiKey = apiKey;
        this.noticeId = noticeId;
    }
}
