/*
 * Holds one login's result as MRGSCredentials: the social id is fixed at construction, while user
 * id, access token and user start null and are filled in later through the setters, so getters may
 * return null until then.
 */
package games.my.mrgs.authentication.internal;

import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.MRGSUser;

/** The credentials a login builds, field by field. */
public final class Credentials implements MRGSCredentials {
    private final String socialId;
    private String userId;
    private MRGSAccessToken accessToken;
    private MRGSUser user;

    public Credentials(String socialId) {
        this.socialId = socialId;
    }

    @Override
    public String getSocialId() {
        return socialId;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * No checks are made: null or a second call simply overwrites the previous value.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public MRGSAccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(MRGSAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public MRGSUser getUser() {
        return user;
    }

    public void setUser(MRGSUser user) {
        this.user = user;
    }
}
