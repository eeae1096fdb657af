/*
 * Static null-handling helpers: substitute a fallback, compare possibly null values, and reject
 * null arguments with an IllegalArgumentException.
 */
package games.my.mrgs.utils.optional;

public class Nulls {

    /**
     * Private so the class cannot be instantiated.
     */
    private Nulls() {
    }

    public static <T> T complement(T value, T defaultValue) {
        // The fallback may itself be null, and then null is returned.
        return value == null ? defaultValue : value;
    }

    public static <T> boolean equals(T left, T right) {
        // Two nulls compare equal, and a null left never calls equals on right.
        return left == null ? right == null : left.equals(right);
    }

    /**
     * Throws an IllegalArgumentException with default message if the given value is null.
     *
     * @param <T>   the type of the value
     * @param value the value
     * @return if the value is not null it returns the value
     * @throws IllegalArgumentException if value is null
     */
    public static <T> T validate(T value) throws IllegalArgumentException {
        // A null name selects the generic message.
        return validate(value, null);
    }

    /**
     * Throws an IllegalArgumentException with given name if the given value is null.
     *
     * @param <T>   the type of the value
     * @param value the value
     * @param name  value name
     * @return if the value is not null it returns the value
     * @throws IllegalArgumentException if value is null
     */
    public static <T> T validate(T value, String name) throws IllegalArgumentException {
        if (value == null) {
            // For example, a null value named "id" gives the message 'id' is null.
            if (name == null) {
                throw new IllegalArgumentException("The value is null");
            } else {
                throw new IllegalArgumentException("'" + name + "' is null");
            }
        }
        return value;
    }

}
