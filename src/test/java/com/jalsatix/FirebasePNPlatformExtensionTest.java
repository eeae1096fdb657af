package com.jalsatix;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.DRATATIA.engine.Engine;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FirebasePNPlatformExtensionTest.ShadowPlayServices.class)
public class FirebasePNPlatformExtensionTest {

    /** The device's Play services: present, or missing as the test sets. */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServices {
        static int result;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return result;
        }
    }

    Activity activity;

    @Before
    public void setUp() throws Exception {
        ShadowPlayServices.result = 0;
        activity = Bus.start(new FirebasePNPlatformExtension());
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void pnGetTokenAnswersPendingThenTheTokenThenTheCachedOne() throws Exception {
        // the registration FCM made earlier, as its store keeps it (so nothing goes to the network); the
        // store is kept in a static of FirebaseMessaging, which a test before this one may have filled
        java.lang.reflect.Field store = FirebaseMessaging.class.getDeclaredField("store");
        store.setAccessible(true);
        store.set(null, null);
        new java.io.File(activity.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").createNewFile();
        activity.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|1234|*", "{\"token\":\"fcm-token-1\",\"appVersion\":\"1\",\"timestamp\":"
                        + System.currentTimeMillis() + "}").commit();
        FirebaseApp.initializeApp(activity.getApplicationContext(), new FirebaseOptions.Builder()
                .setApplicationId("1:1234:android:abcd").setApiKey("AIzaSy-steamcity-test-key-0000000000000")
                .setProjectId("steamcity").setGcmSenderId("1234").build());

        assertEquals("{\"status\":\"pending\"}", activity.processPlatformExtension("PNGetToken", ""));
        for (int i = 0; i < 500 && Engine.calls("nativeResponse").isEmpty(); ++i) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("nativeResponse(PNGetToken, {\"status\":\"success\",\"token\":\"fcm-token-1\"})",
                Engine.calls("nativeResponse").get(0).toString());
        assertEquals("{\"status\":\"success\",\"token\":\"fcm-token-1\"}", activity.processPlatformExtension("PNGetToken", ""));
    }

    @Test
    public void newTokenIsStoredAndAnsweredNext() throws Exception {
        SBFirebaseMessangingService service = Robolectric.setupService(SBFirebaseMessangingService.class);
        service.onNewToken("fcm-token-2");
        assertEquals("{\"status\":\"success\",\"token\":\"fcm-token-2\"}", activity.processPlatformExtension("PNGetToken", ""));
        assertEquals(0, Engine.calls("nativeResponse").size());
    }

    @Test
    public void withoutPlayServicesTheTokenFails() throws Exception {
        ShadowPlayServices.result = 1;
        assertEquals("{\"status\":\"failed\"}", activity.processPlatformExtension("PNGetToken", ""));
    }
}
