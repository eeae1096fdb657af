/*
 * Runs as a content provider to get the app context during process start. It hands the context to
 * MRGServiceImpl and, when that context is the Application, registers an ActivityTracker that
 * feeds one shared ActivityEventDispatcher. The data methods are stubs that return null or 0.
 */
package games.my.mrgs.internal;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import games.my.mrgs.internal.lifecycle.ActivityEventDispatcher;
import games.my.mrgs.internal.lifecycle.ActivityTracker;
import games.my.mrgs.internal.lifecycle.LifecycleHolder;

public class MRGSInitProvider extends ContentProvider {
    public boolean onCreate() {
        Context appContext = getContext();
        MRGServiceImpl.setAppContext(appContext);

        // The instanceof test also fails for a null context, and the else branch logs that case.
        if (appContext instanceof Application) {
            Log.v("MRGSInitProvider", "Starting lifecycle watcher");
            // lazily create the shared dispatcher
            if (LifecycleHolder.instance == null) {
                synchronized (LifecycleHolder.class) {
                    if (LifecycleHolder.instance == null) {
                        LifecycleHolder.instance = new ActivityEventDispatcher();
                    }
                }
            }
            ActivityEventDispatcher dispatcher = LifecycleHolder.instance;
            Application application = (Application) appContext;
            application.registerActivityLifecycleCallbacks(new ActivityTracker(dispatcher));
        } else {
            Log.v("MRGSInitProvider", "Starting lifecycle watcher was failed, cause applicationContest is null");
        }
        return false;
    }

    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
