package games.my.mrgs.utils;

/**
 * Null-safe string checks.
 */
public final class MRGSStringUtils {
	private MRGSStringUtils() {
	}

	/** True for null or "". */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	/**
	 * Masks a secret for logs: keeps the first and last two characters of a value longer than
	 * eight characters and replaces the rest with '*'; shorter values are masked fully.
	 */
	public static String hideSecret(String value) {
		if (isEmpty(value)) {
			return value;
		}
		final int length = value.length();
		if (length <= 8) {
			return repeat('*', length);
		}
		return value.substring(0, 2) + repeat('*', length - 4) + value.substring(length - 2);
	}

	private static String repeat(char c, int count) {
		final StringBuilder sb = new StringBuilder(count);
		for (int i = 0; i < count; i++) {
			sb.append(c);
		}
		return sb.toString();
	}
}
