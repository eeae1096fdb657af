/*
 * Constants shared inside the library for MyGames sign-in: the log tag, hub and subscription
 * paths, JSON keys, the default host, the stored session-token key and the token timing values.
 */
package games.my.mrgs.authentication.mygames.internal

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
object MyGamesDefines {

    const val TAG : String = "MRGSMyGamesAuth"
    const val PATH_HUB = "pub/mygamesHub.php"
    const val PATH_SUBSCRIPTION = "/subscription/"
    const val J_ACCESS_TOKEN = "access_token"
    const val J_SESSION_TOKEN = "session_token"
    const val J_CLIENT_ID = "client_id"
    const val J_IN_GAME_ID = "ingame_id"
    const val DEFAULT_HOST = "account.my.games"
    const val KEY_SESSION_TOKEN = "games.my.mrgs.auth.mygames.session_token"
    /**
     * 24 * 60 * 60 evaluates to 86400.
     */
    const val SESSION_TOKEN_LIFETIME = 24 * 60 * 60
    const val CHECK_SESSION_TOKEN_LIMIT_ATTEMPT = 8
    /**
     * 45 * 8 is the integer 360, and dividing by 6.4 makes the result a Double, 56.25.
     */
    const val CHECK_SESSION_TOKEN_INTERVAL = 45 * CHECK_SESSION_TOKEN_LIMIT_ATTEMPT / 6.4

}
