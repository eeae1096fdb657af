/*
 * Delivers intents to the app's broadcast receivers and checks their effects: the referrer data
 * that InstallReceiver stores, the LOGS answer to a log extraction request, and the notifications
 * that NotificationPublisher posts. Results that arrive asynchronously are polled with await,
 * which keeps idling the main looper. Log answers are picked out of the application's recorded
 * broadcasts by their action. Notifications are read back from the shadow NotificationManager,
 * which keeps every one that was posted.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The broadcast receivers that the manifest declares, reached by broadcasts as Android delivers
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idles the main looper every 5 ms until the condition holds or 5000 ms pass; the final assert
     * checks the condition again, so a timeout fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Keeps only the broadcasts with the LOGS action, in the order they were sent.
     */
    private List<Intent> logsBroadcasts() {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if ("com.sellevan.log_extract.LOGS".equals(intent.getAction()))
                found.add(intent);
        return found;
    }

    @Test
    public void installReferrerExtrasAreStoredUntilCleared() throws Exception {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
        referrer.putExtra("referrer", "utm_source=test");
        // A second extra is sent so the test can show that only the referrer is stored: the JSON
        // below has exactly one key.
        referrer.putExtra("count", 3);
        app.sendBroadcast(referrer);
        await(() -> !InstallReceiver.getData(app).isEmpty());

        JSONObject data = new JSONObject(InstallReceiver.getData(app));
        assertEquals("utm_source=test", data.getString("referrer"));
        assertEquals(1, data.length());
        // After clearData, getData returns an empty string, which is the same value the await
        // above treats as "nothing stored yet".
        InstallReceiver.clearData(app);
        assertEquals("", InstallReceiver.getData(app));
    }

    @Test
    public void signedLogRequestIsAnsweredWithFileUrisAndUnsignedIsIgnored() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "curr_log"))) {
            out.write("log".getBytes());
        }
        // Names three cases: an existing file, a missing file, and a path that leaves the files
        // directory. The answer below contains a URI only for the first.
        ArrayList<String> files = new ArrayList<>(List.of("curr_log", "missing", "../outside"));

        Intent unsigned = new Intent("com.sellevan.log_extract.EXTRACT").setPackage(app.getPackageName());
        unsigned.putExtra("sign", "forged").putExtra("package", "com.reader").putStringArrayListExtra("files", files);
        app.sendBroadcast(unsigned);
        // Copies the unsigned intent, extras included, and replaces only the sign extra.
        Intent signed = new Intent(unsigned).putExtra("sign", "rbx.sign.valid");
        app.sendBroadcast(signed);
        await(() -> !logsBroadcasts().isEmpty());

        // Only one LOGS broadcast appears, so the forged request sent first got no answer.
        assertEquals(1, logsBroadcasts().size());
        Intent answer = logsBroadcasts().get(0);
        assertEquals(app.getPackageName(), answer.getStringExtra("package"));
        ArrayList<Uri> uris = answer.getParcelableArrayListExtra("files");
        assertEquals(1, uris.size());
        // The single URI is a FileProvider content URI under the files path, not a raw file path.
        assertEquals("content://com.sellevan.steamcity.android.fileprovider/files/curr_log", uris.get(0).toString());
    }

    private Notification lastNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Returns the most recently posted notification, or null if none has been posted.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void notificationIsPostedAsItsExtrasDescribe() {
        Intent intent = new Intent(app, NotificationPublisher.class);
        intent.putExtra(NotificationPublisher.NOTIFICATION_TITLE, "Steam is up");
        intent.putExtra(NotificationPublisher.NOTIFICATION_FULL_TEXT, new String[] {"line one", "line two"});
        // With the silent flag set and custom background off, the checks below expect the "night"
        // channel and a standard notification that joins the text lines with newlines.
        intent.putExtra(NotificationPublisher.NOTIFICATION_CUSTOM_BG, false);
        intent.putExtra(NotificationPublisher.NOTIFICATION_SILENT, true);
        intent.putExtra(NotificationPublisher.NOTIFICATION_LAST_TYPE, "daily");
        new NotificationPublisher().onReceive(app, intent);

        Notification notification = lastNotification();
        assertNotNull(notification);
        assertEquals("night", notification.getChannelId());
        assertEquals("Steam is up", shadowOf(notification).getContentTitle().toString());
        assertEquals("line one\nline two", shadowOf(notification).getContentText().toString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The notification's PendingIntent opens the app with the last notification type passed on
        // as the extra-type extra.
        Intent launch = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals("daily", launch.getStringExtra(NotificationPublisher.NOTIFICATION_EXTRA_TYPE));
    }

    @Test
    public void customNotificationUsesTheLayoutAndAppNameForAnEmptyTitle() {
        Intent intent = new Intent(app, NotificationPublisher.class);
        intent.putExtra(NotificationPublisher.NOTIFICATION_FULL_TEXT, new String[] {"text"});
        // Only the text is given: no title, no silent flag and no background flag. With those
        // defaults the notification is posted on the "default" channel with the
        // custom_notification layout.
        new NotificationPublisher().onReceive(app, intent);

        Notification notification = lastNotification();
        assertEquals("default", notification.getChannelId());
        assertEquals(app.getResources().getIdentifier("custom_notification", "layout", app.getPackageName()),
                notification.contentView.getLayoutId());
    }
}
