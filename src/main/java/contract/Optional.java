/*
 * Minimal holder for a value that may be absent, with absence stored as a null field; one shared
 * EMPTY instance serves every type through an unchecked cast in empty().
 */
package contract;

import java.util.NoSuchElementException;
import java.util.Objects;

public class Optional<T> {
    public static final Optional EMPTY = new Optional();
    public final T value;

    public Optional() {
        this.value = null;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return EMPTY;
    }

    public Optional(T value) {
        // Null is rejected with NullPointerException, so of() never builds an empty holder;
        // ofNullable is the path for values that may be null.
        this.value = Objects.requireNonNull(value);
    }

    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? empty() : of(value);
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public T getOrNull() {
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }
}
