/*
 * Contract shared by the advertising and vendor id sources: an availability flag, an id getter,
 * and a blocking info fetch that may throw any Exception or NoClassDefFoundError.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

public interface AdvertisingIdProvider {

    interface AdvertisingInfo {
        @SuppressWarnings("SameReturnValue")
        @Nullable
        String getId();
    }

    /**
     * OpenUdidRetrieveTask treats these placeholder values as no id, for both stored and fetched
     * ids.
     */
    @NonNull
    List<String> KNOWN_EMPTY_IDS = Arrays.asList(
            "00000000-0000-0000-0000-000000000000",
            "0000-0000"
    );

    boolean isAvailable();

    @Nullable
    String getId();

    @NonNull
    AdvertisingInfo getAdvertisingInfo(@NonNull Context context) throws Exception, NoClassDefFoundError;
}
