/*
 * Provider used where a platform has no id source. It reports itself unavailable, returns a null
 * id, and hands back the same NoOpAdvertisingInfo from each instance without ever throwing.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;

public final class NoOpAdvertisingProvider implements AdvertisingIdProvider {

    public final NoOpAdvertisingInfo noOpInfo = new NoOpAdvertisingInfo();

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public String getId() {
        return null;
    }

    @NonNull
    @Override
    public AdvertisingInfo getAdvertisingInfo(@NonNull Context context) throws Exception, NoClassDefFoundError {
        return noOpInfo;
    }
}
