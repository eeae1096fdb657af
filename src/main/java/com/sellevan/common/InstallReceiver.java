/*
 * Records the extras of a broadcast as a JSON string in the default shared preferences, where
 * getData reads it and clearData removes it. The work leaves the main thread: onReceive calls
 * goAsync, copies the extras and hands them to a single-thread executor, and the pending result is
 * finished once storing ends. processReceive is the entry point the task uses, and it also accepts
 * a null pending result.
 */
package com.sellevan.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReceiver extends BroadcastReceiver
{
    /**
     * Preferences key holding the latest stored extras; each broadcast that carries extras
     * overwrites it.
     */
    public static final String STORAGE_KEY = "InstallReceiver-data";

    private static final String TAG = "InstallReceiver";

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void processReceive(Bundle extras, Context context, BroadcastReceiver.PendingResult pendingResult) {
        handleReceive(extras, context, pendingResult);
    }

    public static void clearData(Context context)
    {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().remove(STORAGE_KEY).apply();
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.toString());
        }
    }

    /**
     * Returns the stored JSON, or an empty string if nothing is stored or reading fails.
     */
    public static String getData(Context context)
    {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getString(STORAGE_KEY, "");
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.toString());
        }
        return "";
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // goAsync keeps the broadcast pending after onReceive returns, until finish is called in
        // handleReceive.
        final BroadcastReceiver.PendingResult pendingResult = goAsync();
        final Context finalContext = context.getApplicationContext();
        // The extras are copied before queuing, so the task works on its own snapshot.
        final Bundle finalExtras = intent.getExtras() != null ? new Bundle(intent.getExtras()) : null;

        EXECUTOR.execute(new ReceiveTask(finalExtras, finalContext, pendingResult));
    }

    private static void handleReceive(Bundle extras, Context context, BroadcastReceiver.PendingResult pendingResult) {
        Log.i(TAG, "onReceive");
        try {
            if (extras != null)
            {
                Log.i(TAG, "Extras:");
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    Log.e(TAG, key + " -> " + value);
                }

                // Only values that getCharSequence returns are stored; values of other types come
                // back as null and are skipped. For example, extras referrer="abc" and count=5 are
                // stored as {"referrer":"abc"}.
                JSONObject res = new JSONObject();
                for (String key : extras.keySet()) {
                    try {
                        Object value = extras.getCharSequence(key);
                        if (value != null)
                            res.put(key, value);
                    } catch (JSONException e) {
                        // skip this key
                    }
                }

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Replaces any earlier data. When extras are null nothing is written, and the
                // earlier data stays.
                prefs.edit().putString(STORAGE_KEY, res.toString()).apply();
            }  else {
                Log.e(TAG, "Extras are null");
            }
        } catch (Exception e){
            Log.e(TAG, "Exception: " + e.toString());
        }finally {
            // null when MRGSBroadcastReceiver forwards the broadcast by calling onReceive itself
            if (pendingResult != null)
                pendingResult.finish();
        }
    }

    private static class ReceiveTask implements Runnable
    {
        private final Bundle m_extras;
        private final BroadcastReceiver.PendingResult m_pending_result;
        private final Context m_context;

        ReceiveTask(Bundle extras, Context context, BroadcastReceiver.PendingResult pending_result)
        {
            m_extras = extras;
            m_pending_result = pending_result;
            m_context = context;
        }
        @Override
        public void run()
        {
            processReceive(m_extras, m_context, m_pending_result);
        }
    }
}
