/*
 * Creator that Android's Parcelable machinery uses to rebuild AuthUser instances from a Parcel and
 * to allocate arrays, both exposed as the MRGSUser interface type.
 */
package games.my.mrgs.authentication.internal;

import android.os.Parcel;
import android.os.Parcelable;

import games.my.mrgs.authentication.MRGSUser;

/**
 * @exclude
 */
public final class AuthUserCreator implements Parcelable.Creator {
    @Override
    public MRGSUser createFromParcel(final Parcel in) {
        return new AuthUser(in);
    }

    @Override
    public MRGSUser[] newArray(final int size) {
        return new MRGSUser[size];
    }
}
