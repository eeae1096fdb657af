/*
 * Advertising info that never carries an id; getId always returns null.
 */
package games.my.mrgs.internal.identifier;

import androidx.annotation.Nullable;

@SuppressWarnings("SameReturnValue")
public final class NoOpAdvertisingInfo implements AdvertisingIdProvider.AdvertisingInfo {

    @Nullable
    @Override
    public String getId() {
        return null;
    }
}
