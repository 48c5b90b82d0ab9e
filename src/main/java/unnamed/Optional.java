/*
 * Holds one non-null Object or nothing; EMPTY is the shared empty instance, and ofNullable maps
 * null to it. get throws NoSuchElementException when empty, while getOrNull returns null.
 */
package unnamed;

import java.util.NoSuchElementException;
import java.util.Objects;

public class Optional {
    public static final Optional EMPTY = new Optional();

    public final Object value;

    /**
     * Rejects null with a NullPointerException; absence uses the no-argument constructor or
     * empty().
     */
    public Optional(Object value) {
        this.value = Objects.requireNonNull(value);
    }

    public static Optional of(Object value) {
        return new Optional(value);
    }

    public Optional() {
        this.value = null;
    }

    public static Optional ofNullable(Object value) {
        return value == null ? empty() : of(value);
    }

    public static Optional empty() {
        return EMPTY;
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
