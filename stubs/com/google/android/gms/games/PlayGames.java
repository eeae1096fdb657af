/*
 * Stand-in for Play Games Services v2 (not served here): the clients the code asks for. The
 * service's side is kept in memory here: the player that is signed in (null: signed out), whether
 * an interactive sign-in succeeds, leaderboard scores, achievements and friends. What the game's
 * console holds comes from settings: playgames.player, the display name of the player that an
 * interactive sign-in signs in; playgames.achievements, the game's achievement ids, comma-separated,
 * an incremental one as id:totalSteps.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.games.achievement.AchievementRef;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayGames {
    /** The signed-in player; null while signed out. */
    public static PlayerRef player;
    /** The player an interactive sign-in signs in; null: the user cancels it. */
    public static PlayerRef signInAs = System.getProperty("playgames.player") == null ? null
            : new PlayerRef(System.getProperty("playgames.player"), System.getProperty("playgames.player"), null);
    /** Best score per leaderboard id. */
    public static final Map<String, Long> scores = new LinkedHashMap<>();
    /** The game's achievements by id. */
    public static final Map<String, AchievementRef> achievements = new LinkedHashMap<>();
    public static final List<PlayerRef> friends = new ArrayList<>();

    static {
        for (String achievement : System.getProperty("playgames.achievements", "").split(",")) {
            String[] idSteps = achievement.trim().split(":");
            if (!idSteps[0].isEmpty())
                achievements.put(idSteps[0], new AchievementRef(idSteps[0], idSteps.length > 1 ? Integer.parseInt(idSteps[1]) : 0));
        }
    }

    private PlayGames() {}

    /** Back to a signed-out player with no scores, achievements or friends. */
    public static void reset() {
        player = null;
        signInAs = null;
        scores.clear();
        achievements.clear();
        friends.clear();
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }
}
