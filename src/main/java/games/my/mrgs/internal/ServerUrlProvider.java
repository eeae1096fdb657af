/*
 * Passes a fixed default base URL to MRGSHost.serverOr, which returns the URL actually used.
 */
package games.my.mrgs.internal;

public final class ServerUrlProvider implements BaseUrlSource {
    public final String getBaseUrl() {
        return MRGSHost.serverOr("https://" + "sdk-api.example/");
    }
}
