/*
 * Holds an immutable profile of a signed-in user, identified by a user id and the id of the social
 * network it came from. A Builder requires both ids, turns every unset text field into an empty
 * string, and passes itself to the private constructor, so getters on a built user return non-null
 * text. Equality and hashing depend on the user id alone. The class is Parcelable: writeToParcel
 * and the Parcel constructor share a fixed field order, and the social id is not part of that
 * layout.
 */
package games.my.mrgs.authentication.internal;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.MRGSStringUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AuthUser implements MRGSUser {

    /**
     * Typed as MRGSUser, matching AuthUserCreator, which returns the interface type.
     */
    public static final Parcelable.Creator<MRGSUser> CREATOR = new AuthUserCreator();

    private final String avatarUrl;
    private final String birthDate;
    private final String firstName;
    private final String fullName;
    private final String gender;
    private final String lastName;
    private final String location;
    private final String middleName;
    private final String nickName;
    private final String socialId;
    private final String userId;

    private AuthUser(@NonNull final Builder builder) {
        userId = builder.userId;
        nickName = builder.nickName;
        firstName = builder.firstName;
        lastName = builder.lastName;
        middleName = builder.middleName;
        fullName = builder.fullName;
        birthDate = builder.birthDate;
        gender = builder.gender;
        avatarUrl = builder.avatarUrl;
        location = builder.location;
        socialId = builder.socialId;
    }

    /**
     * Must read in exactly the order writeToParcel writes: userId, nickName, fullName, firstName,
     * lastName, middleName, birthDate, location, gender, avatarUrl.
     */
    AuthUser(@NonNull final Parcel in) {
        userId = in.readString();
        nickName = in.readString();
        fullName = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        middleName = in.readString();
        birthDate = in.readString();
        location = in.readString();
        gender = in.readString();
        avatarUrl = in.readString();
        // The social id is not carried in the parcel, so a restored user always has an empty one.
        socialId = "";
    }

    @NonNull
    public static Builder builder(@NonNull final String userId, @NonNull final String socialId) {
        return new Builder(userId, socialId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two users are equal when their user ids match, whatever their social ids or profile fields;
     * the exact class check means another MRGSUser implementation never equals this one.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final AuthUser user = (AuthUser) obj;

        return userId.equals(user.userId);
    }

    @NonNull
    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @NonNull
    @Override
    public String getBirthDate() {
        return birthDate;
    }

    /**
     * Takes the first usable name: fullName if non-empty, else firstName joined to lastName by a
     * space (or firstName alone), else nickName, else the literal "No Name". Example: empty
     * fullName, firstName "Ann", lastName "Lee" gives "Ann Lee"; all fields empty gives "No Name".
     */
    @NonNull
    @Override
    public String getDisplayName() {
        if (MRGSStringUtils.isNotEmpty(fullName)) {
            return fullName;
        } else if (MRGSStringUtils.isNotEmpty(firstName)) {
            return MRGSStringUtils.isNotEmpty(lastName) ? firstName + " " + lastName : firstName;
        } else {
            return MRGSStringUtils.isNotEmpty(nickName) ? nickName : "No Name";
        }
    }

    @NonNull
    @Override
    public String getFirstName() {
        return firstName;
    }

    @NonNull
    @Override
    public String getFullName() {
        return fullName;
    }

    @NonNull
    @Override
    public String getGender() {
        return gender;
    }

    @NonNull
    @Override
    public String getLastName() {
        return lastName;
    }

    @NonNull
    @Override
    public String getLocation() {
        return location;
    }

    @NonNull
    @Override
    public String getMiddleName() {
        return middleName;
    }

    @NonNull
    @Override
    public String getNickName() {
        return nickName;
    }

    @NonNull
    @Override
    public String getSocialId() {
        return socialId;
    }

    @NonNull
    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: both depend only on userId.
        return userId.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSUser{" +
                "userId='" + userId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", fullName='" + fullName + '\'' +
                ", birthDate='" + birthDate + '\'' +
                ", gender='" + gender + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", location='" + location + '\'' +
                ", socialId=" + socialId +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull final Parcel out, final int flags) {
        // This order is the parcel layout the Parcel constructor reads back; socialId is not
        // written.
        out.writeString(userId);
        out.writeString(nickName);
        out.writeString(fullName);
        out.writeString(firstName);
        out.writeString(lastName);
        out.writeString(middleName);
        out.writeString(birthDate);
        out.writeString(location);
        out.writeString(gender);
        out.writeString(avatarUrl);
    }

    /**
     * @exclude
     */
    public static final class Builder {

        private final String userId;

        private String avatarUrl;
        private String birthDate;
        private String firstName;
        private String fullName;
        private String gender;
        private String lastName;
        private String location;
        private String middleName;
        private String nickName;
        private final String socialId;

        private Builder(@NonNull final String userId, @NonNull final String socialId) {
            this.userId = userId;
            this.socialId = socialId;
        }

        @NonNull
        public MRGSUser build() {
            // Only the two ids are required; every other field is optional.
            Preconditions.checkStringNotEmpty(userId, "userId cannot be null or empty");
            Preconditions.checkStringNotEmpty(socialId, "socialId cannot be null");

            // Each optional field left unset, or set to null through a with-method, becomes an
            // empty string. This backs the @NonNull getters and lets getDisplayName rely on
            // emptiness checks alone.
            if (nickName == null) {
                nickName = "";
            }

            if (firstName == null) {
                firstName = "";
            }

            if (lastName == null) {
                lastName = "";
            }

            if (middleName == null) {
                middleName = "";
            }

            if (fullName == null) {
                fullName = "";
            }

            if (birthDate == null) {
                birthDate = "";
            }

            if (gender == null) {
                gender = "";
            }

            if (avatarUrl == null) {
                avatarUrl = "";
            }

            if (location == null) {
                location = "";
            }

            return new AuthUser(this);
        }

        /**
         * The with-methods accept null, and build() later turns null into an empty string.
         */
        @NonNull
        public Builder withAvatarUrl(@Nullable final String url) {
            avatarUrl = url;
            return this;
        }

        @NonNull
        public Builder withBirthDate(@Nullable final String date) {
            birthDate = date;
            return this;
        }

        @NonNull
        public Builder withFirstName(@Nullable final String name) {
            firstName = name;
            return this;
        }

        @NonNull
        public Builder withFullName(@Nullable final String name) {
            fullName = name;
            return this;
        }

        @NonNull
        public Builder withGender(@Nullable final String gender) {
            this.gender = gender;
            return this;
        }

        @NonNull
        public Builder withLastName(@Nullable final String lastName) {
            this.lastName = lastName;
            return this;
        }

        @NonNull
        public Builder withLocation(@Nullable final String location) {
            this.location = location;
            return this;
        }

        @NonNull
        public Builder withMiddleName(@Nullable final String middleName) {
            this.middleName = middleName;
            return this;
        }

        @NonNull
        public Builder withNickName(@Nullable final String nickName) {
            this.nickName = nickName;
            return this;
        }
    }
}
