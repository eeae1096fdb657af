package games.my.mrgs.utils.optional;

/**
 * Maps a value to another; the package's own, since java.util.function needs API 24.
 */
public interface Function<T, R> {
	R apply(T t);
}
