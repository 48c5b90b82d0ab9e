/*
 * Wraps a supplier so that its get() runs at most once after a success. The first call stores the
 * result in value and replaces delegate with a shared sentinel; later calls return value without
 * locking.
 */
package unnamed;

import java.util.Objects;

public final class MemoizingSupplier implements ConfigSupplier {
    public static final ConfigSupplier absentSentinel;

    static {
        absentSentinel = SupplierConstants.ABSENT;
    }

    public volatile ConfigSupplier delegate;
    public Object value;

    public MemoizingSupplier(ConfigSupplier delegate) {
        Objects.requireNonNull(delegate);
        this.delegate = delegate;
    }

    @Override
    public final String toString() {
        Object configSupplier = this.delegate;
        return "Suppliers.memoize(" + String.valueOf(configSupplier == absentSentinel
                ? "<supplier that returned " + this.value + ">" : configSupplier) + ")";
    }

    @Override
    public final Object get() {
        ConfigSupplier configSupplier = this.delegate;
        ConfigSupplier absent = absentSentinel;
        if (configSupplier != absent) {
            synchronized (this) {
                if (this.delegate != absent) {
                    // value is written before the volatile write to delegate, so any thread that
                    // reads the sentinel also sees the stored value. If delegate.get() throws,
                    // delegate is left unchanged and the next call tries again.
                    Object obj = this.delegate.get();
                    this.value = obj;
                    this.delegate = absent;
                    return obj;
                }
            }
        }
        return this.value;
    }
}
