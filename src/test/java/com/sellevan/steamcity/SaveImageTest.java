/*
 * Writes a 4-byte file into the activity's files directory and passes its path to saveImage. The
 * gallery copy is caught by registering an output stream for the image collection URI with id 1. A
 * failing stream sends saveImage down its other path: it asks for the storage permission and, once
 * that is denied, shares the file through a chooser. The return value tells the cases apart:
 * "success" after a copy, "" while the permission is asked, "error" for an empty path.
 */
package com.sellevan.steamcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine's saveImage: a screenshot copied into the gallery, or, when the copy fails, the
 * storage permission asked for and the file shared.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveImageTest {

    /**
     * Built anew for each test, as JUnit creates a test instance per method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** FileProvider keeps its roots for the process; each test has its own data directory. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reads FileProvider's private static sCache by reflection; clearing it makes the provider
        // build its roots again against this test's files directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private File screenshot() throws Exception {
        File file = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        return file;
    }

    @Test
    public void screenshotIsCopiedIntoTheGallery() throws Exception {
        File file = screenshot();
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Whatever saveImage writes to that URI lands in gallery, so a size of 4 means the whole
        // file was copied.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                android.net.Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        assertEquals("success", activity.saveImage(file.getAbsolutePath()));
        assertEquals(4, gallery.size());
    }

    @Test
    public void failedCopyAsksForThePermissionAndSharesWhenDenied() throws Exception {
        File file = screenshot();
        shadowOf(activity.getContentResolver()).registerOutputStream(
                android.net.Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        throw new IOException("gallery is full");
                    }
                });
        // "" here means the copy failed and the permission request was made instead.
        assertEquals("", activity.saveImage(file.getAbsolutePath()));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The test answers with request code 112, the one saveImage's request is expected to use;
        // a denial still ends in sharing the file.
        activity.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose stream extra must point at shot.png.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("shot.png"));
    }

    @Test
    public void emptyPathAnswersError() {
        assertEquals("error", activity.saveImage(""));
    }
}
