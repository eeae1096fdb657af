/*
 * The OK button of the storage-permission rationale: asks for WRITE_EXTERNAL_STORAGE with the
 * request code that the activity's onRequestPermissionsResult handles.
 */
package base;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

public class PermissionRationaleListener implements DialogInterface.OnClickListener
{
    private static final int REQUEST_WRITE_STORAGE = 112;

    private final Activity m_activity;

    public PermissionRationaleListener(Activity activity)
    {
        m_activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        ActivityCompat.requestPermissions(m_activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
    }
}
