/*
 * Holds the MyGames authentication settings: a required client id, plus an optional custom OAuth
 * host and a dev-environment flag that callers set after creation. init validates the client id
 * before building an instance. The public constructors skip that check. copy produces an
 * independent instance with the same three values, so later setter calls on either instance do not
 * affect the other.
 */
package games.my.mrgs.authentication;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.internal.utils.Preconditions;

/**
 * Configuration for MyGames authentication.
 * You can get clientId in the app settings page.
 * At our documentation you can found more info details.
 *  */
@SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
public final class MRGSMyGamesAuthParams implements MRGSModuleParams
{
    @NonNull
    private final String clientId;
    // This field is package-visible and mutable, so other code in this package can read or replace
    // it directly, in addition to setHost.
    @Nullable
    String host;
    // Defaults to false until setDevEnvironment is called.
    private boolean isDevEnvironment;

    @NonNull
    public String getClientId() {
        return clientId;
    }

    @Nullable
    public String getHost() {
        return host;
    }

    public boolean isDevEnvironment() {
        return isDevEnvironment;
    }

    /**
     * Initialize parameters for MRGSMyGames authentication. You can get clientId in the app settings page.
     */
    @SuppressWarnings("SameParameterValue")
    @NonNull
    public static MRGSMyGamesAuthParams init(@NonNull String clientId) {
        Preconditions.checkStringNotEmpty(clientId, "MyGames clientId cannot be null or empty.");
        return new MRGSMyGamesAuthParams(clientId);
    }

    /**
     * (Optional) Enables the dev environment.
     * */
    @SuppressWarnings("unused")
    public void setDevEnvironment(boolean testMode) {
        this.isDevEnvironment = testMode;
    }

    /**
     * (Optional) Setup custom domain for oauth process.
     * */
    public void setHost(@Nullable String host) {
        this.host = host;
    }

    // Unlike init, this constructor does not check the client id, so an empty id is accepted here.
    @VisibleForTesting
    public MRGSMyGamesAuthParams(@NonNull String clientId) {
        this.clientId = clientId;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSMyGamesAuthParams{" +
                "clientId='" + clientId + '\'' +
                ", host=" + host +
                ", isDevEnvironment=" + isDevEnvironment +
                '}';
    }

    @NonNull
    @Override
    public MRGSMyGamesAuthParams copy() {
        return new MRGSMyGamesAuthParams(this);
    }

    @VisibleForTesting
    public MRGSMyGamesAuthParams(@NonNull MRGSMyGamesAuthParams params) {
        this.clientId = params.clientId;
        this.host = params.host;
        this.isDevEnvironment = params.isDevEnvironment;
    }
}
