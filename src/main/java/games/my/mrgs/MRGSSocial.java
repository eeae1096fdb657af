package games.my.mrgs;

import android.os.Bundle;

import androidx.annotation.NonNull;

/** The social network the player last signed in with, and the user info it gave. */
public final class MRGSSocial {
    private static String lastSocialId;
    private static Bundle userInfo;

    private MRGSSocial() {
    }

    public static synchronized void onLogin(@NonNull String socialId) {
        MRGSLog.d("MRGSSocial login with " + socialId);
        lastSocialId = socialId;
    }

    public static synchronized void setUserInfo(@NonNull Bundle info) {
        userInfo = new Bundle(info);
    }
}
