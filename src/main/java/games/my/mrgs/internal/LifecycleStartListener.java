/*
 * Handles each activity start by tracking the activity in the service's stack. The first counted
 * start also runs app-start work: it resets transfer-manager state and stamps the session start
 * time. It may then generate a new session ID and roll the per-day session key. Finally it
 * requests the device dictionary for an applicationRun report and starts ApplicationSessionTask in
 * the background. The app-start branch runs only while service.unusedCounter is 0, and this
 * listener increments that counter on every start that is not a repeat of the top activity.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.AppInfoProvider;
import games.my.mrgs.internal.integration.IntegrationLocator;
import games.my.mrgs.internal.lifecycle.LifecycleHolder;
import games.my.mrgs.utils.TaskRunner;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public final class LifecycleStartListener implements LifecycleHolder.Listener {

    public final MRGServiceImpl service;

    public LifecycleStartListener(@NonNull MRGServiceImpl service) {
        this.service = service;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Set before the repeat check, so even an ignored repeat start marks onStart as called.
        IntegrationLocator.getInstance().onStartCalled = true;
        MRGSLog.d("MRGService.onStart() called for: " + activity.getClass().getName());
        ActivityStack activityStack = service.activityStack;
        Activity previousActivity;
        // items is used as a List with the most recently started activity at index 0.
        if (((List) activityStack.items).size() == 0) {
            previousActivity = null;
        } else {
            previousActivity = (Activity) ((List) activityStack.items).get(0);
        }
        // A repeat start of the activity already on top is ignored: no stack change, no module
        // calls and no counter change.
        if (previousActivity != null && previousActivity.equals(activity)) {
            MRGSLog.vp("MRGService.onStart() trying to call onStart for previous Activity");
            return;
        }
        long startTime = System.currentTimeMillis();
        // save in objects list and call modules onStart method
        ActivityStack currentStack = service.activityStack;
        // An activity already in the stack but not on top is not moved, yet it still counts as a
        // new start below.
        if (!((List) currentStack.items).contains(activity)) {
            ((List) currentStack.items).add(0, activity);
        }
        // Zero counted starts means the app is coming to the foreground, so the one-time session
        // setup below runs.
        if (service.unusedCounter == 0) {
            MRGSLog.d("App is starting");
            service.appActive = true;
            MRGSTransferManager.strictMode = false;
            MRGSTransferManager.lastSendTime = 0L;
            TransferManager.transferActive = false;
            TransferManager.lastCheckTime = 0L;

            final AppInfo app = (AppInfo) AppInfoProvider.getAppInfo();
            app.sessionStartTime = EncryptionUtils.unixTimestamp();
            // sessionCounter is compared with the new start time in seconds; for example, 10300
            // against 10000 gives 300 and a new session ID, while 10299 keeps the old one.
            final int sessionDiff = app.sessionStartTime - app.sessionCounter;
            if (sessionDiff >= 300) {
                // generate new session id
                Context appContext = MRGService.getAppContext();
                // With no app context the session ID is left unchanged, even when the gap is
                // exceeded.
                if (appContext != null) {
                    String androidId;
                    // Falls back to the System settings table if the Secure lookup throws, and to
                    // an empty string if both throw.
                    try {
                        androidId = Settings.Secure.getString(appContext.getContentResolver(), "android_id");
                    } catch (Exception e) {
                        try {
                            androidId = Settings.System.getString(appContext.getContentResolver(), "android_id");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            androidId = "";
                        }
                    }
                    UUID uuid = UUID.randomUUID();
                    // big-endian bytes of both UUID halves
                    long leastSignificantBits = uuid.getLeastSignificantBits();
                    byte[] leastBytes = new byte[8];
                    int shift = 0;
                    int index = 7;
                    while (shift < 64) {
                        // Each pass writes the next byte from the low end into the array
                        // backwards; shift 0 fills index 7 and shift 56 fills index 0.
                        leastBytes[index] = (byte) (int) (leastSignificantBits >> shift & 0xffL);
                        shift += 8;
                        index--;
                    }
                    long mostSignificantBits = uuid.getMostSignificantBits();
                    byte[] mostBytes = new byte[8];
                    int mostShift = 0;
                    int mostIndex = 7;
                    while (mostShift < 64) {
                        mostBytes[mostIndex] = (byte) (int) (mostSignificantBits >> mostShift & 0xffL);
                        mostShift += 8;
                        mostIndex--;
                    }
                    // The bytes become text only to build the hash input: low half, current
                    // timestamp, high half, then the android ID, joined in that order.
                    String leastPart = new String(leastBytes, Charset.forName("UTF-8"));
                    String mostPart = new String(mostBytes, Charset.forName("UTF-8"));
                    app.sessionId = EncryptionUtils.hash(leastPart + EncryptionUtils.unixTimestamp() + mostPart + androidId);
                    MRGSLog.d("generateNewSessionId: " + app.sessionId);
                }
            }

            // calculate the new "current day"
            int key = EncryptionUtils.getStoredInt("currentDayKey");
            int todayKey = 1;
            try {
                // The stored key is a day of the month; if the calendar lookup throws, the default
                // of 1 is used.
                todayKey = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            } catch (Throwable t) {
                // skip
            }
            // Only the day number is compared; when it differs, the new day is stored and the
            // today session count resets to 0.
            if (key != todayKey) {
                int vk = 1;
                try {
                    vk = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                } catch (Throwable t) {
                    // skip
                }
                EncryptionUtils.storeInt(vk, "currentDayKey");
                EncryptionUtils.storeInt(0, "todaySessionKey");
            }

            String storedAppInfo = EncryptionUtils.getStoredString("MRGServiceApplication", null);
            long appRegTime = -1L;
            try {
                // The stored register time, in seconds, is converted to milliseconds; a null
                // decode result or an absent key throws NullPointerException and leaves -1.
                appRegTime = ((Integer) AppInfo.decodeMap(storedAppInfo).get("applicationRegisterTime")).intValue() * 1000L;
            } catch (NullPointerException e) {
                // no stored registration time
            }
            // Storage is read before ApplicationSessionTask runs, and that task is what writes the
            // register time for a new install, so a fresh install reads -1 here.
            final boolean firstLaunch = appRegTime <= 0L;
            final DeviceSendCallback dictionary =
                new DeviceSendCallback(app, firstLaunch);
            // The dictionary arrives through DeviceSendCallback, which builds and enqueues the
            // applicationRun request.
            MRGSDevice.getInstance().getSendDictionary(dictionary);

            for (IntegrationModule module : (ArrayList<IntegrationModule>) service.moduleRegistry.modules) {
                if (module instanceof ActivityLifecycleListener) {
                    ((ActivityLifecycleListener) module).onAppStart(activity);
                }
            }

            // Starts in the background through TaskRunner, after the modules have been told about
            // app start.
            TaskRunner.execute(new ApplicationSessionTask(service, app));
        }
        // Modules get onStart on every counted start, including the one that triggered app start.
        for (IntegrationModule module : (ArrayList<IntegrationModule>) service.moduleRegistry.modules) {
            if (module instanceof ActivityLifecycleListener) {
                ((ActivityLifecycleListener) module).onStart();
            }
        }

        // Incremented only after setup and module calls, so the next started activity skips the
        // app-start branch.
        service.unusedCounter++;
        MRGSLog.d("MRGService.onStart() activitiesCount: " + service.unusedCounter);
        MRGSLog.d("[TIMING] MRGS.onStart() took " + (System.currentTimeMillis() - startTime) + " ms");
    }
}
