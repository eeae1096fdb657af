/*
 * Wraps one localization JSON object and reads its display strings into properties. It is
 * Parcelable so it can be passed between components.
 */
package games.my.mrgs.gdpr.internal

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.RestrictTo
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class Localization(val json: JSONObject) : Parcelable {
    /**
     * optString yields an empty string for any missing key, so every property is non-null. The
     * language is stored lowercased.
     */
    val language: String = json.optString("language").lowercase()
    val header: String = json.optString("gdpr_header")
    val updatedHeader: String = json.optString("gdpr_update_header")
    val text: String = json.optString("gdpr_text")
    val updateText: String = json.optString("gdpr_update_text")
    val updateCheckBox: String = json.optString("gdpr_update_check_box")
    val advertisingText: String = json.optString("gdpr_advertising_text")
    val advertisingCheckBox: String = json.optString("gdpr_advertising_check_box")
    val submitButton: String = json.optString("gdpr_submit_button")
    val continueButton: String = json.optString("gdpr_continue_button")
    val publisherUpdateText: String = json.optString("gdpr_publisher_update_text")

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the raw JSON is written. The parcel constructor parses it again and every property
        // is derived anew, so the two must stay in step.
        parcel.writeString(json.toString())
    }

    companion object CREATOR : Parcelable.Creator<Localization> {
        override fun createFromParcel(parcel: Parcel) = Localization(parcel)

        override fun newArray(size: Int) = arrayOfNulls<Localization>(size)
    }

    constructor(parcel: Parcel) : this(
        JSONObject(parcel.readString() ?: error("Required value was null."))
    )
}
