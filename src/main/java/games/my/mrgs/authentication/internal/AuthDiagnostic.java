/*
 * Collects the state of the MyGames authentication setup and renders it as diagnostic text:
 * whether params were supplied, whether initialization ran, and whether the client id was
 * confirmed valid. setParams, myGamesInitialized and onIntegrationResult record state as it
 * arrives. The DiagnosticInfo overrides only read that state to build the report and
 * recommendations.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.authentication.MRGSMyGamesAuthParams;
import games.my.mrgs.internal.integration.DiagnosticInfo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AuthDiagnostic extends DiagnosticInfo
{
    /**
     * Key looked up in the integration result map passed to onIntegrationResult.
     */
    static final String J_MY_GAMES_CLIENT_ID_INVALID = "invalid_mygames_client_id";

    private static final String TAG = "MRGSAuthentication";

    @Nullable
    private MRGSMyGamesAuthParams myGamesParams;
    private boolean isMyGamesInitialized;

    /**
     * Boxed so it can hold three states. null means no result has arrived yet, and the report
     * shows it as "unknown".
     */
    private Boolean isMyGamesClientIdValid;

    private AuthDiagnostic() { }

    @NonNull
    @Override
    public String getIntegrationResult() {
        return TAG + "{" +
                "\n\tisEnabled: true" +
                "\n\tMRGSMyGames: {" +
                "\n\t\tisEnabled: " + (this.myGamesParams != null) +
                "\n\t\tisInitialized: " + this.isMyGamesInitialized +
                "\n\t\tisMyGamesClientIdValid: " + (this.isMyGamesClientIdValid != null ? this.isMyGamesClientIdValid : "unknown") +
                "\n\t" +
                '}' +
                "\n}";
    }

    @NonNull
    @Override
    public String getRecommendations() {
        // The null check runs first, so the unboxing of isMyGamesClientIdValid in the next branch
        // never sees null. With no params set, the result is always an empty string.
        if (this.myGamesParams != null && this.isMyGamesClientIdValid == null) {
            return "MRGSMyGames: Couldn't validate client id. Make sure you have a stable internet connection and try aging.\n";
        } else if (this.myGamesParams != null && !isMyGamesClientIdValid) {
            return "MyGames client id is incorrect. Please get valid one at console.example in app setting view in integrations section.\n";
        }
        return "";
    }

    @NonNull
    @Override
    public String getSettingsInfo()
    {
        if (this.myGamesParams != null) {
            return "" + this.myGamesParams.toString();
        }
        return "";
    }

    @Override
    public boolean hasSettings() {
        return (this.myGamesParams != null);
    }

    public void myGamesInitialized() {
        this.isMyGamesInitialized = true;
    }

    public void onIntegrationResult(@NonNull MRGSMap data) {
        // The value may arrive as Boolean or Integer. Any other type, or a missing key, leaves the
        // previous state unchanged.
        Object isValid = data.get(J_MY_GAMES_CLIENT_ID_INVALID, null);
        if (isValid instanceof Boolean) {
            this.isMyGamesClientIdValid = !(Boolean) isValid;
        } else if (isValid instanceof Integer) {
            // An Integer value maps to true only when it is 0. For example, 0 gives true and 1
            // gives false.
            this.isMyGamesClientIdValid = (Integer) data.get(J_MY_GAMES_CLIENT_ID_INVALID, 0) == 0;
        }
    }

    /**
     * Passing null marks MyGames as not configured, so hasSettings becomes false and the
     * recommendations become empty.
     */
    public void setParams(@Nullable MRGSMyGamesAuthParams myGamesAuthParams) {
        this.myGamesParams = myGamesAuthParams;
    }
}
