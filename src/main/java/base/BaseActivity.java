/*
 * The engine's host activity for the app's own screens: besides the engine host, it answers the
 * engine's request for the URI of an app resource.
 */
package base;

import android.net.Uri;

public abstract class BaseActivity extends com.jalsatix.Activity
{
    public abstract Uri resourceToUri(int r);
}
