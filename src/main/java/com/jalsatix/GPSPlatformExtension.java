/*
 * PlatformExtension that links the game's string commands to Google Play Games: sign-in, player
 * and friends data, leaderboard scores, achievements, and the built-in UI screens. process turns a
 * command token into a call and returns an immediate string. Work that finishes later reports
 * through nativeResponse under the same token, for example "GPSLogin" or "GPSGetAchievements". The
 * shared state is m_activity, set in onActivityCreated and used to launch intents and resolutions,
 * and m_player, set only by a successful player load. m_player gates most other calls, so sign-in
 * must complete before scores, achievements or UI requests do anything.
 */
package com.jalsatix;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;

import com.DRATATIA.Log;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayerRef;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.AchievementRef;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import logging.ErrorLogger;

public class GPSPlatformExtension extends PlatformExtension
{
    private static final String TAG = "GPGS";
    /**
     * Request codes passed to startActivityForResult and startResolutionForResult for the screens
     * and resolutions launched below.
     */
    private static final int    RC_SIGN_IN      	 = 9001;
    private static final int    REQUEST_LEADERBOARD   = 9002;
    private static final int    REQUEST_ACHIEVEMENTS = 9003;
    private static final int    REQUEST_RESOLVE_FRIENDS  = 9004;
    private static final int    REQUEST_RESOLVE_PLAYER   = 9005;
    /**
     * Both start as null. m_player stays null until process_load_player gets a non-null player,
     * and it returns to null in stop.
     */
    private Activity m_activity = null;
	private Player m_player = null;

    /**
     * Called when the activity is created
     * @param activity Activity object
     * @param savedInstanceState saved instance state
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        // The stored activity is used later for resolution dialogs and UI intents, so those paths
        // need this callback to have run first.
        m_activity = activity;
        PlayGamesSdk.initialize( m_activity.getApplicationContext() );
    }

    /**
     * Used for the interactive sign-in task. When the task has already succeeded, its result is
     * checked at once and this method returns processFinishedTask's answer. Otherwise a listener
     * is attached and true is returned right away. The outcome then arrives through
     * completeSignInResult.
     */
    private boolean handleSignInResult(@NotNull Task<AuthenticationResult> task)
    {
        if (task.isSuccessful()) {
            return processFinishedTask(task);
        } else {
            task.addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthenticationResult> task) {
                    completeSignInResult(task);
                }
            });
            return true;
        }
    }

    /**
     * Processes platform extensions
     * @param activity Activity object
     * @param function_token function token, specifies action
     * @param data input data string
     * @return response string, or null
     */
    @Override
    public String process(Activity activity, String function_token, String data)
    {
        // Each branch returns at once. "progress" means the final answer comes later through
        // nativeResponse with the same token. For example, process(a, "GPSSendScores",
        // "{\"lb\":1200}") submits one score and returns "success". A null return lets the
        // activity offer the token to other extensions.
        if (function_token.equals("GPSLogin"))
        {
            // Only the exact data string "force_ui" lets the interactive sign-in screen be shown.
            // Any other value attempts a silent check only.
            return sign_in(data.equals("force_ui")) ? "progress" : "failed";
        }
        else if (function_token.equals("GPSGetPlayer"))
        {
            return get_player();
        }
        else if (function_token.equals("GPSSendScores"))
        {
            return send_scores(data) ? "success" : "failed";
        }
        else if (function_token.equals("GPSSendAchievements"))
        {
            return send_achievements(data) ?  "success" : "failed";
        }
        else if (function_token.equals("GPSSendAchievementsUnlock"))
        {
            return send_unlock_achievements(data) ?  "success" : "failed";
        }
        else if (function_token.equals("GPSSendAchievementSteps"))
        {
            return send_step_achievements(data) ?  "success" : "failed";
        }
        else if (function_token.equals("GPSGetAchievements"))
        {
            load_achievements();
            return "progress";
        }
        else if (function_token.equals("GPSLogout"))
        {
            logout();
            return "success";
        }
        else if (function_token.equals("GPSGetFriends"))
        {
            // get_friends always returns false, so this immediate reply is "failed". The friend
            // list itself arrives later under "GPSGetFriends".
            return get_friends() ? "progress" : "failed";
        }
        else if (function_token.equals("GPSShowUI"))
        {
            // Always answers "success", even when show_ui returned early because no player is
            // signed in or the requested screen name was not recognised.
            show_ui(data);
            return "success";
        }
        return null;
    }

    /**
     * Forgets the signed-in player
     */
    public void stop()
    {
    	// After this, every call gated on m_player fails or returns empty until a later sign-in
    	// loads a player again.
    	m_player = null;
    }

    /**
     * Returns true if platform module is available on current platform
     */
    public boolean is_available()
    {
        return true;
    }

    /**
     * Reached from the listener that handleSignInResult attaches. Only the failure case is
     * reported here; on success, load_player sends the GPSLogin response.
     */
    private void completeSignInResult(Task task)
    {
        if (!processFinishedTask(task))
        {
            nativeResponse("GPSLogin", "failed");
        }
    }


    private void signInComplete(final boolean show_ui, GamesSignInClient signInClient, Task task)
    {
        // The isAuthenticated result must be successful and its isAuthenticated() true before the player is
        // loaded. Otherwise the interactive flow runs, but only when show_ui was requested.
        if (task.isSuccessful() && ((AuthenticationResult)task.getResult()).isAuthenticated() == true)
        {
            load_player();
        } else if (show_ui) {
            Log.i(TAG, "signIn");
            handleSignInResult(signInClient.signIn());
        } else {
            nativeResponse("GPSLogin", "failed");
        }
    }

    /**
     * Sign in to Google
     * @param show_ui show SignIn UI
     * @return true if signIn was started
     */
    public boolean sign_in(final boolean show_ui)
    {
        try
        {
            // Every Play Games client in this class is obtained from PlayGames for the stored activity.
            final GamesSignInClient signInClient = PlayGames.getGamesSignInClient(m_activity);
            // The check runs asynchronously. Returning true only means the sign-in was started;
            // "success" or "failed" for GPSLogin comes later.
            signInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthenticationResult> task) {
                    signInComplete(show_ui, signInClient, task);
                }
            });
            return true;
        }
        catch (Exception e)
        {
            ErrorLogger.logException(e, new StringBuilder("sign_in failed: "), TAG);
        }
        return false;
    }

    private void process_load_player(Task<Player> task)
    {
        try {
            // getResult(ApiException.class) rethrows the task's ApiException, which sends failures
            // into the catch blocks below. ResolvableApiException must be caught before
            // ApiException because it is a subclass of it.
            m_player = task.getResult(ApiException.class);
            if (m_player == null) {
                nativeResponse("GPSLogin", "failed");
            }
            else {
                nativeResponse("GPSLogin", "success");
            }
        } catch (ResolvableApiException e) {
            Log.e(TAG, "signIn failed, resolvable: " + e.toString());
            // Resolvable error
            try {
                // A resolution screen is started for the user, but GPSLogin is still reported as
                // "failed" at once. A later login request is needed after the resolution.
                e.startResolutionForResult(m_activity, REQUEST_RESOLVE_PLAYER);
            } catch (Exception ee) {
                Log.e(TAG, ee.toString());
            }
            nativeResponse("GPSLogin", "failed");
        } catch (ApiException e) {
            Log.e(TAG, "signIn failed: " + e.getStatusCode() + "/" + e.getStatusCode());
            nativeResponse("GPSLogin", "failed");
        }
    }

    private void load_player()
    {
        try
        {
            Log.i(TAG, "load_player");
            // The current player is fetched asynchronously. GPSLogin is answered in
            // process_load_player, or here directly if building the request throws.
            final PlayersClient playersClient = PlayGames.getPlayersClient(m_activity);
            playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(@NotNull Task<Player> task) {
                    process_load_player(task);
                }
            });
        }
        catch (Exception e)
        {
            Log.e(TAG, "signIn failed: " + e.toString());
            nativeResponse("GPSLogin", "failed");
        }
    }

    private boolean processFinishedTask(@NotNull Task<AuthenticationResult> task)
    {
        try
        {
            // A null result, or a result whose isAuthenticated() is false, counts the same as an
            // ApiException: the method returns false and no player is loaded.
            AuthenticationResult authenticationResult = task.getResult(ApiException.class);
            if (authenticationResult != null && authenticationResult.isAuthenticated() == true)
            {
                load_player();
                return true;
            }
            else
            {
                Log.e(TAG, "sign_in failed");
                return false;
            }
        }
        catch (ApiException apiException)
        {
            Log.e(TAG, "signIn failed: " + apiException.getStatusCode());
            return false;
        }
    }

    /**
     * Returns Player information as JSON object or null if not signed in
     * @return JSON with player information (name, id, avatar)
     */
    public String get_player()
    {
        try {
            // Returns null before any JSON is built when no player is signed in, so the dispatcher
            // treats the request as unanswered.
            if (m_player == null)
                return null;

            JSONObject json = new JSONObject();
            json.put("id", m_player.getPlayerId());
            json.put("name", m_player.getDisplayName());
            // The "avatar" key appears only when hasIconImage() is true, so callers must allow for it to be
            // missing. Example: {"id":"...","name":"..."}.
            if (m_player.hasIconImage())
                json.put("avatar", m_player.getIconImageUri().toString());
            return json.toString();
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("get_player() failed! "), TAG);
        }
        return null;
    }

    /**
     * Sends Scores
     * @param data scores json (map with string keys and long values)
     */
    public boolean send_scores(String data)
    {
        try {
            // Without a signed-in player, nothing is submitted and the method returns false.
            if (m_player == null)
                return false;

            final LeaderboardsClient clientLeaderboard = PlayGames.getLeaderboardsClient(m_activity);
            JSONObject json = new JSONObject(data);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Each key is used as a leaderboard id and its value read as a long. A non-numeric
                // value throws and returns false, but keys submitted before it stay submitted.
                long score = json.getLong(key);
                Log.i(TAG, "send_scores : " + key + "->" + score);
                clientLeaderboard.submitScore(key, score);
            }
            // True means every submission was issued. submitScore returns nothing, so server-side
            // results are not checked.
            return true;
        }
        catch(Exception e)
        {
            ErrorLogger.logException(e, new StringBuilder("send_scores() failed! "), TAG);
            return false;
        }
    }

    /**
     * Sends Achievements
     * @param data achievements json to send (map with string keys and progress values; 100 or more unlocks)
     */
    public boolean send_achievements(String data)
    {
        try {
            if (m_player != null) {
                final AchievementsClient clientAchievements = PlayGames.getAchievementsClient(m_activity);
                JSONObject json = new JSONObject(data);
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Only values of 100 or more unlock anything, and lower values are skipped
                    // silently. For {"a":100,"b":99}, only "a" is unlocked, and the call still
                    // returns true.
                    if (json.getLong(key) >= 100) {
                        Log.i(TAG, "send_achievements : " + key);
                        clientAchievements.unlock(key);
                    }
                }
                return true;
            }
            // Reached only when no player is signed in.
            return false;
        }
        catch(Exception e)
        {
            ErrorLogger.logException(e, new StringBuilder("send_scores() failed! "), TAG);
            return false;
        }
    }

    /**
     * Unlocks Achievements by id
     * @param data JSON object whose keys are the ids to unlock
     */
    public boolean send_unlock_achievements(String data)
    {
        try {
            if (m_player == null)
                return false;

            final AchievementsClient clientAchievements = PlayGames.getAchievementsClient(m_activity);

            JSONObject json = new JSONObject(data);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                Log.i(TAG, "unlock achievement: " + key);
                // The values in the JSON are ignored; every key is unlocked, whatever it maps to.
                clientAchievements.unlock(key);
            }
            return true;
        }
        catch(Exception e)
        {
            Log.e(TAG, "send_unlock_achievements failed " + e);
            return false;
        }
    }

    /**
     * Sets steps of Incremental Achievements by id
     * @param data JSON object mapping achievement ids to step counts
     */
    public boolean send_step_achievements(String data)
    {
        try {
            if (m_player == null)
                return false;

            final AchievementsClient clientAchievements = PlayGames.getAchievementsClient(m_activity);

            JSONObject json = new JSONObject(data);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                // setSteps sets an absolute step count rather than adding to it. For {"x":5},
                // achievement "x" is set to 5 steps. A value that does not parse as an int stops
                // the loop, and the method returns false after any earlier keys have been sent.
                int steps = json.getInt(key);
                Log.i(TAG, "set steps: " + key + " = " + steps);
                clientAchievements.setSteps(key, steps);
            }
            return true;
        }
        catch(Exception e)
        {
            Log.e(TAG, "send_step_achievements failed " + e);
            return false;
        }
    }

    /**
     * Builds one JSON object keyed by external_achievement_id and always answers
     * GPSGetAchievements. Any failure becomes "{}".
     */
    private void process_load_achievements(Task<AnnotatedData<AchievementBuffer>> task)
    {
        try
        {
            AchievementBuffer achievementBuffer = (AchievementBuffer) task.getResult(ApiException.class).get();
            JSONObject json = new JSONObject();
            int size = achievementBuffer.getCount();
            Log.i(TAG, "process_load_achievements: " + size);
            for (int i = 0; i < size; i++)
            {
                AchievementRef achievementRef = achievementBuffer.get(i);

                JSONObject jsonAchievement = new JSONObject();
                int state = achievementRef.getState();
                // Only 0 and 1 are mapped explicitly; every other state value becomes "hidden".
                // Example: state 0 with type 0 gives {"state":"unlocked","type":"standard"}.
                switch(state){
                    case 0:
                        jsonAchievement.put("state", "unlocked");
                        break;
                    case 1:
                        jsonAchievement.put("state", "revealed");
                        break;
                    default:
                        jsonAchievement.put("state", "hidden");
                }
                int type = achievementRef.getType();
                // Only type 1 gets step counts. For any other type, current_steps and total_steps
                // are left out.
                if (type == 1) {
                    jsonAchievement.put("type", "incremental");
                    jsonAchievement.put("current_steps", achievementRef.getCurrentSteps());
                    jsonAchievement.put("total_steps", achievementRef.getTotalSteps());
                }
                else {
                    jsonAchievement.put("type", "standard");
                }
                json.put(achievementRef.getAchievementId(), jsonAchievement);
            }
            achievementBuffer.release();
            nativeResponse("GPSGetAchievements", json.toString());
        }
        catch (Exception e)
        {
            Log.e(TAG, "process_load_achievements failed: " + e);
            nativeResponse("GPSGetAchievements", "{}");
        }
    }
    /**
     * Loads Achievements
     */
    public void load_achievements()
    {
        try
        {
            // Always answers, even when not signed in, so a caller waiting on "progress" is never
            // left without a reply.
            if (m_player == null) {
                nativeResponse("GPSGetAchievements", "{}");
                return;
            }

            Log.i(TAG, "load_achievements");
            AchievementsClient clientAchievements = PlayGames.getAchievementsClient(m_activity);
            // The false argument means cached data may be used instead of forcing a reload. An
            // already-successful task is handled at once; otherwise a completion listener handles
            // it.
            Task<AnnotatedData<AchievementBuffer>> task = clientAchievements.load(false);
            if (task.isSuccessful()==true) {
                process_load_achievements(task);
            } else {
                task.addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
                    @Override
                    public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task) {
                        process_load_achievements(task);
                    }
                });
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "load_achievements failed: " + e);
            nativeResponse("GPSGetAchievements", "{}");
        }
    }

    /**
     * Shows GPGS UI
     * @param what show what (achievements|leaderboards)
     */
    public void show_ui(String what) {
        try
        {
            if (m_player == null) {
                Log.e(TAG, "show_ui() failed! not connected");
                return;
            }

            // Any other value of what, including a different case such as "Achievements", shows
            // nothing and logs nothing.
            if(what.equals("leaderboards")) {
                LeaderboardsClient client = PlayGames.getLeaderboardsClient(m_activity);
                process_ui(client.getAllLeaderboardsIntent(),  REQUEST_LEADERBOARD);
            } else if (what.equals("achievements")) {
                AchievementsClient clientAchievements = PlayGames.getAchievementsClient(m_activity);
                process_ui(clientAchievements.getAchievementsIntent(), REQUEST_ACHIEVEMENTS);
            }
        }
        catch(Exception e)
        {
            ErrorLogger.logException(e, new StringBuilder("show_ui() failed! "), TAG);
        }
    }

    /**
     * Handles an already-successful task synchronously. Otherwise show_ui(task, code) runs when
     * the task completes, successfully or not.
     */
    public void process_ui(Task<Intent> task, final int code) {
        if (task.isSuccessful()) {
            show_ui(task, code);
        } else {
            task.addOnCompleteListener(new OnCompleteListener<Intent>() {
                @Override
                public void onComplete(@NonNull Task<Intent> task) {
                    show_ui(task, code);
                }
            });
        }
    }

    /**
     * A failed task logs and shows nothing. A successful one launches its intent with the given
     * request code on the stored activity.
     */
    public void show_ui(Task<Intent> task, int code) {
        try {
            Intent intent = task.getResult(ApiException.class);

            if (intent != null) {
                startActivityForResultLogged(m_activity, intent, code);
            }
        } catch (ApiException ex) {
            Log.e(TAG, "failed getResult for show_ui" + ex.toString());
        }
    }

    /**
     * Logs the call for SafeDK, then starts the activity for a result unless the intent is null
     */
    public static void startActivityForResultLogged(ComponentActivity activity, Intent intent, int requestCode) {
        // The log line is written even when the intent is null and nothing is started.
        Log.d(TAG, "SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private void process_load_friends(Task<AnnotatedData<PlayerBuffer>> task) {
        try
        {
            // Produces a JSON array of friend objects with the same keys as get_player, for
            // example [{"name":"...","id":"..."}]. Every outcome answers GPSGetFriends, with "[]"
            // on failure.
            PlayerBuffer playerBuffer = (PlayerBuffer) task.getResult(ApiException.class).get();
            JSONArray array = new JSONArray();
            int size = playerBuffer.getCount();
            Log.i(TAG, "process_load_friends: " + size);
            for (int i = 0; i < size; i++)
            {
                PlayerRef playerRef = playerBuffer.get(i);

                JSONObject jsonPlayer = new JSONObject();
                jsonPlayer.put("name", playerRef.getDisplayName());
                jsonPlayer.put("id", playerRef.getPlayerId());
                if (playerRef.hasIconImage())
                    jsonPlayer.put("avatar", playerRef.getIconImageUri().toString());
                array.put(jsonPlayer);
            }
            playerBuffer.release();
            nativeResponse("GPSGetFriends", array.toString());
        }
        catch(ResolvableApiException e)
        {
            Log.e(TAG, "process_load_friends() failed, resolvable");
            try {
                // The resolution screen is started with REQUEST_RESOLVE_FRIENDS, and an empty list
                // is still reported straight away.
                e.startResolutionForResult(m_activity, REQUEST_RESOLVE_FRIENDS);
            } catch (Exception ee ) {
                Log.e(TAG, ee.toString());
            }
            nativeResponse("GPSGetFriends", "[]");
        }
        catch(Exception e)
        {
            Log.e(TAG, "process_load_friends() failed! " + e.toString());
            nativeResponse("GPSGetFriends", "[]");
        }
    }

    /**
     * Loads friends; the JSON array with friends description (like player) is sent via nativeResponse
     * @return always false
     */
    public boolean get_friends()
    {
        try
        {
            Log.i(TAG, "get_friends");
            final PlayersClient clientPlayers = PlayGames.getPlayersClient(m_activity);
            // At most 100 friends are requested in one page, and no later pages are fetched. No
            // signed-in check happens here.
            Task<AnnotatedData<PlayerBuffer>> task = clientPlayers.loadFriends(100,false);
            if (task.isSuccessful()) {
                process_load_friends(task);
            } else {
                task.addOnCompleteListener(new OnCompleteListener<AnnotatedData<PlayerBuffer>>() {
                    @Override
                    public void onComplete(@NonNull Task<AnnotatedData<PlayerBuffer>> task) {
                        process_load_friends(task);
                    }
                });
            }
        }
        catch(Exception e)
        {
            ErrorLogger.logException(e, new StringBuilder("get_friends() failed! "), TAG);
        }
        return false;
    }


    /**
     * Does nothing except log a warning. m_player is kept, so the player stays signed in as far as
     * this class knows.
     */
    public void logout()
    {
        Log.w(TAG, "logOut not supported!");
    }

}
