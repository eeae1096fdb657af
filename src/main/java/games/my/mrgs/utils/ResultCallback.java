package games.my.mrgs.utils;

import games.my.mrgs.utils.optional.Optional;

/**
 * Gets the result of a background task on the main thread; empty when the task failed or gave
 * nothing.
 */
public interface ResultCallback<T> {
    void onResult(Optional<T> result);
}
