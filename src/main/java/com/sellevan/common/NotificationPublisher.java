/*
 * Turns a broadcast intent's extras into a system notification. onReceive reads the title, text
 * lines, type and three flags, joins the lines and calls showNotification, which builds the
 * notification in getNotification and posts it. With the update-last flag, a fixed id and request
 * code replace the previous notification; otherwise a shared counter supplies fresh numbers, so
 * notifications accumulate. A tap opens the app's launch activity beneath its declared parents,
 * with the type passed as an extra.
 */
package com.sellevan.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NavUtils;
import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationPublisher extends BroadcastReceiver {

    public static final int ID = 1;
    public static final int MAX_LINES = 3;
    public static final String TAG = "[notification]";
    /**
     * These hold resource names, not channel ids: getNotification looks up string resources with
     * these names and uses their values as the channel.
     */
    public static final String REGULAR_NOTIFICATION_CHANNEL_ID = "default_notification_channel_id";
    public static final String NIGHT_NOTIFICATION_CHANNEL_ID = "night_notification_channel_id";
    /**
     * Extra keys read by onReceive; the type is passed back to the launch intent under
     * NOTIFICATION_EXTRA_TYPE.
     */
    public static final String NOTIFICATION_SILENT = "notification-silent";
    public static final String NOTIFICATION_TITLE = "notification-title";
    public static final String NOTIFICATION_FULL_TEXT = "notification-full";
    public static final String NOTIFICATION_CUSTOM_BG = "notification-custom-bg";
    public static final String NOTIFICATION_UPDATE_LAST = "notification-update-last";
    public static final String NOTIFICATION_EXTRA_TYPE = "notificationType";
    public static final String NOTIFICATION_LAST_TYPE = "notification-type";
    private static final int NOTIFICATION_TAG = 1000;

    /**
     * Joins lines with newlines, so {"a","b"} gives "a\nb". A null or empty array throws;
     * onReceive catches and logs it, and nothing is shown.
     */
    private String getMergedContent(String[] parts) {
        StringBuilder builder = new StringBuilder();
        builder.append(parts[0]);
        for (int i = 1; i < parts.length; ++i) {
            builder.append('\n');
            builder.append(parts[i]);
        }
        return builder.toString();
    }

    /**
     * Starts at ID+1 = 2 and increments before returning, so the first genID gives 3 and later ids
     * count up from there, past the fixed ID 1.
     */
    private static final AtomicInteger id_gen_cntr = new AtomicInteger(ID+1);
    public static int genID() {
        return id_gen_cntr.incrementAndGet();
    }

    private static Bitmap getBitmapFromDrawable(Drawable drawable) {
        // A drawable with no intrinsic size reports -1, which createBitmap rejects; the caller
        // catches that and leaves the large icon unset.
        Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    private static Notification getNotification(Context context, String title, String text, String type, boolean isSilent, boolean isCustom, boolean needUpdateLast) {
        Resources r = context.getResources();
        String pckg = context.getPackageName();
        // Resources are found by name in the app's package, and a missing name yields id 0.
        int app_name = r.getIdentifier("app_name", "string", pckg);
        int icon_status_id = r.getIdentifier("icon_status_bar", "drawable", context.getPackageName());
        int icon_app_id = r.getIdentifier("ic_launcher", "mipmap", pckg);
        String noti_channel = isSilent ? ResourcesHelper.getString(context,NIGHT_NOTIFICATION_CHANNEL_ID) :  ResourcesHelper.getString(context,REGULAR_NOTIFICATION_CHANNEL_ID);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, noti_channel);

        // A null or empty title falls back to the app_name string.
        String content_title = "";
        if(title != null && !title.isEmpty()) content_title = title;
        else content_title = context.getResources().getString(app_name);

        RemoteViews ContentView = null;
        // One custom layout serves both the collapsed and the expanded view, filled with the
        // title, the text, the notif_background drawable and the launcher icon.
        if(isCustom) {
            int layoutId = context.getResources().getIdentifier("custom_notification", "layout", pckg);
            ContentView = new RemoteViews(context.getPackageName(), layoutId);
            int bgResId = context.getResources().getIdentifier("notif_background", "drawable", pckg);
            int ImageId = context.getResources().getIdentifier("notification_layout_image_id", "id", pckg);
            int TitleId = context.getResources().getIdentifier("notification_layout_title_id", "id", pckg);
            int TextId = context.getResources().getIdentifier("notification_layout_text_id", "id", pckg);
            int BackgroundId = context.getResources().getIdentifier("notification_layout_background_image_id", "id", pckg);
            ContentView.setTextViewText(TitleId, content_title);
            ContentView.setTextViewText(TextId, text);
            ContentView.setImageViewResource(BackgroundId, bgResId);
            ContentView.setImageViewResource(ImageId, icon_app_id);
            builder.setCustomContentView(ContentView);
            builder.setCustomBigContentView(ContentView);
        }

        else {
            builder.setContentTitle(content_title);
            builder.setContentText(text);

            NotificationCompat.BigTextStyle bsBuilder = new NotificationCompat.BigTextStyle();
            bsBuilder.bigText(text);
            builder.setStyle(bsBuilder);

            // On Android 8 and later the installed app icon drawable is rendered into a bitmap;
            // earlier versions decode the mipmap resource directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Drawable smallIcon = context.getPackageManager().getApplicationIcon(pckg);
                    builder.setLargeIcon(getBitmapFromDrawable(smallIcon));
                } catch (Exception e) {
                    Log.e(TAG, "failed set icon: " + e.toString());
                }
            } else {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon_app_id));
            }
        }

        builder.setSmallIcon(icon_status_id);
        builder.setAutoCancel(true);
        // Silent notifications keep only the default lights and the others use all defaults; on
        // Android 8 and later the channel's own settings govern this.
        int importance = isSilent ? Notification.DEFAULT_LIGHTS : Notification.DEFAULT_ALL;
        builder.setDefaults(importance);

        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // The package needs a launch activity; without one resultIntent is null and putExtra
        // throws.
        Intent resultIntent = context.getPackageManager().getLaunchIntentForPackage(pckg);
            resultIntent.putExtra(NOTIFICATION_EXTRA_TYPE, type);
        // Build the parent activity stack for the launch intent
            int flags = PendingIntent.FLAG_IMMUTABLE;
             // FLAG_UPDATE_CURRENT makes the shared request code's PendingIntent take the new
             // extras, so the replacing notification opens with the latest type.
             if(needUpdateLast)
                 flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            ArrayList<Intent> intents = new ArrayList();
            ComponentName target = resultIntent.getComponent();
            // size is read while the list is still empty, so each parent is inserted at index 0
            // and the root comes first. For target C with parent B, whose parent is A, the list
            // grows [B], then [A, B], and after resultIntent is appended it is [A, B, C].
            int size = intents.size();
            try {
                for(Intent parent = NavUtils.getParentActivityIntent(context, target); parent != null; parent = NavUtils.getParentActivityIntent(context, parent.getComponent())) {
                    intents.add(size, parent);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
                throw new IllegalArgumentException(e);
            }
            intents.add(resultIntent);
                if (intents.isEmpty()) {
                    throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
                } else {
                    Intent[] intentArray = (Intent[])intents.toArray(new Intent[intents.size()]);
                    // The first intent starts a new task above the home screen and clears any
                    // existing one, so Back walks the rebuilt parent chain.
                    intentArray[0] = new Intent(intentArray[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    // Replace-last notifications share one fixed request code and update its
                    // extras; the others each get their own PendingIntent slot.
                    int requestCode = needUpdateLast ? NOTIFICATION_TAG : genID();
                    builder.setContentIntent(PendingIntent.getActivities(context, requestCode, intentArray, flags, null));
                };

        return builder.build();
    }

    public static void showNotification(Context context, String title, String text, String type, boolean isSilent, boolean isCustom, boolean needUpdateLast) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        Notification notification = getNotification(context, title, text, type, isSilent, isCustom, needUpdateLast);
        Log.i(TAG, "show");
        // The fixed ID replaces the last such notification, while a generated id adds a new one.
        notificationManager.notify(needUpdateLast ? ID : genID(), notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String type = intent.getStringExtra(NOTIFICATION_LAST_TYPE);
            String title = intent.getStringExtra(NOTIFICATION_TITLE);
            String[] content = intent.getStringArrayExtra(NOTIFICATION_FULL_TEXT);
            boolean isSilent = intent.getBooleanExtra(NOTIFICATION_SILENT, false);
            // Missing extras default to the custom layout and to replacing the last notification.
            // Any failure while building or posting is logged, and the broadcast is dropped.
            boolean isCustom = intent.getBooleanExtra(NOTIFICATION_CUSTOM_BG, true);
            boolean needUpdateLast = intent.getBooleanExtra(NOTIFICATION_UPDATE_LAST, true);
            String text = getMergedContent(content);
            Log.i(TAG, "onReceive: " + text + (isSilent ? " silent" : " with sound") + " intent: " + intent.toString());
            NotificationPublisher.showNotification(context, title, text, type, isSilent, isCustom, needUpdateLast);
        } catch (Exception e) {
            Log.e(TAG, "onReceive failed: " + e);
        }
    }
}
