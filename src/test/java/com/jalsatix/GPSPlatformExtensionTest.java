package com.jalsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayerRef;
import com.google.android.gms.games.achievement.AchievementRef;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GPSPlatformExtensionTest {

    Activity activity;

    @Before
    public void setUp() throws Exception {
        PlayGames.reset();
        PlayGames.achievements.put("a1", new AchievementRef("a1", 0));
        PlayGames.achievements.put("a2", new AchievementRef("a2", 10));
        PlayGames.friends.add(new PlayerRef("f1", "Bob", null));
        activity = Bus.start(new GPSPlatformExtension());
    }

    @Test
    public void signedInPlayerPlaysThroughEveryToken() throws Exception {
        PlayGames.player = new PlayerRef("p1", "Alice", "content://avatars/p1");
        assertEquals("progress", activity.processPlatformExtension("GPSLogin", ""));
        assertEquals(List.of("GPSLogin success"), Bus.responses());
        assertEquals("{\"id\":\"p1\",\"name\":\"Alice\",\"avatar\":\"content:\\/\\/avatars\\/p1\"}",
                activity.processPlatformExtension("GPSGetPlayer", ""));

        assertEquals("success", activity.processPlatformExtension("GPSSendScores", "{\"lb1\":1200}"));
        assertEquals(Long.valueOf(1200), PlayGames.scores.get("lb1"));
        assertEquals("success", activity.processPlatformExtension("GPSSendAchievements", "{\"a1\":99}"));
        assertEquals(1, PlayGames.achievements.get("a1").getState()); // below 100: still revealed
        assertEquals("success", activity.processPlatformExtension("GPSSendAchievementsUnlock", "{\"a1\":0}"));
        assertEquals("success", activity.processPlatformExtension("GPSSendAchievementSteps", "{\"a2\":4}"));
        assertEquals("progress", activity.processPlatformExtension("GPSGetAchievements", ""));
        assertEquals("failed", activity.processPlatformExtension("GPSGetFriends", ""));
        assertEquals(List.of("GPSLogin success",
                "GPSGetAchievements {\"a1\":{\"state\":\"unlocked\",\"type\":\"standard\"},"
                        + "\"a2\":{\"state\":\"revealed\",\"type\":\"incremental\",\"current_steps\":4,\"total_steps\":10}}",
                "GPSGetFriends [{\"name\":\"Bob\",\"id\":\"f1\"}]"), Bus.responses());

        assertEquals("success", activity.processPlatformExtension("GPSShowUI", "achievements"));
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.intent.getAction());
        assertEquals(9003, shown.requestCode);
        assertEquals("success", activity.processPlatformExtension("GPSLogout", ""));
    }

    @Test
    public void signedOutPlayerGetsNothing() throws Exception {
        assertEquals("progress", activity.processPlatformExtension("GPSLogin", ""));
        assertNull(activity.processPlatformExtension("GPSGetPlayer", ""));
        assertEquals("failed", activity.processPlatformExtension("GPSSendScores", "{\"lb1\":1200}"));
        assertEquals("failed", activity.processPlatformExtension("GPSSendAchievementSteps", "{\"a2\":4}"));
        assertEquals("progress", activity.processPlatformExtension("GPSGetAchievements", ""));
        assertEquals("failed", activity.processPlatformExtension("GPSGetFriends", ""));
        assertEquals("success", activity.processPlatformExtension("GPSShowUI", "leaderboards"));
        assertEquals(List.of("GPSGetAchievements {}", "GPSLogin failed", "GPSGetFriends []"), Bus.responses());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(0, PlayGames.scores.size());
    }

    @Test
    public void forcedSignInSignsInOrFailsWhenCancelled() throws Exception {
        assertEquals("progress", activity.processPlatformExtension("GPSLogin", "force_ui"));
        assertEquals(List.of("GPSLogin failed"), Bus.responses());
        PlayGames.signInAs = new PlayerRef("p2", "Carol", null);
        assertEquals("progress", activity.processPlatformExtension("GPSLogin", "force_ui"));
        assertEquals(List.of("GPSLogin failed", "GPSLogin success"), Bus.responses());
        assertEquals("{\"id\":\"p2\",\"name\":\"Carol\"}", activity.processPlatformExtension("GPSGetPlayer", ""));
    }

    @Test
    public void malformedScoresFail() throws Exception {
        PlayGames.player = new PlayerRef("p1", "Alice", null);
        activity.processPlatformExtension("GPSLogin", "");
        Bus.responses();
        assertEquals("failed", activity.processPlatformExtension("GPSSendScores", "{\"lb1\":"));
        assertEquals("failed", activity.processPlatformExtension("GPSSendScores", "{\"lb1\":\"many\"}"));
    }
}
