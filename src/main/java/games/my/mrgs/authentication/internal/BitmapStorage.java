/*
 * Saves the current user's avatar as a PNG file in the authentication storage directory, then
 * reports the file's absolute path or an error through BitmapStorageCallback. saveAvatarToFile
 * first asks the provider for the current user, then for that user's avatar bitmap at the
 * requested size, and finally writes the bitmap on a background thread. Errors from either lookup
 * go straight to the callback. The public static saveBitmapToFile writes on the calling thread
 * instead, and every write uses the same file name, so each new avatar replaces the last.
 */
package games.my.mrgs.authentication.internal;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class BitmapStorage {

    /**
     * Receives either the absolute path of the saved file or the error that stopped the save.
     */
    public interface BitmapStorageCallback {
        void onError(MRGSError error);
        void onSuccess(String filePath);
    }

    /**
     * Runs synchronously on the caller's thread, and the callback runs there too.
     */
    public static void saveBitmapToFile(@NonNull Bitmap bitmap, @NonNull BitmapStorageCallback callback) {
        writeBitmapToFile(bitmap, callback);
    }

    private static void writeBitmapToFile(@NonNull Bitmap bitmap, @NonNull BitmapStorageCallback callback) {
        File file = new File(MRGSFileManager.getAuthPath());
        File photo = new File(file, "avatar.png");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // PNG is lossless, so the quality argument 0 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
            byte[] data = bytes.toByteArray();
            try (FileOutputStream fos = new FileOutputStream(photo)) {
                fos.write(data);
                fos.flush();
            }
            callback.onSuccess(photo.getAbsolutePath());
        } catch (IOException e) {
            String errorMsg = e.getMessage();
            // Falls back to a fixed message when the exception carries none.
            errorMsg = MRGSStringUtils.isEmpty(errorMsg) ? "Unknown error." : errorMsg;
            callback.onError(AuthErrors.apiError(errorMsg));
        }
    }

    private void saveBitmapToFileAsync(@NonNull Bitmap bitmap, @NonNull BitmapStorageCallback callback) {
        // When the write runs through this path, the callback runs on the background thread, not
        // on the caller's thread.
        Runnable runnable = () -> writeBitmapToFile(bitmap, callback);
        ThreadUtils.invokeInBackground(runnable);
    }

    public void saveAvatarToFile(@NonNull MRGSAuthentication authProvider, int width, int height,
                                 @NonNull BitmapStorageCallback callback) {
        authProvider.getCurrentUser(new MRGSAuthentication.UserCallback() {
            @Override
            public void onSuccess(@NonNull MRGSUser user) {
                saveAvatarToFile(authProvider, user, width, height, callback);
            }

            @Override
            public void onError(@NonNull MRGSError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Second step, run once the current user is known; only a successful avatar fetch leads to a
     * file write.
     */
    private void saveAvatarToFile(MRGSAuthentication authProvider, MRGSUser user, int width, int height,
                                  @NonNull BitmapStorageCallback callback) {
        authProvider.getUserAvatar(user, width, height, new MRGSAvatarCallback() {
            @Override
            public void onSuccess(@NonNull Bitmap bitmap) {
                saveBitmapToFileAsync(bitmap, callback);
            }

            @Override
            public void onError(@NonNull MRGSError error) {
                callback.onError(error);
            }
        });
    }
}
