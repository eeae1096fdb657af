/*
 * The MyGames sign-in network and its hub and subscription pages. getInstance() is the one
 * MyGamesWrapper, which forwards to MyGamesImpl once the authentication module has set it up.
 */
package games.my.mrgs.authentication.mygames;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.mygames.internal.MyGamesWrapper;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import java.util.List;

public abstract class MRGSMyGames implements MRGSAuthentication {

    /**
     * Volatile so that a thread seeing a non-null value also sees a fully built wrapper, which the
     * double-checked lock in getInstance relies on.
     */
    private static volatile MyGamesWrapper instance;

    @NonNull
    public static MRGSMyGames getInstance() {
        // The unlocked first check lets calls skip the lock once the wrapper exists, so only the
        // earliest callers contend for it.
        if (instance == null) {
            synchronized (MRGSMyGames.class) {
                // Re-checked under the lock because two threads may both pass the first check;
                // without it each would build its own wrapper and callers could hold different
                // objects.
                if (instance == null) {
                    instance = new MyGamesWrapper();
                }
            }
        }
        return instance;
    }

    public abstract void isSubscribed(@NonNull BiConsumer<Boolean, MRGSError> callback);

    public abstract void openHub();

    public abstract void openHub(@Nullable MRGSMyGamesHubPage page);

    public abstract void setExcludedNetworks(@Nullable List<String> socials);

    public abstract void setHideBrandOccurrences(boolean shouldHide);

    public abstract void setIgnoreCachedSession(boolean ignore);

    public abstract void setOnSubscriptionListener(@Nullable OnSubscriptionListener listener);

    public abstract void setPrimaryNetwork(@Nullable String social);

    public abstract boolean shouldHideBrandOccurrences();

    public abstract boolean shouldIgnoreCachedSession();

    public abstract void subscribe(@NonNull Activity activity);

    /**
     * The shorter subscribe overloads simply omit the email, the callback or both; each nullable
     * argument may also be passed as null.
     */
    public abstract void subscribe(@NonNull Activity activity, @Nullable Consumer<MRGSError> callback);

    public abstract void subscribe(@NonNull Activity activity, @Nullable String email);

    public abstract void subscribe(@NonNull Activity activity, @Nullable String email, @Nullable Consumer<MRGSError> callback);

    /**
     * Registered through setOnSubscriptionListener; onSubscribed always receives non-null
     * credentials.
     */
    public interface OnSubscriptionListener {
        void onSubscribed(@NonNull MRGSCredentials credentials);
    }
}
