/*
 * Builds the URLs of the MRGS servers. The legacy pub/api.php endpoint is on HostProvider's
 * current host; the REST endpoints and OAuth are on its "-api" host. Every URL is https (the app
 * allows no cleartext traffic).
 *
 * The system property mrgs.server (a base URL such as "http://127.0.0.1:18080/") replaces every
 * MRGS host: when it is set, all URLs here, HostProvider's hosts and ServerUrlProvider's base are
 * built on it, so the SDK talks to a local stand-in server. server() is the one place it is read.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.api.HostProvider;

import java.net.URI;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSHost {
    public static final String SERVER_PROPERTY = "mrgs.server";

    public MRGSHost() {
    }

    /**
     * The mrgs.server base URL, ending with '/', or null when the property is unset or empty.
     */
    @Nullable
    public static String server() {
        String value = System.getProperty(SERVER_PROPERTY);
        if (value == null || (value = value.trim()).isEmpty()) {
            return null;
        }
        return value.endsWith("/") ? value : value + "/";
    }

    /**
     * The mrgs.server base URL, or defaultBase (which must end with '/') when it is unset.
     */
    @NonNull
    public static String serverOr(@NonNull String defaultBase) {
        final String server = server();
        return server != null ? server : defaultBase;
    }

    /**
     * The host name of the mrgs.server URL (e.g. "127.0.0.1"), or null when it is unset.
     */
    @Nullable
    public static String serverHost() {
        final String server = server();
        return server != null ? URI.create(server).getHost() : null;
    }

    @NonNull
    private static String mainBase() {
        final String server = server();
        return server != null ? server : "https://" + HostProvider.getInstance().getCurrentHost() + "/";
    }

    @NonNull
    private static String apiBase() {
        final String server = server();
        return server != null ? server : "https://" + HostProvider.getInstance().getCurrentApiHost() + "/";
    }

    /** The MRGS page base without its scheme ("host[:port]/"). */
    public String getHost() {
        final String base = mainBase();
        return base.substring(base.indexOf("://") + 3);
    }

    /** The base of the MRGS pages (pub/...): the setting mrgs.server or the MRGS host. */
    public String getMRGSHost() {
        return mainBase();
    }

    /**
     * The legacy endpoint: requests POST the form field POST to it, the action in the query.
     */
    @NonNull
    public String getAPI() {
        return mainBase() + "pub/api.php";
    }

    /**
     * The legacy endpoint for requests marked SECURE; as every URL is https, it is getAPI's.
     */
    @NonNull
    public String getSSLAPI() {
        return mainBase() + "pub/api.php";
    }

    @NonNull
    public String getOauth() {
        return apiBase() + "oauth/token/";
    }

    @NonNull
    public String getConfig(@NonNull String appId) {
        return makeEndpoint(appId, "config/");
    }

    @NonNull
    public String getMetrics(@NonNull String appId) {
        return makeEndpoint(appId, "event/metrics/add/");
    }

    @NonNull
    public String paymentsGoogle(@NonNull String appId) {
        return makeEndpoint(appId, "payments/google/");
    }

    @NonNull
    public String paymentsNotify(@NonNull String appId) {
        return makeEndpoint(appId, "payments/notify/");
    }

    /**
     * The REST endpoint api/<appId>/<path>; runs of slashes collapse, so "/email/add/" and
     * "email/add/" give the same URL.
     */
    @NonNull
    public String makeEndpoint(@NonNull String appId, @NonNull String path) {
        return apiBase() + ("api/" + appId + "/" + path).replaceAll("/+", "/");
    }
}
