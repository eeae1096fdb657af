/*
 * Firebase Cloud Messaging service that manages the push token for the game. The token is cached
 * in the private shared preferences file "_" under the key "PNToken". getToken_2 returns the
 * cached value, or otherwise starts an asynchronous fetch, returns null, and later saves the token
 * and passes it to FirebasePNPlatformExtension.send_token. onNewToken only updates the cache, so a
 * refreshed token is picked up on the next getToken_2 call. isGooglePlayServicesAvailable is a
 * separate availability check.
 */
package com.jalsatix;

import dispatch.FetchTokenTask;

import android.content.Context;

import androidx.annotation.NonNull;

import com.DRATATIA.Log;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import firebase.FirebaseAppHolder;

public class SBFirebaseMessangingService extends FirebaseMessagingService
{
    private static final String TAG = "SBFirebaseMessangingService";

    /**
     * Null means the token is not yet known; a fetch has been queued. The token appears through
     * send_token and the cache, so callers should ask again instead of treating null as a failure.
     */
    public static String getToken_2(Context context)
    {
        String token = context.getSharedPreferences("_", MODE_PRIVATE).getString("PNToken", null);
        if (token != null)
            return token;
        FirebaseMessaging instance;
        // The Firebase instance is taken for the default app supplied by FirebaseAppHolder, with
        // the FirebaseMessaging class locked while it is obtained.
        synchronized (FirebaseMessaging.class) {
            instance = FirebaseAppHolder.getDefaultApp().get(FirebaseMessaging.class);
        }
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        // The fetch runs on the instance's own executor. Its result completes source, and that
        // completion fires the listener below.
        new FetchTokenTask(29, instance, source).run();
        source.getTask().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // On failure, nothing is cached and send_token is not called, so the next
                // getToken_2 call starts a new fetch.
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed: " + task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                // The token is cached before it is forwarded, so a getToken_2 call made during
                // forwarding already returns it.
                context.getSharedPreferences("_", MODE_PRIVATE).edit().putString("PNToken", token).apply();
                Log.d(TAG, "Received token: " + token);
                SBFirebaseMessangingService.onTokenReceived(context, token);
            }
        });
        return null;
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
            // Any result other than ConnectionResult.SUCCESS, for example an update being
            // required, counts as unavailable, as does any exception thrown by the check.
            if (resultCode == ConnectionResult.SUCCESS) {
                return true;
            } else {
                return false;
            }
        }
        catch(Exception e) {
            return false;
        }
    }

    private static void onTokenReceived(Context context,@NonNull String token) {
        FirebasePNPlatformExtension.send_token(token);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        com.DRATATIA.Activity.ensureLoadLibraryForContext(getApplicationContext());
        Log.d(TAG, "Refreshed token: " + token);
        // The token is only cached here. It reaches send_token only through getToken_2's fetch
        // path.
        getSharedPreferences("_", MODE_PRIVATE).edit().putString("PNToken", token).apply();
    }
}
