/*
 * Immutable error value holding a domain, an integer code and a message, which can be passed
 * between Android components as a Parcelable. The library-only constructors log the message on
 * creation, while the Parcel constructor rebuilds the fields without logging.
 */
package games.my.mrgs;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Стандартная ошибка
 */
public class MRGSError implements Parcelable {

    /**
     * Код, описание и домен стандартной ошибки
     */
    private final String domain;
    private final int code;
    private final String message;

    /**
     * Default domain used by the two-argument constructor. The field is read at construction, so
     * each new error takes whatever value it holds at that moment.
     */
    public static String MRGS_DOMAIN = "games.my.mrgs";

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public MRGSError(final int code, final String message) {
        this(MRGS_DOMAIN, code, message);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public MRGSError(final String domain, final int code, final String message) {
        this.domain = domain;
        this.code = code;
        this.message = message;
        MRGSLog.vp("MRGSError " + message);
    }

    /**
     * Вернет домен ошибки.
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Вернет код ошибки.
     */
    public int getErrorCode() {
        return code;
    }

    /**
     * Вернет текст ошибки
     */
    public String getErrorText() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSError{" +
                "errorCode=" + code +
                ", errorText='" + message + '\'' +
                ", errorDomain='" + domain+ '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written as domain, code, message. The Parcel constructor below must read them in
     * exactly this order, or the values shift into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(domain);
        dest.writeInt(code);
        dest.writeString(message);
    }

    /**
     * Used by CREATOR when unparcelling. Unlike the other constructors, it does not log.
     */
    public MRGSError(Parcel in) {
        domain = in.readString();
        code = in.readInt();
        message = in.readString();
    }

    public static final Creator<MRGSError> CREATOR = new Creator<MRGSError>() {
        @Override
        public MRGSError createFromParcel(Parcel source) {
            return new MRGSError(source);
        }

        @Override
        public MRGSError[] newArray(int size) {
            return new MRGSError[size];
        }
    };

}
