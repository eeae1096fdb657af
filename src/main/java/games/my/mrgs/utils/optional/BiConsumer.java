package games.my.mrgs.utils.optional;

/**
 * Two-argument callback with no return value, used for side effects.
 */
public interface BiConsumer<T, U> {
    void accept(T t, U u);
}
