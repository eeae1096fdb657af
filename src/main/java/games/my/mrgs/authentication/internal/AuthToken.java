/*
 * Holds an immutable access token for a social network. A Builder collects the social id, token
 * string, optional secret, expiry, scopes and extra params, checks the two required strings in
 * build(), and passes itself to the private constructor. The token can also move between Android
 * components as a Parcelable: writeToParcel writes it, and CREATOR rebuilds it through the
 * package-private Parcel constructor. Fields are read back in the order they are written, so those
 * two methods must change together.
 */
package games.my.mrgs.authentication.internal;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AuthToken implements MRGSAccessToken {

    /**
     * Android looks up this static field by name when unparcelling; it delegates to
     * AuthTokenCreator.
     */
    public static final Parcelable.Creator<AuthToken> CREATOR = new AuthTokenCreator();

    private final String accessToken;
    /**
     * Compared by AuthUtils against MRGS.timeUnix() in the same unit; there, a value of zero or
     * below means the token never expires.
     */
    private final long expirationDate;
    private final List<String> grantedScopes;
    /**
     * Always a map owned by this token; optionalParams() returns it directly, so changes made
     * through the getter change the token itself.
     */
    private final Map<String, Object> optionalParams;
    private final String socialId;
    private final String tokenSecret;

    private AuthToken(@NonNull final Builder builder) {
        // Copying the entries into a fresh map keeps later calls on the same Builder from altering
        // tokens already built.
        optionalParams = new HashMap<>();

        socialId = builder.socialId;
        accessToken = builder.accessToken;
        tokenSecret = builder.tokenSecret;
        expirationDate = builder.expirationDate;
        // The list reference is taken as is, not copied; build() has already replaced a null list
        // with an empty one.
        grantedScopes = builder.grantedScopes;

        if (!builder.optionalParams.isEmpty()) {
            optionalParams.putAll(builder.optionalParams);
        }
    }

    /**
     * Used by AuthTokenCreator; the read order must mirror writeToParcel.
     */
    AuthToken(@NonNull final Parcel in) {
        optionalParams = new HashMap<>();

        socialId = in.readString();
        accessToken = in.readString();
        tokenSecret = in.readString();
        expirationDate = in.readLong();
        grantedScopes = in.createStringArrayList();

        // Android 13 added a typed readMap overload; older releases only offer the untyped, now
        // deprecated one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            in.readMap(optionalParams, HashMap.class.getClassLoader(), String.class, Object.class);
        } else {
            //noinspection deprecation
            in.readMap(optionalParams, HashMap.class.getClassLoader());
        }
    }

    @NonNull
    public static Builder builder(@NonNull final String socialId) {
        // Only the social id is fixed up front; build() checks it together with the access token.
        return new Builder(socialId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public long getExpirationDate() {
        return expirationDate;
    }

    @Override
    @NonNull
    public List<String> getGrantedScopes() {
        // For built tokens this is never null, because build() substitutes an empty list when no
        // scopes were given.
        return grantedScopes;
    }

    @NonNull
    @Override
    public String getSocialId() {
        return socialId;
    }

    @NonNull
    @Override
    public Map<String, Object> optionalParams() {
        return optionalParams;
    }

    @Nullable
    @Override
    public String getTokenSecret() {
        return tokenSecret;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSAccessToken{" +
                "accessToken='" + accessToken + '\'' +
                ", tokenSecret='" + tokenSecret + '\'' +
                ", expirationDate=" + expirationDate +
                ", grantedScopes=" + grantedScopes +
                ", socialId=" + socialId + ", optionalParams=" +
                optionalParams +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull final Parcel out, final int flags) {
        // This order defines the parcel layout the Parcel constructor reads back: social id,
        // token, secret, expiry, scopes, then optional params.
        out.writeString(socialId);
        out.writeString(accessToken);
        out.writeString(tokenSecret);
        out.writeLong(expirationDate);
        out.writeStringList(grantedScopes);
        out.writeMap(optionalParams);
    }

    /**
     * @exclude
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static final class Builder {

        private String accessToken;
        private long expirationDate;
        private List<String> grantedScopes;
        private final Map<String, Object> optionalParams = new HashMap<>();
        private final String socialId;
        private String tokenSecret;

        private Builder(@NonNull final String socialId) {
            this.socialId = socialId;
        }

        @NonNull
        public AuthToken build() {
            // The required strings are checked only here, so a Builder may hold invalid values
            // until build() is called.
            if (MRGSStringUtils.isEmpty(socialId)) {
                throw new IllegalArgumentException("Social id cannot be null or empty.");
            }
            if (MRGSStringUtils.isEmpty(accessToken)) {
                throw new IllegalArgumentException("Access token cannot be null or empty.");
            }

            if (grantedScopes == null) {
                // Substitutes an immutable empty list so that getGrantedScopes does not hand out
                // null for built tokens.
                grantedScopes = Collections.emptyList();
            }

            return new AuthToken(this);
        }

        @NonNull
        public Builder withAccessToken(@NonNull final String token) {
            accessToken = token;
            return this;
        }

        @NonNull
        public Builder withExpirationDate(final long date) {
            expirationDate = date;
            return this;
        }

        @NonNull
        public Builder withGrantedScopes(@Nullable final List<String> scopes) {
            grantedScopes = scopes;
            return this;
        }

        @NonNull
        public Builder withOptionalParams(@Nullable final Map<String, Object> params) {
            // Merges rather than replaces: repeated calls add up, a later value for the same key
            // overwrites an earlier one, and null or empty maps are ignored.
            if (params != null && !params.isEmpty()) {
                optionalParams.putAll(params);
            }
            return this;
        }

        @NonNull
        public Builder withTokenSecret(@Nullable final String secret) {
            tokenSecret = secret;
            return this;
        }
    }
}
