/*
 * Builds a fresh credentials list on every get() call. When the MyGames provider reports a
 * logged-in user with a non-null access token, the list holds one map naming the "mygames" network
 * and carrying that token; otherwise the list is empty.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.authentication.mygames.internal.MyGamesWrapper;
import games.my.mrgs.utils.optional.Supplier;

import java.util.ArrayList;
import java.util.List;

/**
 * @exclude
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class CredentialsProvider implements Supplier<List<MRGSMap>> {

    private static final String J_NETWORK = "network";

    private static final String J_TOKEN = "token";

    private static final String NETWORK_FB = "fb";
    private static final String NETWORK_MY_GAMES = "mygames";

    private CredentialsProvider() {
    }

    private void applyCredentials(@NonNull final List<MRGSMap> credentials, @Nullable final MRGSAccessToken token) {
        // A null token adds nothing, so a logged-in user without a token still yields an empty
        // list.
        if (token != null) {
            final MRGSMap credential = new MRGSMap();
            credential.put(J_NETWORK, NETWORK_MY_GAMES);
            credential.put(J_TOKEN, token.getAccessToken());
            credentials.add(credential);
        }
    }

    @NonNull
    @Override
    public List<MRGSMap> get() {
        final List<MRGSMap> credentials = new ArrayList<>(1);
        final MRGSAuthentication authProvider = MRGSMyGames.getInstance();
        if (authProvider.isLoggedIn()) {
            // The cast requires MRGSMyGames.getInstance() to return a MyGamesWrapper; any other
            // implementation would throw ClassCastException.
            final MyGamesWrapper gamesWrapper = (MyGamesWrapper) authProvider;
            applyCredentials(credentials, gamesWrapper.getAccessToken());
        }
        return credentials;
    }
}
