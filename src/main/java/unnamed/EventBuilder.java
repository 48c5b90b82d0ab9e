/*
 * Builder around a measurement event message instance created by o.I(). It exposes a label, start
 * and end times and an indexed item list. Every mutator calls ensureMutable before changing the
 * wrapped instance and returns this for chaining, while getters read the instance directly.
 */
package unnamed;

import com.google.android.gms.internal.measurement.o;
import com.google.android.gms.internal.measurement.q;

import java.util.Collections;
import java.util.List;

public final class EventBuilder extends ProtoMessageBase implements ProtoBuilderContract {
    public EventBuilder(EventBuilderToken token) {
        super(o.I());
    }

    public final EventBuilder setLabel(String str) {
        ensureMutable();
        o.R((o) this.instance, str);
        return this;
    }

    /**
     * The ItemBuilder is built at call time, so later changes to it do not reach this event.
     */
    public final EventBuilder setItemAt(int i, ItemBuilder itemBuilder) {
        ensureMutable();
        o.M((o) this.instance, i, (q) itemBuilder.build());
        return this;
    }

    public final EventBuilder setItem(int i, q qVar) {
        ensureMutable();
        o.M((o) this.instance, i, qVar);
        return this;
    }

    public final EventBuilder setStartTime(long j) {
        ensureMutable();
        o.T((o) this.instance, j);
        return this;
    }

    public final EventBuilder setEndTime(long j) {
        ensureMutable();
        o.S((o) this.instance, j);
        return this;
    }

    public final q getItem(int i) {
        return ((o) this.instance).J(i);
    }

    public final String getLabel() {
        return ((o) this.instance).K();
    }

    public final List getItemsList() {
        // Returns a read-only view, so callers must use the builder's mutators to change items.
        return Collections.unmodifiableList(((o) this.instance).L());
    }

    public final boolean hasExtra() {
        return ((o) this.instance).W();
    }

    public final int getCount() {
        return ((o) this.instance).E();
    }

    public final long getStartTime() {
        return ((o) this.instance).F();
    }

    public final long getEndTime() {
        return ((o) this.instance).G();
    }

    public final EventBuilder addAllItems(Iterable iterable) {
        ensureMutable();
        o.O((o) this.instance, iterable);
        return this;
    }

    /**
     * Builds the given ItemBuilder first and appends the result to the end of the item list.
     */
    public final EventBuilder addItemBuilder(ItemBuilder itemBuilder) {
        ensureMutable();
        o.N((o) this.instance, (q) itemBuilder.build());
        return this;
    }

    public final EventBuilder addItemValue(q qVar) {
        ensureMutable();
        o.N((o) this.instance, qVar);
        return this;
    }

    /**
     * Empties the item list, so any index used before this call becomes invalid.
     */
    public final EventBuilder clearItems() {
        ensureMutable();
        o.P((o) this.instance);
        return this;
    }

    public final EventBuilder removeItem(int i) {
        ensureMutable();
        o.Q((o) this.instance, i);
        return this;
    }
}
