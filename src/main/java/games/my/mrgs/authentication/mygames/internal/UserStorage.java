/*
 * Reads a MyGames user saved as an encrypted file in the SDK's auth directory: readUser loads the
 * bytes, decrypts them with key and unparcels an AuthUser. A missing file, a failed decode or a
 * malformed parcel each yield an empty Optional rather than an error.
 */
package games.my.mrgs.authentication.mygames.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.internal.AuthUser;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSParcelableUtil;
import games.my.mrgs.utils.optional.Optional;

import java.io.File;

/**
 * The MyGames user file beside the token file, encrypted with key. MyGamesImpl writes it
 * (setUser) and deletes it (logout); readUser gives the stored user, or empty.
 */
final class UserStorage {
    private static final String FILE_NAME = "mygames_user.dat";

    final String key;

    UserStorage(@NonNull String key) {
        this.key = key;
    }

    @NonNull
    File getFile() {
        // The path is rebuilt on each call from what getAuthPath returns at that moment.
        return new File(new File(MRGSFileManager.getAuthPath()), FILE_NAME);
    }

    @NonNull
    Optional<MRGSUser> readUser() {
        byte[] data = MRGSFileManager.readFile(getFile());
        if (data == null) {
            return Optional.empty();
        }
        data = MRGS.decode(data, key.getBytes(), false);
        if (data == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(MRGSParcelableUtil.unmarshall(data, AuthUser.CREATOR));
        } catch (RuntimeException e) {
            MRGSLog.error("MRGSMyGames couldn't read the stored user, cause: " + e);
            return Optional.empty();
        }
    }
}
