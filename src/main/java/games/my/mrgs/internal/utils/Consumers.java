/*
 * Supplies shared no-op Consumer and BiConsumer instances whose accept ignores its arguments. The
 * generic factory methods return the same single object for every type argument by an unchecked
 * cast, which is sound because accept never reads its values.
 */
package games.my.mrgs.internal.utils;

import androidx.annotation.RestrictTo;

import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class Consumers {

    /**
     * The cast cannot fail at use, since the shared instance accepts any Object for either
     * argument.
     */
    @SuppressWarnings("unchecked")
    public static <T, U> BiConsumer<T, U> emptyBiConsumer() {
        return (BiConsumer<T, U>) EMPTY_BI_CONSUMER;
    }

    @SuppressWarnings("unchecked")
    public static <T> Consumer<T> emptyConsumer() {
        return (Consumer<T>) EMPTY_CONSUMER;
    }

    private static final Consumer<Object> EMPTY_CONSUMER = new EmptyConsumer();

    private static final BiConsumer<Object, Object> EMPTY_BI_CONSUMER = new EmptyBiConsumer();

    public static final class EmptyBiConsumer implements BiConsumer<Object, Object> {

        @Override
        public final void accept(Object o, Object u) {
            // empty
        }
    }

    public static final class EmptyConsumer implements Consumer<Object> {

        @Override
        public final void accept(Object value) {
            // empty
        }
    }

    private Consumers() {
        // empty
    }
}
