/*
 * Copies an image file into the shared MediaStore gallery and falls back to sharing it when the
 * copy fails. If the write permission is missing, saveImage records the path in imageToSave and
 * asks for WRITE_EXTERNAL_STORAGE, either through a rationale dialog or directly, depending on
 * shouldShowRequestPermissionRationale. The answer arrives in onRequestPermissionsResult, which retries saveImage when the
 * permission is granted or opens a share sheet when it is denied. Files are exposed to other apps
 * as content URIs from the app's FileProvider. The class also builds android.resource URIs for
 * resource ids.
 */
package com.sellevan.steamcity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.DRATATIA.Log;

import base.BaseActivity;
import base.PermissionRationaleListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

public class Activity extends BaseActivity {
    /**
     * Request code that routes the permission answer back to the storage branch of
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Path waiting for a retry after a failed save; null when nothing is pending.
     */
    private String imageToSave;

    private Uri getFileUri(File file) {
        String packageName = getApplicationContext().getPackageName();
        // The authority must match a FileProvider declared under packageName + ".fileprovider", or
        // getUriForFile throws.
        return FileProvider.getUriForFile(getApplicationContext(), packageName + ".fileprovider", file);
    }

    private String getMimeType(ContentResolver contentResolver, Uri uri) {
        String mimeType;
        // FileProvider URIs use the content scheme, so they ask the resolver; other URIs fall back
        // to a lookup by file extension.
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            mimeType = contentResolver.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    private void shareFile(Uri uri) {
        Context context = getApplicationContext();
        ContentResolver contentResolver = context.getContentResolver();
        String mimeType = getMimeType(contentResolver, uri);
        Intent shareIntent = new Intent();
        // The read grant lets whichever app the user picks open the content URI.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType(mimeType);
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that it completes before the base class's creation steps.
        super.ensureLoadLibrary();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_WRITE_STORAGE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array, as when the request is interrupted, leaves the pending path
        // untouched and does nothing.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(
                        this,
                        "The app was allowed to save files to to storage. Trying to save file again...",
                        Toast.LENGTH_LONG).show();
                if (imageToSave != null) {
                    saveImage(imageToSave);
                }
            } else {
                Toast.makeText(this,
                        "The app was not allowed to write to storage. Hence, it cannot function properly. Please consider granting it this permission",
                        Toast.LENGTH_LONG).show();
                if (imageToSave != null) {
                    Uri uri = getFileUri(new File(imageToSave));
                    shareFile(uri);
                }
            }
        }
    }

    @Override
    public Uri resourceToUri(int r) {
        Resources resources = this.getResources();
        Uri uri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(resources.getResourcePackageName(r))
                .appendPath(resources.getResourceTypeName(r))
                .appendPath(resources.getResourceEntryName(r))
                .build();
        Log.d("Activity", "resourceToUri: " + uri.toString());
        return uri;
    }

    /**
     * Returns "success" after a copy into the gallery and "" when the copy failed and a share or
     * permission request took over. It returns "error" when an early step throws, such as opening
     * the source file.
     */
    public String saveImage(String imagePath) {
        try {
            Context context = getApplicationContext();
            ContentResolver contentResolver = context.getContentResolver();
            File imageFile = new File(imagePath);
            // Marks the file readable by all users, not only its owner.
            imageFile.setReadable(true, false);
            Uri uri = getFileUri(imageFile);
            String mimeType = getMimeType(contentResolver, uri);

            FileInputStream fileInputStream = new FileInputStream(imageFile);
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, imageFile.getName());
                values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
                values.put(MediaStore.Images.Media.DESCRIPTION, "");
                values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

                Uri resultUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // Grants the media provider read and write access to the new gallery entry before
                // the copy.
                grantUriPermission("com.android.providers.media.MediaProvider", resultUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                grantUriPermission("com.android.providers.media.MediaProvider", resultUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                OutputStream fileOutputStream = contentResolver.openOutputStream(resultUri);
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read returns -1 at end of file.
                while ((len = fileInputStream.read(buf)) > 0) {
                    fileOutputStream.write(buf, 0, len);
                }

                fileInputStream.close();
                fileOutputStream.close();

                // The success toast shows only when a path was pending from an earlier failed
                // attempt, so a first-try save stays silent.
                if (imageToSave != null) {
                    Toast.makeText(
                            this,
                            "Screenshot was successfully saved!",
                            Toast.LENGTH_LONG).show();
                }
                imageToSave = null;
                return "success";
            } catch (Exception e) {
                try {
                    fileInputStream.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
                e.printStackTrace();
                Log.w("activity", "Couldn't move from " + imageFile.getAbsolutePath() + " to gallery");
                // If the permission is already granted, the copy failed for another reason, so
                // sharing is the only fallback left.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    shareFile(uri);
                } else {
                    // Stored before asking, so the permission callback can retry or share this
                    // same file.
                    imageToSave = imagePath;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                        alertBuilder.setMessage("Permission to access the external storage is required for this app to save screenshot.")
                                .setTitle("Permission required");

                        // PermissionRationaleListener handles the OK press of the rationale
                        // dialog.
                        alertBuilder.setPositiveButton("OK", new PermissionRationaleListener(this));
                        AlertDialog alert = alertBuilder.create();
                        alert.show();
                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_WRITE_STORAGE);
                    }
                }
                return "";
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return "error";
    }
}
