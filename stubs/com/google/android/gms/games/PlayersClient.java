/*
 * Stand-in for Play Games Services v2 (not served here): the players client. Signed out, its
 * loads fail with SIGN_IN_REQUIRED as the service's do.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    static <T> Task<T> signInRequired() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    public Task<Player> getCurrentPlayer() {
        return PlayGames.player == null ? signInRequired() : Tasks.forResult(PlayGames.player);
    }

    public Task<AnnotatedData<PlayerBuffer>> loadFriends(int pageSize, boolean forceReload) {
        if (PlayGames.player == null)
            return signInRequired();
        return Tasks.forResult(new AnnotatedData<>(new PlayerBuffer(
                PlayGames.friends.subList(0, Math.min(pageSize, PlayGames.friends.size())))));
    }
}
