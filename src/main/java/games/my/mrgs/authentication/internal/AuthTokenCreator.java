/*
 * Creator that Android's Parcelable machinery uses to rebuild AuthToken instances through their
 * package-private Parcel constructor and to allocate typed arrays.
 */
package games.my.mrgs.authentication.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @exclude
 */
public final class AuthTokenCreator implements Parcelable.Creator {
    @Override
    public AuthToken createFromParcel(final Parcel in) {
        return new AuthToken(in);
    }

    @Override
    public AuthToken[] newArray(final int size) {
        return new AuthToken[size];
    }
}
