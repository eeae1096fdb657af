package games.my.mrgs.utils;

import java.util.Collection;

import games.my.mrgs.utils.optional.Optional;

/**
 * Collection helpers.
 */
public final class MRGSCollections {
	private MRGSCollections() {
	}

	/** Tells whether an item matches a key (java.util.function's BiPredicate needs API 24). */
	public interface Matcher<T, K> {
		boolean test(T item, K key);
	}

	/** The first item for which matcher(item, key) holds, or an empty Optional. */
	public static <T, K> Optional<T> find(Collection<T> items, K key, Matcher<T, K> matcher) {
		if (items != null) {
			for (T item : items) {
				if (matcher.test(item, key)) {
					return Optional.ofNullable(item);
				}
			}
		}
		return Optional.empty();
	}
}
