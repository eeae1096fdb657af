/*
 * Keeps a per-install hash in the "mrgsgdpr" preferences. getGdprHash creates and saves a random
 * hash when none exists or it is empty. getGdprHashOptional only reads, so it is empty until the
 * first creation.
 */
package games.my.mrgs.internal;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.utils.Prefs;
import games.my.mrgs.utils.optional.Optional;

public final class GdprStore {
    public static String getGdprHash() {
        Prefs prefs = Prefs.open("mrgsgdpr");

        String hash = prefs.getString("gdpr_hash_key", null);
        // An empty stored string is treated like a missing one and replaced.
        if (MRGSStringUtils.isEmpty(hash)) {
            hash = EncryptionUtils.generateRandomHash();
            Prefs.PreferencesEditor editor = (Prefs.PreferencesEditor) prefs.edit();
            editor.putString("gdpr_hash_key", hash);
            editor.apply();
        }
        return hash;
    }

    public static Optional<String> getGdprHashOptional() {
        Prefs prefs = Prefs.open("mrgsgdpr");
        String hash = prefs.getString("gdpr_hash_key", null);
        return Optional.ofNullable(hash);
    }
}
