package games.my.mrgs;

import android.os.Build;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.UUID;

import games.my.mrgs.utils.Prefs;

/**
 * Static helpers of the older SDK code: time, hashes, the buffer cipher, query strings and the
 * "UserDefaultsKey" preferences. Where EncryptionUtils holds the same function under its newer
 * name, the call is passed on to it.
 */
public final class MRGS {
	private static final String USER_DEFAULTS = "UserDefaultsKey";

	private MRGS() {
	}

	/** Seconds since the epoch. */
	public static int timeUnix() {
		return EncryptionUtils.unixTimestamp();
	}

	/** Today's day of the month (1-31), the value the session code stores to notice a new day. */
	public static int day() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/** Milliseconds since boot, including deep sleep. */
	public static long elapsedRealtime() {
		return SystemClock.elapsedRealtime();
	}

	/** Lower-case hex MD5 of the text. */
	public static String md5(String text) {
		return EncryptionUtils.md5Hash(text);
	}

	/** Encrypts with the key; null on failure. */
	public static byte[] encode(byte[] data, byte[] key) {
		return EncryptionUtils.encryptOrNull(data, key);
	}

	/** Decrypts what encode wrote (dropping its zero padding); null on failure. */
	public static byte[] decode(byte[] data, byte[] key) {
		return EncryptionUtils.decryptOrNull(data, key, true);
	}

	/** Decrypts what encode wrote; dropPadding false keeps the trailing zero bytes. */
	public static byte[] decode(byte[] data, byte[] key, boolean dropPadding) {
		return EncryptionUtils.decryptOrNull(data, key, dropPadding);
	}

	/** Sorted, URL-encoded query string of the map (nested maps and lists as key[sub]=value). */
	public static String formatForHTTP(MRGSMap params, String prefix) {
		return EncryptionUtils.toQueryString(params, prefix);
	}

	/** 32 hex characters, new on every call. */
	public static String generateUniqueId() {
		return EncryptionUtils.generateRandomHash();
	}

	/** A random UUID in its text form, new on every call. */
	public static String generateUniqueIdNew() {
		return UUID.randomUUID().toString();
	}

	/** A random int in [min, max). */
	public static int random(int min, int max) {
		return min + new java.util.Random().nextInt(max - min);
	}

	/** Whether the system trusts the ISRG Root X1 certificate (Android 7.1.1 and later). */
	public static boolean isISRGSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
	}

	public static String getUserDefaults(String key, String defaultValue) {
		return EncryptionUtils.getStoredString(key, defaultValue);
	}

	public static int getUserDefaults(String key, int defaultValue) {
		try {
			return Prefs.preferences(USER_DEFAULTS).getInt(key, defaultValue);
		} catch (Throwable e) {
			MRGSLog.error("Exception ", e);
			return defaultValue;
		}
	}

	public static boolean getUserDefaults(String key, boolean defaultValue) {
		try {
			return Prefs.preferences(USER_DEFAULTS).getBoolean(key, defaultValue);
		} catch (Throwable e) {
			MRGSLog.error("Exception ", e);
			return defaultValue;
		}
	}

	public static void setUserDefaults(String key, String value) {
		EncryptionUtils.storeString(key, value);
	}

	public static void setUserDefaults(String key, int value) {
		EncryptionUtils.storeInt(value, key);
	}
}
