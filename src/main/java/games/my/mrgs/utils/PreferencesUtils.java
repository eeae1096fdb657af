package games.my.mrgs.utils;

import android.content.SharedPreferences;

/**
 * The name the newer SDK code uses for opening a Prefs file.
 */
public final class PreferencesUtils {
	private PreferencesUtils() {
	}

	public static SharedPreferences getPreferences(String name) {
		return Prefs.open(name);
	}
}
