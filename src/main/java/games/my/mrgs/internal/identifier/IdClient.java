package games.my.mrgs.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.Arrays;
import java.util.List;

/**
 * One source of a device identifier (advertising id, vendor id). getInfo does the lookup, which
 * may block; getId and hasId only read what an earlier lookup stored.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface IdClient {

    /**
     * Placeholder ids that a provider hands out when tracking is limited or no id exists; they are
     * treated as no id.
     */
    List<String> INVALID_IDS = Arrays.asList(
            "00000000-0000-0000-0000-000000000000",
            "0000-0000"
    );

    @Nullable
    String getId();

    @NonNull
    Info getInfo(@NonNull Context context) throws Exception, NoClassDefFoundError;

    boolean hasId();

    boolean isAvailable(@NonNull Context context);

    interface Info {
        @Nullable
        String getId();

        /**
         * Ids that carry no tracking flag report false.
         */
        default boolean isLimitAdTrackingEnabled() {
            return false;
        }
    }
}
