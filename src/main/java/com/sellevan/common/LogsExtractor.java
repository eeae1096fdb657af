/*
 * Answers a broadcast that names files in the app's files directory and a target package. Each
 * existing file inside that directory is exposed through a FileProvider content Uri, read
 * permission on it is granted to the target package, and the Uris are sent out in a new broadcast.
 * onReceive calls goAsync and runs the work on a single-thread executor. handleReceive checks the
 * sign extra first, sets the result data to a success, rejection or exception text, and finishes
 * the pending result in every case.
 */
package com.sellevan.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogsExtractor extends BroadcastReceiver
{
    private static final String TAG = "LogExtract";

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private static final String FILES_LIST_KEY = "files";
    private static final String PACKAGE_KEY = "package";
    private static final String SIGN_KEY = "sign";

    public static void processReceive(LogsExtractor le, Bundle extras, Context context, BroadcastReceiver.PendingResult pendingResult) {
        le.handleReceive(extras, context, pendingResult);
    }

    /**
     * Names that extract_file rejects are skipped, so the outgoing list can be shorter than the
     * request. A null files list throws here and ends up as exception text in handleReceive.
     */
    private void extract_data(Context context, String target_package, ArrayList<String> files)
    {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // Replaces the ACTION_SEND_MULTIPLE action given to the constructor, so receivers have to
        // match this custom action.
        intent.setAction("com.sellevan.log_extract.LOGS");
        ArrayList<Uri> data = new ArrayList<>(files.size());
        for (String name : files) {
            Log.i(TAG, "extract file " + name);
            Uri uri = extract_file(context, name);
            if (uri != null) {
                data.add(uri);
                context.grantUriPermission(target_package, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(PACKAGE_KEY, context.getApplicationContext().getPackageName());
        intent.putParcelableArrayListExtra(FILES_LIST_KEY, data);
        context.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and requires the base path
     * plus a separator as a prefix. For example, with base /d/files the name ../x gives /d/x and
     * is rejected, and /d/files2/a is rejected because it does not start with /d/files/; the base
     * directory itself is rejected too. An IOException counts as outside.
     */
    private static boolean is_inside(File base, File file) {
        try {
            String base_path = base.getCanonicalPath();
            String file_path = file.getCanonicalPath();
            return file_path.startsWith(base_path.endsWith(File.separator) ? base_path : base_path + File.separator);
        } catch (IOException e) {
            Log.e(TAG, "Exception: " + e.toString());
            return false;
        }
    }

    /**
     * Returns null for names outside the files directory and for missing files. Otherwise the file
     * is made readable by all users and mapped to a Uri under the authority formed from the
     * package name plus ".fileprovider"; getUriForFile throws if no provider is configured for
     * that authority, and handleReceive reports that exception.
     */
    private Uri extract_file(Context context, String name) {
        File base = context.getApplicationContext().getFilesDir();
        File file = new File(base, name);
        if (!is_inside(base, file)) {
            Log.e(TAG, "file outside files dir " + name);
            return null;
        }
        if (file.exists()) {
            String package_name = context.getApplicationContext().getPackageName();
            file.setReadable(true, false);
            return FileProvider.getUriForFile(context.getApplicationContext(), package_name + ".fileprovider", file);
        } else {
            Log.e(TAG, "file not exists " + name);
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final BroadcastReceiver.PendingResult pendingResult = goAsync();
        final Context finalContext = context.getApplicationContext();
        // Unlike InstallReceiver, the extras are passed on without being copied.
        final Bundle finalExtras = intent.getExtras();

        EXECUTOR.execute(new Runnable() {
            @Override
            public void run()
            {
                processReceive(LogsExtractor.this, finalExtras, finalContext, pendingResult);
            }
        });
    }

    private void handleReceive(Bundle extras, Context context, BroadcastReceiver.PendingResult pendingResult) {
        Log.i(TAG, "onReceive");
        try {
            if (extras != null) {
                // A missing sign defaults to "invalid", so the request proceeds only on an exact
                // match with the expected string.
                CharSequence sign = extras.getCharSequence(SIGN_KEY, "invalid");
                if (sign != null && sign.equals("rbx.sign.valid")) {
                    // A missing package extra throws here, and the exception text becomes the
                    // result data.
                    String target_package = extras.getCharSequence(PACKAGE_KEY).toString();
                    ArrayList<String> files = extras.getStringArrayList(FILES_LIST_KEY);
                    extract_data(context, target_package, files);
                    pendingResult.setResultData("Success");
                } else {
                    Log.e(TAG, "invalid sign");
                    pendingResult.setResultData("Invalid sign");
                }
            }  else {
                // No result data is set in this case, but the pending result is still finished
                // below.
                Log.e(TAG, "Extras are null");
            }
        } catch (Exception e){
            Log.e(TAG, "Exception: " + e.toString());
            pendingResult.setResultData(e.toString());
        }finally {
            pendingResult.finish();
        }
    }
}
