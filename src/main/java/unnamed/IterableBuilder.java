/*
 * Edits a measurement message of type v in place through four repeated fields. Each field has an
 * addAll method that appends every element of the given Iterable and a clear method that empties
 * it. Every change calls ensureMutable before touching the message and returns this so calls
 * chain. For example, clearKeys().addAllKeys(list) replaces the keys rather than adding to them.
 */
package unnamed;

public final class IterableBuilder extends ProtoMessageBase implements ProtoBuilderContract {
    public IterableBuilder(MeasurementBuilderKey key) {
        super(com.google.android.gms.internal.measurement.v.I());
    }

    /**
     * Appends, so calling it twice with the same list adds each element twice; call clearItems
     * first to replace the contents.
     */
    public final IterableBuilder addAllItems(Iterable iterable) {
        ensureMutable();
        com.google.android.gms.internal.measurement.v.S((com.google.android.gms.internal.measurement.v) message, iterable);
        return this;
    }

    public final IterableBuilder addAllKeys(Iterable iterable) {
        ensureMutable();
        com.google.android.gms.internal.measurement.v.Q((com.google.android.gms.internal.measurement.v) message, iterable);
        return this;
    }

    public final IterableBuilder addAllValues(Iterable iterable) {
        ensureMutable();
        com.google.android.gms.internal.measurement.v.U((com.google.android.gms.internal.measurement.v) message, iterable);
        return this;
    }

    public final IterableBuilder addAllTags(Iterable iterable) {
        ensureMutable();
        com.google.android.gms.internal.measurement.v.O((com.google.android.gms.internal.measurement.v) message, iterable);
        return this;
    }

    public final IterableBuilder clearItems() {
        ensureMutable();
        com.google.android.gms.internal.measurement.v.T((com.google.android.gms.internal.measurement.v) message);
        return this;
    }

    public final IterableBuilder clearKeys() {
        ensureMutable();
        com.google.android.gms.internal.measurement.v.R((com.google.android.gms.internal.measurement.v) message);
        return this;
    }

    public final IterableBuilder clearValues() {
        ensureMutable();
        com.google.android.gms.internal.measurement.v.V((com.google.android.gms.internal.measurement.v) message);
        return this;
    }

    public final IterableBuilder clearTags() {
        ensureMutable();
        com.google.android.gms.internal.measurement.v.P((com.google.android.gms.internal.measurement.v) message);
        return this;
    }
}
