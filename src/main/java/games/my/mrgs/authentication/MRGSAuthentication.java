/*
 * A sign-in network as the game sees it: the current user and its token, login, logout and the
 * avatar. MRGSMyGames is the one network built here.
 */
package games.my.mrgs.authentication;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.List;

public interface MRGSAuthentication {

    /**
     * The token comes back through a callback that takes a token and an error, not as a return
     * value.
     */
    void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback);

    void getCurrentUser(@NonNull UserCallback callback);

    @NonNull
    String getSocialId();

    void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback);

    void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback);

    boolean isLoggedIn();

    /**
     * Callback form of the check above, which can also report an error.
     */
    void isLoggedIn(@NonNull BiConsumer<Boolean, MRGSError> callback);

    /**
     * The logins without an Activity are deprecated; use the overloads that take one.
     */
    @Deprecated
    void login(@NonNull MRGSLoginCallback callback);

    @Deprecated
    void login(@Nullable List<String> scopes, @NonNull MRGSLoginCallback callback);

    void login(@NonNull Activity activity, @NonNull MRGSLoginCallback callback);

    void login(@NonNull Activity activity, @Nullable List<String> scopes, @NonNull MRGSLoginCallback callback);

    void logout();

    /**
     * null is accepted here.
     */
    void setOnExternalLogoutListener(@Nullable OnExternalLogoutListener listener);

    interface UserCallback {
        void onSuccess(@NonNull MRGSUser user);

        void onError(@NonNull MRGSError error);
    }

    /**
     * Receives the social id of the network whose user was logged out.
     */
    interface OnExternalLogoutListener {
        void onUserLogout(@NonNull String socialId);
    }
}
