package games.my.mrgs.utils;

import android.content.SharedPreferences;

/**
 * The name the identifier code uses for opening a Prefs file.
 */
public final class MRGSSharedPreferences {
	private MRGSSharedPreferences() {
	}

	public static SharedPreferences newInstance(String name) {
		return Prefs.open(name);
	}
}
