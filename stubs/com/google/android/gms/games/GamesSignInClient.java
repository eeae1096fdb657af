/*
 * Stand-in for Play Games Services v2 (not served here): the sign-in client. The silent check
 * answers at once; the interactive sign-in answers after its screen, on the main thread.
 */
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.player != null));
    }

    public Task<AuthenticationResult> signIn() {
        TaskCompletionSource<AuthenticationResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (PlayGames.signInAs != null)
                PlayGames.player = PlayGames.signInAs;
            source.setResult(new AuthenticationResult(PlayGames.player != null));
        });
        return source.getTask();
    }
}
