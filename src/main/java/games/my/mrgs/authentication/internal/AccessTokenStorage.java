/*
 * Persists one access token per provider in a file under the auth directory, encrypted with the
 * key given at creation. save serializes the token to JSON, Base64-encodes it and then encrypts
 * it. load reverses those steps in the opposite order. readToken tries that JSON format first and
 * then falls back to an older parcel-based format, which lacks a social id, so the caller supplies
 * a default. Every failure is logged and turned into null or a skipped write, never thrown.
 */
package games.my.mrgs.authentication.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSParcelableUtil;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AccessTokenStorage
{
    /**
     * The file name picks which provider's token the instance touches. Both live in the same auth
     * directory.
     */
    private static final String MYGAMES = "mygames.dat";
    private static final String AMAZON = "amzn.dat";

    private static final String J_SOCIAL_ID = "social_id";
    private static final String J_ACCESS_TOKEN = "access_token";
    private static final String J_REFRESH_TOKEN = "refresh_token";
    private static final String J_EXPIRED_TIME = "expired_time";
    private static final String J_GRANTED_SCOPES = "granted_scopes";
    private static final String J_OPTIONAL_PARAMS = "optional_params";

    private final String fileName;
    /**
     * Used as raw bytes for both MRGS.encode and MRGS.decode, so a token written under one key can
     * only be read back with the same key.
     */
    private final String encryptString;

    private AccessTokenStorage(String encryptString, String fileName) {
        this.encryptString = encryptString;
        this.fileName =  fileName;
    }

    public static AccessTokenStorage createAmazonStorage(String key) {
        return new AccessTokenStorage(key, AMAZON);
    }

    public static AccessTokenStorage createMyGamesStorage(String key) {
        return new AccessTokenStorage(key, MYGAMES);
    }
    
    public static AccessTokenStorage createMyGamesStorageDefault() {
        // The key comes from MRGSDefine and is not chosen by the caller.
        String key = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS);
        return new AccessTokenStorage(key, MYGAMES);
    }

    @NonNull
    private File getTokenFile() {
        return new File(new File(MRGSFileManager.getAuthPath()), fileName);
    }

    public void clear() {
        File tokenFile = getTokenFile();
        // The boolean result is ignored, so a missing file, or one that cannot be deleted, passes
        // silently.
        tokenFile.delete();
    }

    @Nullable
    private MRGSAccessToken load() {
        File tokenFile = getTokenFile();
        byte[] input = MRGSFileManager.readFile(tokenFile);
        if(input == null)
            return null;

        // Decryption comes before Base64 decoding because save Base64-encodes first and then
        // encrypts.
        input = MRGS.decode(input, encryptString.getBytes(), false);
        if(input == null) {
            MRGSLog.error("TokenStorage couldn't decode token");
            return null;
        }

        // NO_WRAP matches the flag used when saving. The text is built with the platform default
        // charset, the same charset in.getBytes uses in save.
        String out;
        try {
            out = new String(android.util.Base64.decode(input, android.util.Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            MRGSLog.error("TokenStorage couldn't decode token");
            return null;
        }
        if(MRGSStringUtils.isEmpty(out)) {
            MRGSLog.error("TokenStorage couldn't decode token");
            return null;
        }

        try {
            JSONObject json = new JSONObject(out);

            ArrayList<String> grantedScopes = new ArrayList<>();
            JSONArray jsonArrayGrantedScopes = json.optJSONArray(J_GRANTED_SCOPES);
            // Empty or non-string entries are skipped, so ["a", "", "b"] restores as [a, b].
            if ((jsonArrayGrantedScopes != null) && (jsonArrayGrantedScopes.length() > 0)) {
                for (int i = 0; i < jsonArrayGrantedScopes.length(); ++i) {
                    if (!MRGSStringUtils.isEmpty(jsonArrayGrantedScopes.optString(i))) {
                        grantedScopes.add(jsonArrayGrantedScopes.optString(i));
                    }
                }
            }

            Map optionalParams = null;
            JSONObject optionalParamsJson = json.optJSONObject(J_OPTIONAL_PARAMS);
            // Stays null when the entry is absent or is an empty object, rather than becoming an
            // empty map.
            if (optionalParamsJson != null && optionalParamsJson.length() > 0) {
                optionalParams = MRGSJson.toHashMap(optionalParamsJson);
            }

            // getString throws when access_token is missing, and the catch below turns that into
            // null. The other fields use opt* defaults: empty strings and 0 for the expiry.
            return AuthToken.builder(json.optString(J_SOCIAL_ID))
                    .withAccessToken(json.getString(J_ACCESS_TOKEN))
                    .withTokenSecret(json.optString(J_REFRESH_TOKEN))
                    .withExpirationDate(json.optLong(J_EXPIRED_TIME))
                    .withGrantedScopes(grantedScopes)
                    .withOptionalParams(optionalParams)
                    .build();
        }
        catch (Exception e) {
            MRGSLog.error("TokenStorage couldn't restore token from storage, cause: " + e);
            return null;
        }
    }

    @Nullable
    public MRGSAccessToken readToken(@NonNull String defaultSocialId) {
        MRGSAccessToken token = load();
        if (token == null) {
            return load(defaultSocialId);
        }
        return token;
    }

    /**
     * The steps run in reverse of load: JSON, then Base64, then encryption, then the file. Any
     * exception is logged, so a failed save leaves whatever file already existed.
     */
    public void save(@NonNull MRGSAccessToken token) {
        try {
            JSONArray grantedScopes = new JSONArray();
            for (String scope : token.getGrantedScopes()) {
                grantedScopes.put(scope);
            }

            JSONObject map = new JSONObject();
            map.put(J_SOCIAL_ID, token.getSocialId());
            map.put(J_ACCESS_TOKEN, token.getAccessToken());
            map.put(J_REFRESH_TOKEN, token.getTokenSecret());
            map.put(J_EXPIRED_TIME, token.getExpirationDate());
            map.put(J_GRANTED_SCOPES, grantedScopes);
            // Written as given. load restores it only when it is a non-empty JSON object.
            map.put(J_OPTIONAL_PARAMS, token.optionalParams());
            
            String in = map.toString();
            byte[] out = android.util.Base64.encode(in.getBytes(), android.util.Base64.NO_WRAP);

            out = MRGS.encode(out, encryptString.getBytes());

            File tokenFile = getTokenFile();
            MRGSFileManager.writeFile(out, tokenFile);
        } catch (Exception e) {
            MRGSLog.error("TokenStorage couldn't save token to storage, cause: " + e);
        }
    }
    
    //old token format
    public static final class TokenData implements Parcelable {

        public static final Parcelable.Creator<TokenData> CREATOR = new TokenDataCreator();

        public final String accessToken;
        public final String tokenSecret;
        public final long expirationDate;
        public final ArrayList<String> grantedScopes;

        public TokenData(Parcel in) {
            accessToken = in.readString();
            tokenSecret = in.readString();
            expirationDate = in.readLong();
            // An int sits between the expiry and the scope list. It is read and discarded only to
            // keep the parcel position aligned.
            in.readInt();
            grantedScopes = in.createStringArrayList();
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {

        }
    }
    
    @Nullable
    public MRGSAccessToken load(@NonNull String defaultSocialId) {
        File tokenFile = getTokenFile();
        byte[] input = MRGSFileManager.readFile(tokenFile);
        if(input == null)
            return null;

        input = MRGS.decode(input, encryptString.getBytes(), false);
        if(input == null) {
            MRGSLog.error("TokenStorage can not decode old token.");
            return null;
        }

        try {
            TokenData tokenData = MRGSParcelableUtil.unmarshall(input, TokenData.CREATOR);
            return AuthToken.builder(defaultSocialId)
                    .withAccessToken(tokenData.accessToken)
                    .withTokenSecret(tokenData.tokenSecret)
                    .withExpirationDate(tokenData.expirationDate)
                    .withGrantedScopes(tokenData.grantedScopes)
                    .build();
        }
        catch (Exception e) {
            MRGSLog.error(e);
        }
        return null;
    }
}
