/*
 * Carries the COPPA dialog's settings as a Parcelable. The public constructor copies the page
 * paths and restrict flag from a Builder and takes the bundle id from the app context. The Parcel
 * constructor restores all six fields in the order writeToParcel wrote them.
 */
package games.my.mrgs.coppa.internal.ui;

import android.os.Parcel;
import android.os.Parcelable;

import games.my.mrgs.MRGService;

/**
 * What the COPPA dialog shows: the asset paths of its four pages, whether an underage user goes
 * to the restrict page, and the bundle id reported with the agreement. Passed to the dialog
 * fragment as an argument.
 */
public final class CoppaOptions implements Parcelable {

    public final String birthdayPagePath;
    public final String emailPagePath;
    public final String checkPagePath;
    public final String restrictPagePath;
    public final boolean restrictUnderage;
    public final String bundleId;

    public CoppaOptions(Builder builder) {
        birthdayPagePath = builder.birthdayFile;
        emailPagePath = builder.emailFile;
        checkPagePath = builder.checkFile;
        restrictPagePath = builder.restrictFile;
        restrictUnderage = builder.restrictEnabled;
        // Null when MRGService has no app context yet, so options built before the context is set
        // carry no bundle id.
        bundleId = MRGService.getAppContext() != null ? MRGService.getAppContext().getPackageName() : null;
    }

    /**
     * Reads must follow writeToParcel's order exactly; a field added in only one of the two, or at
     * a different position, shifts every later field.
     */
    private CoppaOptions(Parcel in) {
        birthdayPagePath = in.readString();
        emailPagePath = in.readString();
        checkPagePath = in.readString();
        restrictPagePath = in.readString();
        // The boolean travels as an int: 1 for true and 0 for false, and any non-zero value reads
        // back as true.
        restrictUnderage = in.readInt() != 0;
        bundleId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(birthdayPagePath);
        out.writeString(emailPagePath);
        out.writeString(checkPagePath);
        out.writeString(restrictPagePath);
        out.writeInt(restrictUnderage ? 1 : 0);
        out.writeString(bundleId);
    }

    public static final Creator<CoppaOptions> CREATOR = new Creator<CoppaOptions>() {
        @Override
        public CoppaOptions createFromParcel(Parcel in) {
            return new CoppaOptions(in);
        }

        @Override
        public CoppaOptions[] newArray(int size) {
            return new CoppaOptions[size];
        }
    };

    /**
     * A plain mutable holder with only Java defaults: unset paths are null and restrictEnabled is
     * false.
     */
    public static final class Builder {
        public String birthdayFile;
        public String emailFile;
        public String checkFile;
        public String restrictFile;
        public boolean restrictEnabled;
    }
}
