/*
 * The engine's host activity. The native engine library is loaded once per process, before the
 * first activity is created or a service needs it. The engine runs on its own game thread, and
 * Java code hands work back to the engine through runOnGameThread.
 */
package com.DRATATIA;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.fragment.app.FragmentActivity;

public class Activity extends FragmentActivity
{
    public static final String LIBRARY_NAME = "DRATATIA";

    private static boolean s_library_loaded = false;
    private static Handler s_game_handler = null;

    /**
     * Loads the engine library the first time it is asked for; later calls do nothing.
     */
    public static synchronized void ensureLoadLibraryForContext(Context context)
    {
        if (s_library_loaded)
            return;
        System.loadLibrary(LIBRARY_NAME);
        s_library_loaded = true;
    }

    public void ensureLoadLibrary()
    {
        ensureLoadLibraryForContext(getApplicationContext());
    }

    /**
     * The game thread is started with the first request and is shared by every activity.
     */
    public static synchronized Handler getGameHandler()
    {
        if (s_game_handler == null) {
            HandlerThread thread = new HandlerThread("GameThread");
            thread.start();
            s_game_handler = new Handler(thread.getLooper());
        }
        return s_game_handler;
    }

    /**
     * Queues the runnable on the game thread, in the order of the calls.
     */
    public void runOnGameThread(Runnable runnable)
    {
        getGameHandler().post(runnable);
    }
}
