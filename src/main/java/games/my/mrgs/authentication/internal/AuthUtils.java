/*
 * Static helpers for the authentication module. They flatten a user or a token into an Android
 * Bundle with fixed keys, and decide whether a token is expired or about to expire by comparing it
 * with MRGS.timeUnix(). They also find the MyGames sign-in parameters, either from module params
 * registered explicitly or from a JSON config section.
 */
package games.my.mrgs.authentication.internal;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSMyGamesAuthParams;
import games.my.mrgs.authentication.MRGSUser;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * @exclude
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AuthUtils {

    /**
     * Key names used in the JSON config sections.
     */
    private static final String J_ENABLE = "enable";
    private static final String J_GOOGLE_GAMES = "GoogleGames";
    private static final String J_GOOGLE_GAMES_CLIENT_ID = "clientId";
    private static final String J_GOOGLE_GAMES_LIBRARY_VERSION = "libraryVersion";
    private static final String J_GOOGLE_GAMES_ONLY_SING_IN = "onlySignIn";
    private static final String J_GOOGLE_GAMES_REQUEST_TOKEN = "RequestToken";
    private static final String J_MY_GAMES = "MyGames";
    private static final String J_MY_GAMES_CLIENT_ID = "clientId";
    private static final String J_MY_GAMES_HOST = "host";
    private static final String J_MY_GAMES_USE_DEV_ENVIRONMENT = "devEnvironmentEnabled";
    /**
     * Five minutes expressed in seconds (300), the safety margin used by isAlmostExpired.
     */
    private static final long MIN_EXPIRED_TIME = TimeUnit.MINUTES.toSeconds(5L);

    private AuthUtils() {
    }

    @NonNull
    public static Bundle toBundle(@NonNull final String socialId, @NonNull final MRGSUser user) {
        final Bundle bundle = new Bundle();
        bundle.putString("social", socialId);
        bundle.putString("userId", user.getUserId());
        bundle.putString("name", user.getFullName());
        bundle.putString("nick", user.getNickName());
        bundle.putString("birthDate", user.getBirthDate());
        bundle.putString("gender", user.getGender());
        bundle.putString("avatarUrl", user.getAvatarUrl());
        return bundle;
    }

    @NonNull
    public static Bundle toBundle(@Nullable final MRGSAccessToken token) {
        final Bundle bundle = new Bundle();
        if (token != null) {
            bundle.putString("accessToken", token.getAccessToken());
            bundle.putString("tokenSecret", token.getTokenSecret());
            bundle.putLong("expirationDate", token.getExpirationDate());
        }
        return bundle;
    }

    @Nullable
    public static MRGSMyGamesAuthParams findMyGamesParams(
            @NonNull final Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> modules,
            @NonNull final Map<String, JSONObject> configs) {
        // Explicitly registered params take priority; the "MyGames" config section is consulted
        // only when none were registered.
        if (modules.containsKey(MRGSMyGamesAuthParams.class)) {
            return (MRGSMyGamesAuthParams) modules.get(MRGSMyGamesAuthParams.class);
        } else {
            return parseMyGamesAuth(configs.get(J_MY_GAMES));
        }
    }

    /**
     * An expiry of zero or below means no expiry, so the result is false. Example: expiry 1000 at
     * time 750 leaves 250, which is within 300, so true; at time 600 it leaves 400, so false.
     * Tokens that have already expired also return true.
     */
    public static boolean isAlmostExpired(@NonNull final MRGSAccessToken token) {
        final long expirationDate = token.getExpirationDate();
        return expirationDate > 0L && (expirationDate - MRGS.timeUnix()) <= MIN_EXPIRED_TIME;
    }

    /**
     * A token counts as expired once the current time reaches the expiry; an expiry of zero or
     * below never expires.
     */
    public static boolean isExpired(@NonNull final MRGSAccessToken token) {
        final long expirationDate = token.getExpirationDate();
        return expirationDate > 0L && expirationDate <= MRGS.timeUnix();
    }

    @VisibleForTesting
    @Nullable
    public static MRGSMyGamesAuthParams parseMyGamesAuth(@Nullable final JSONObject config) {
        // A missing section, or one without enable set to true, yields null and leaves MyGames
        // unconfigured; missing clientId, host or dev flag fall back to the optString and
        // optBoolean defaults.
        if (config != null && config.optBoolean(J_ENABLE, false)) {
            final MRGSMyGamesAuthParams myGamesAuth = MRGSMyGamesAuthParams.init(config.optString(J_MY_GAMES_CLIENT_ID));
            myGamesAuth.setHost(config.optString(J_MY_GAMES_HOST));
            myGamesAuth.setDevEnvironment(config.optBoolean(J_MY_GAMES_USE_DEV_ENVIRONMENT, false));
            return myGamesAuth;
        }
        return null;
    }
}
