package games.my.mrgs.utils.optional;

import java.util.NoSuchElementException;

/**
 * A value that may be absent (the SDK's own Optional, usable below API 24's java.util.Optional
 * on older devices).
 */
public final class Optional<T> {
	public static final Optional<?> EMPTY = new Optional<>(null);

	private final T value;

	private Optional(T value) {
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	public static <T> Optional<T> empty() {
		return (Optional<T>) EMPTY;
	}

	/** Throws IllegalArgumentException for null. */
	public static <T> Optional<T> of(T value) {
		return new Optional<>(Nulls.validate(value));
	}

	public static <T> Optional<T> ofNullable(T value) {
		return value == null ? Optional.<T>empty() : new Optional<>(value);
	}

	public boolean isPresent() {
		return value != null;
	}

	public T get() {
		if (value == null) {
			throw new NoSuchElementException("No value present");
		}
		return value;
	}

	public T orElse(T other) {
		return value != null ? value : other;
	}

	public T orElseGet(Supplier<? extends T> other) {
		return value != null ? value : other.get();
	}

	public void ifPresent(Consumer<? super T> consumer) {
		if (value != null) {
			consumer.accept(value);
		}
	}

	public <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
		return value == null ? Optional.<U>empty() : Optional.<U>ofNullable(mapper.apply(value));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Optional && Nulls.equals(value, ((Optional<?>) o).value);
	}

	@Override
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	@Override
	public String toString() {
		return value == null ? "Optional.empty" : "Optional[" + value + "]";
	}
}
