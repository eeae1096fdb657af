package games.my.mrgs.internal.identifier;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import java.util.List;

/**
 * Reads the OpenUDID that another MRGS app on the device already holds, so apps of one device can
 * share one id. Such an app exports a content provider that answers ACTION_OPEN_UDID; its
 * "openudid" path gives one row whose first column is the id. Providers of this app itself are
 * skipped.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSOpenUdidClient {

    private static final String ACTION_OPEN_UDID = "games.my.mrgs.action.OPEN_UDID";
    private static final String PATH_OPEN_UDID = "openudid";

    @NonNull
    private final Context context;

    private MRGSOpenUdidClient(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @NonNull
    public static MRGSOpenUdidClient getClient(@NonNull Context context) {
        return new MRGSOpenUdidClient(context);
    }

    @Nullable
    private ProviderInfo findProvider() {
        final List<ResolveInfo> providers = context.getPackageManager()
                .queryIntentContentProviders(new Intent(ACTION_OPEN_UDID), 0);
        if (providers == null) {
            return null;
        }
        for (ResolveInfo resolveInfo : providers) {
            final ProviderInfo providerInfo = resolveInfo.providerInfo;
            if (providerInfo != null && providerInfo.exported && providerInfo.authority != null
                    && !context.getPackageName().equals(providerInfo.packageName)) {
                return providerInfo;
            }
        }
        return null;
    }

    public boolean isServiceAvailable() {
        return findProvider() != null;
    }

    /**
     * Asks the other app's provider for its id on the calling thread; null when no provider
     * answers or the answer is empty.
     */
    @WorkerThread
    @Nullable
    public String getOpeUDIDIBlocking() {
        final ProviderInfo providerInfo = findProvider();
        if (providerInfo == null) {
            return null;
        }
        // An authority entry may list several authorities separated by ';'; the first one is used.
        final String authority = providerInfo.authority.split(";")[0];
        final Uri uri = new Uri.Builder().scheme("content").authority(authority).appendPath(PATH_OPEN_UDID).build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() > 0) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}
