package games.my.mrgs.authentication;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

/** The result of an avatar request. */
public interface MRGSAvatarCallback {
    void onSuccess(@NonNull Bitmap bitmap);

    void onError(@NonNull MRGSError error);
}
