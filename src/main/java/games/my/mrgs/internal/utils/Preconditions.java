package games.my.mrgs.internal.utils;

/**
 * Argument checks.
 */
public final class Preconditions {
	private Preconditions() {
	}

	/** Returns value; throws NullPointerException with message when it is null. */
	public static <T> T checkNotNull(T value, String message) {
		if (value == null) {
			throw new NullPointerException(message);
		}
		return value;
	}

	public static String checkStringNotEmpty(String value, String message) {
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException(message);
		}
		return value;
	}
}
