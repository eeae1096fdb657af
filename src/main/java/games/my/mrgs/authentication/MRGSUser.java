/*
 * A signed-in user of a sign-in network. AuthUser holds it.
 */
package games.my.mrgs.authentication;

import android.os.Parcelable;

public interface MRGSUser extends Parcelable {
    String getAvatarUrl();

    String getBirthDate();

    String getDisplayName();

    String getFirstName();

    String getFullName();

    String getGender();

    String getLastName();

    String getLocation();

    String getMiddleName();

    String getNickName();

    String getSocialId();

    String getUserId();
}
