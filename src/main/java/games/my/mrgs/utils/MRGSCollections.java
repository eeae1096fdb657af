package games.my.mrgs.utils;

import java.util.Collection;
import java.util.function.BiPredicate;

import games.my.mrgs.utils.optional.Optional;

/**
 * Collection helpers.
 */
public final class MRGSCollections {
	private MRGSCollections() {
	}

	/** The first item for which matcher(item, key) holds, or an empty Optional. */
	public static <T, K> Optional<T> find(Collection<T> items, K key, BiPredicate<T, K> matcher) {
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
