/*
 * Parcelable creator that rebuilds legacy AccessTokenStorage.TokenData records from a parcel. It
 * backs TokenData.CREATOR.
 */
package games.my.mrgs.authentication.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class TokenDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new AccessTokenStorage.TokenData(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AccessTokenStorage.TokenData[size];
    }
}
