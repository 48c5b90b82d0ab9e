/*
 * of() passes the instance through Checks.checkNotNull before wrapping it. EMPTY and the public
 * constructor skip that call, so EMPTY.get() returns null.
 */
package unnamed;

public final class NonNullSupplier implements Supplier {
    public static final NonNullSupplier EMPTY = new NonNullSupplier(null);

    public final Object value;

    public NonNullSupplier(Object value) {
        this.value = value;
    }

    public static Supplier of(Object instance) {
        return new NonNullSupplier(Checks.checkNotNull(instance, "instance cannot be null"));
    }

    @Override
    public Object get() {
        return value;
    }
}
