package games.my.mrgs.utils.optional;

/**
 * Supplies a value on demand.
 */
public interface Supplier<T> {
	T get();
}
