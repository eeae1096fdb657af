/*
 * Recreates ShareOptionsImpl objects from a Parcel and supplies typed arrays for the Parcelable
 * framework.
 */
package games.my.mrgs.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class ShareOptionsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new ShareOptionsImpl(source, null);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ShareOptionsImpl[size];
    }
}
