/*
 * Parcelable user holding only a name: writeToParcel writes that one string and the Parcel
 * constructor, used by CREATOR, reads it back, so the two must stay in step.
 */
package games.my.mrgs.internal.mygames;

import android.os.Parcel;
import android.os.Parcelable;

class MyGamesUser implements Parcelable {

  public final String name;

  public static final Creator<MyGamesUser> CREATOR = new Creator<MyGamesUser>() {
    public MyGamesUser createFromParcel(final Parcel source) {
      return new MyGamesUser(source);
    }

    public MyGamesUser[] newArray(final int size) {
      return new MyGamesUser[size];
    }
  };

  public MyGamesUser(final Parcel source) {
    this.name = source.readString();
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeString(name);
  }

}
