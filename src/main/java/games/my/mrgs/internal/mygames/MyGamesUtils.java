/*
 * Looks up the id of the user signed in through MyGames.
 */
package games.my.mrgs.internal.mygames;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MyGamesUtils {

    private MyGamesUtils() {
    }

    /**
     * Null while no MyGames user is signed in. Only the MyGames authentication module signs users
     * in, and this build holds no such module, so metrics go out without a mygamesUserId.
     */
    @Nullable
    public static String retrieveUserId() {
        return null;
    }
}
