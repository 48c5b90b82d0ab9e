package contract;

import java.util.NoSuchElementException;
import java.util.Objects;

public class Optional {
    public static final Optional EMPTY = new Optional();
    public final Object value;

    /**
     * This constructor is public, so an empty instance need not be EMPTY. Test with isPresent, not
     * ==.
     */
    public Optional() {
        this.value = null;
    }

    public static Optional empty() {
        return EMPTY;
    }

    public Optional(Object value) {
        // A null value throws here. Use ofNullable when null is possible.
        this.value = Objects.requireNonNull(value);
    }

    public static Optional of(Object value) {
        return new Optional(value);
    }

    public static Optional ofNullable(Object value) {
        return value == null ? empty() : of(value);
    }

    public Object get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public Object getOrNull() {
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }
}
