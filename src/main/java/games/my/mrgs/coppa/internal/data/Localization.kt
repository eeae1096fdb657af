/*
 * Holds one language's UI strings read from a JSON object and makes them Parcelable. The
 * constructor copies each known key into a property. Parceling writes the original JSON as one
 * string, and unparceling reparses it through the same constructor.
 */
package games.my.mrgs.coppa.internal.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RestrictTo

import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class Localization : Parcelable {

    /**
     * The JSON is kept whole so writeToParcel can serialize every key, including those not mapped
     * to properties.
     */
    private val json: JSONObject

    constructor(json: JSONObject) {
        this.json = json
        // Missing keys fall back to empty text. Lowercasing turns "EN" into "en", so comparisons
        // on language are case-insensitive.
        language = json.optString("language", "").lowercase()
        description = json.optString("description", "")
        birthdayTitle = json.optString("birthday_title", "")
        birthdayBody = json.optString("birthday_body", "")
        birthdayBtnPositive = json.optString("birthday_btn_positive", "")
        birthdayBtnNegative = json.optString("birthday_btn_negative", "")
        checkTitle = json.optString("check_title", "")
        checkBody = json.optString("check_body", "")
        checkChangeEmail = json.optString("check_change_email", "")
        checkSendEmailAgain = json.optString("check_send_email_again", "")
        checkBtn = json.optString("check_btn", "")
        emailTitle = json.optString("email_title", "")
        emailBody = json.optString("email_body", "")
        emailInputHint = json.optString("email_input_hint", "")
        emailBtnSubmit = json.optString("email_btn_submit", "")
        emailBtnBack = json.optString("email_btn_back", "")
        restrictTitle = json.optString("restrict_title", "")
        restrictBody = json.optString("restrict_body", "")
        restrictBtnBack = json.optString("restrict_btn_back", "")
    }

    /**
     * Reads the string written by writeToParcel. checkNotNull throws if it is absent, and
     * malformed text makes JSONObject throw.
     */
    internal constructor(parcel: Parcel) : this(
        JSONObject(checkNotNull(parcel.readString()))
    )

    val language: String

    /**
     * Each property below reads the snake_case key of the same words, e.g. birthdayBtnPositive
     * from "birthday_btn_positive".
     */
    val description: String?

    val birthdayTitle: String?

    val birthdayBody: String?

    val birthdayBtnPositive: String?

    val birthdayBtnNegative: String?

    val checkTitle: String?

    val checkBody: String?

    val checkChangeEmail: String?

    val checkSendEmailAgain: String?

    val checkBtn: String?

    val emailTitle: String?

    val emailBody: String?

    val emailInputHint: String?

    val emailBtnSubmit: String?

    val emailBtnBack: String?

    val restrictTitle: String?

    val restrictBody: String?

    val restrictBtnBack: String?

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the JSON text is written, and flags are ignored.
        parcel.writeString(json.toString())
    }

    /**
     * Android looks up this object by the name CREATOR when unparceling. newArray returns an array
     * of nulls.
     */
    internal companion object CREATOR : Parcelable.Creator<Localization> {
        override fun createFromParcel(parcel: Parcel): Localization {
            return Localization(parcel)
        }

        override fun newArray(size: Int): Array<Localization?> {
            return arrayOfNulls(size)
        }
    }
}
