package games.my.mrgs.utils.optional;

/**
 * One-argument callback with no return value, used for side effects.
 */
public interface Consumer<T> {
	void accept(T t);
}
