/*
 * Carries the settings needed to show an agreement screen: project, file, publisher, colour, link
 * handling, and an optional host and localization. It is Parcelable so the settings survive being
 * passed between components.
 */
package games.my.mrgs.gdpr.internal

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class ShowOptions(
    val projectId: String,
    val fileName: String,
    val publisher: String,
    val backgroundColor: Int,
    val isExternalLinksInWebViewAllowed: Boolean,
    val host: String? = null,
    val localization: Localization? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun toString(): String {
        return "ShowOptions(projectId='$projectId', fileName='$fileName', publisher='$publisher', host='$host'," +
                " backgroundColor=$backgroundColor, isExternalLinksInWebViewAllowed=$isExternalLinksInWebViewAllowed," +
                " localization=$localization)"
    }

    /**
     * Fields are written in a fixed order that the parcel constructor reads back in the same
     * order. Adding or reordering a field means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(projectId)
            writeString(fileName)
            writeString(publisher)
            writeInt(backgroundColor)
            // The flag travels as a byte, 1 for true, and any non-zero byte reads back as true.
            writeByte(if (isExternalLinksInWebViewAllowed) 1 else 0)
            writeString(host)
            writeParcelable(localization, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<ShowOptions> {
        override fun createFromParcel(parcel: Parcel): ShowOptions {
            return ShowOptions(parcel)
        }

        override fun newArray(size: Int): Array<ShowOptions?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The three leading strings are required, and a null among them throws IllegalStateException.
     * Host and localization may come back null. Localization's class loader is passed so that its
     * CREATOR can be found.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: error("Required value was null."),
        parcel.readString() ?: error("Required value was null."),
        parcel.readString() ?: error("Required value was null."),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readParcelable<Localization>(Localization::class.java.classLoader)
    )
}
