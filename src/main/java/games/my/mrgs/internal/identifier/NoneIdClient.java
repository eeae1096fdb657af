/*
 * Supplies a no-op IdClient for anonymized or unsupported platforms: it never reports an id or
 * availability, and getInfo returns an Info with a null id instead of throwing.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class NoneIdClient implements IdClient {

    /**
     * The same NoneInfo is returned on every getInfo call, so callers always get a non-null Info.
     */
    private final Info NONE = new NoneInfo();

    @Nullable
    @Override
    public String getId() {
        return null;
    }

    @Override
    public Info getInfo(@NonNull Context context)
            throws Exception, NoClassDefFoundError {
        return NONE;
    }

    @Override
    public boolean hasId() {
        return false;
    }

    @Override
    public boolean isAvailable(@NonNull Context context) {
        return false;
    }

    // Info without any identifier
    private static final class NoneInfo implements Info {
        @Nullable
        @Override
        public String getId() {
            return null;
        }
    }

}
