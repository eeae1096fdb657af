package games.my.mrgs.utils;

/**
 * Receives the result of background work on the main thread; cancel is called instead when the
 * work failed.
 */
public interface MRGSAction<T> {
	void invoke(T result);

	default void cancel() {
	}
}
