/*
 * A Parcelable holder for one user id string, so the value can pass between Android components
 * through a Parcel.
 */
package ru.pelraro.mrgservice.internal.mygames;

import android.os.Parcel;
import android.os.Parcelable;

class MyGamesUser implements Parcelable {
    public final String userId;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(userId);
    }

    /**
     * CREATOR rebuilds the object through the Parcel constructor, which must read fields in the
     * same order that writeToParcel writes them.
     */
    public static final Creator<MyGamesUser> CREATOR = new Creator() {

        public MyGamesUser createFromParcel(Parcel in) {
            return new MyGamesUser(in);
        }

        public MyGamesUser[] newArray(int size) {
            return new MyGamesUser[size];
        }
    };

    public MyGamesUser(Parcel parcel) {
        this.userId = parcel.readString();
    }

}
