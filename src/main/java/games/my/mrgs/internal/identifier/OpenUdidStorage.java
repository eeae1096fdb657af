/*
 * Writes the resolved open udid under openUdid in the open_udid_cache prefs, the first place
 * OpenUdidRetrieveTask looks.
 */
package games.my.mrgs.internal.identifier;

import games.my.mrgs.utils.Prefs;

public final class OpenUdidStorage {

    public static void saveOpenUdid(String openUdid) {

        final Prefs.PreferencesEditor editor = (Prefs.PreferencesEditor) Prefs.open("open_udid_cache").edit();
        editor.delegate.putString("openUdid", openUdid);
        editor.apply();
    }

}
