/*
 * Builder around a measurement event message instance created by o.I(). It exposes a label, start
 * and end times and an indexed item list. Every mutator calls ensureMutable before changing the
 * wrapped instance and returns this for chaining, while getters read the instance directly.
 *
 * A second constructor (BuilderMarker) wraps the batch message t instead, made by t.T1(); the
 * members after it act on that message and take its events (o) from ParamBuilder, values from
 * ValueBuilder and images from PriorityBuilder. Its event-list clear is clearEvents.
 */
package unnamed;

import com.google.android.gms.internal.measurement.o;
import com.google.android.gms.internal.measurement.q;
import com.google.android.gms.internal.measurement.t;
import com.google.android.gms.internal.measurement.u;
import com.google.android.gms.internal.measurement.x;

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

    /**
     * The marker argument is never read; it only selects this constructor. The starting message
     * handed to the superclass is whatever t.T1() returns.
     */
    public EventBuilder(BuilderMarker marker) {
        super(t.T1());
    }

    public final EventBuilder setCount(int value) {
        // ensureMutable has to run before the cast on the next line. The static mutator then
        // receives the instance that ensureMutable leaves in this.instance, not one read earlier.
        // Every mutator below keeps this same order.
        ensureMutable();
        t.q0((t)this.instance, value);
        return this;
    }

    public final EventBuilder clearCount() {
        ensureMutable();
        // Each clear method mirrors its set method. It passes only the held message to a t method,
        // with no value, and returns this, as the setters do.
        t.o0((t)this.instance);
        return this;
    }

    public final EventBuilder setLong(long value) {
        ensureMutable();
        t.b0((t)this.instance, value);
        return this;
    }

    public final EventBuilder clearLong() {
        ensureMutable();
        t.w0((t)this.instance);
        return this;
    }

    public final EventBuilder setTimestamp(long value) {
        ensureMutable();
        t.B0((t)this.instance, value);
        return this;
    }

    public final EventBuilder clearTimestamp() {
        ensureMutable();
        t.b1((t)this.instance);
        return this;
    }

    public final EventBuilder setText(String value) {
        ensureMutable();
        t.c0((t)this.instance, value);
        return this;
    }

    public final EventBuilder clearText() {
        ensureMutable();
        t.T((t)this.instance);
        return this;
    }

    /**
     * This setter stores a long through t.p0. Its parameter type, not its name, decides what
     * callers must pass.
     */
    public final EventBuilder setTitle(long value) {
        ensureMutable();
        t.p0((t)this.instance, value);
        return this;
    }

    public final EventBuilder clearTitle() {
        ensureMutable();
        t.I0((t)this.instance);
        return this;
    }

    public final EventBuilder setUri(String value) {
        ensureMutable();
        t.a1((t)this.instance, value);
        return this;
    }

    public final EventBuilder clearUri() {
        ensureMutable();
        t.s0((t)this.instance);
        return this;
    }

    public final EventBuilder setItemName(String value) {
        ensureMutable();
        t current = (t)this.instance;
        int fieldValue = t.zza;
        throw null;
    }

    public final EventBuilder clearSymbol() {
        ensureMutable();
        t.m0((t)this.instance);
        return this;
    }

    public final EventBuilder setCapacity(long capacity) {
        ensureMutable();
        t.a0((t)this.instance, capacity);
        return this;
    }

    public final EventBuilder clearCapacity() {
        ensureMutable();
        t.Z0((t)this.instance);
        return this;
    }

    public final EventBuilder setIndex(long index) {
        ensureMutable();
        t.S0((t)this.instance, index);
        return this;
    }

    public final EventBuilder clearIndex() {
        ensureMutable();
        t.W0((t)this.instance);
        return this;
    }

    public final EventBuilder setId(String id) {
        ensureMutable();
        t.J0((t)this.instance, id);
        return this;
    }

    public final EventBuilder clearId() {
        ensureMutable();
        t.U0((t)this.instance);
        return this;
    }

    /**
     * param.build() runs first, and its result is cast to o. A build result of any other type
     * fails here with ClassCastException, before t.V sees the message. The index is handed to t.V
     * unchanged.
     */
    public final EventBuilder setItem(int index, ParamBuilder param) {
        ensureMutable();
        t.V((t) this.instance, index, (o) param.build());
        return this;
    }

    public final EventBuilder clearEvents() {
        ensureMutable();
        t.k0((t)this.instance);
        return this;
    }

    public final EventBuilder setUrl(String value) {
        ensureMutable();
        t.x0((t)this.instance, value);
        return this;
    }

    public final EventBuilder clearWidth() {
        ensureMutable();
        t.G0((t)this.instance);
        return this;
    }

    public final EventBuilder setWidth(String value) {
        ensureMutable();
        t.t0((t)this.instance, value);
        return this;
    }

    public final EventBuilder clearHeight() {
        ensureMutable();
        t.A0((t)this.instance);
        return this;
    }

    public final EventBuilder setHeight(long value) {
        ensureMutable();
        t.h0((t)this.instance, value);
        return this;
    }

    public final EventBuilder setFullscreen(String value) {
        ensureMutable();
        t.r0((t)this.instance, value);
        return this;
    }

    /**
     * This setter takes a boolean, despite its name, and hands it straight to t.l0.
     */
    public final EventBuilder setThumbnailUrl(boolean value) {
        ensureMutable();
        t.l0((t)this.instance, value);
        return this;
    }

    public final EventBuilder setDescription(String value) {
        ensureMutable();
        t.Y0((t)this.instance, value);
        return this;
    }

    // The platform is always "android"; the argument is ignored.
    public final EventBuilder setAndroidPlatform(String value) {
        ensureMutable();
        t.X0((t) this.instance, "android");
        return this;
    }

    /**
     * Nothing is changed here, so no ensureMutable is needed. The count comes straight from B1() on
     * the held message.
     */
    public final int getPrefixCount() {
        return ((t)this.instance).B1();
    }

    public final EventBuilder addValue(ValueBuilder value) {
        ensureMutable();
        // value.build() is called on each add, and its result is cast to u before t.X receives it.
        // A result of another type throws ClassCastException at the cast.
        t.X((t)this.instance, (u) value.build());
        return this;
    }

    public final EventBuilder setCategory(long value) {
        ensureMutable();
        t.V0((t)this.instance, value);
        return this;
    }

    public final EventBuilder setCategoryTime(long value) {
        ensureMutable();
        t.T0((t)this.instance, value);
        return this;
    }

    public final EventBuilder removeChannel(int value) {
        ensureMutable();
        t.L0((t)this.instance, value);
        return this;
    }

    public final EventBuilder addAllImage(Iterable values) {
        ensureMutable();
        // The Iterable is raw, so its element types are not checked here. t.v0 receives it as
        // passed. The other addAll methods behave the same way.
        t.v0((t)this.instance, values);
        return this;
    }

    public final EventBuilder removeMode(int value) {
        ensureMutable();
        t.P0((t)this.instance, value);
        return this;
    }

    public final EventBuilder addAllValue(Iterable values) {
        ensureMutable();
        t.E0((t)this.instance, values);
        return this;
    }

    public final EventBuilder addChannel(String value) {
        ensureMutable();
        t.W((t)this.instance, value);
        return this;
    }

    public final EventBuilder addAllPrefix(Iterable values) {
        ensureMutable();
        t.Y((t)this.instance, values);
        return this;
    }

    public final EventBuilder setTemplate(String value) {
        ensureMutable();
        t.f0((t)this.instance, value);
        return this;
    }

    public final EventBuilder addAllChannel(Iterable values) {
        ensureMutable();
        t.H0((t)this.instance, values);
        return this;
    }

    public final EventBuilder setDuration(String value) {
        ensureMutable();
        t.n0((t)this.instance, value);
        return this;
    }

    public final EventBuilder addAllCategory(Iterable values) {
        ensureMutable();
        t.O0((t)this.instance, values);
        return this;
    }

    public final EventBuilder setSymbol(String value) {
        ensureMutable();
        t.e0((t)this.instance, value);
        return this;
    }

    public final EventBuilder addPrefixBuilder(ParamBuilder builder) {
        ensureMutable();
        // This method and setItem both take a ParamBuilder and cast its build result to o. This
        // one hands the result to t.Z with no index; setItem hands it to t.V with one.
        t.Z((t)this.instance, (o) builder.build());
        return this;
    }

    public final EventBuilder setOrigin(String value) {
        ensureMutable();
        t.g0((t)this.instance, value);
        return this;
    }

    public final EventBuilder addImageBuilder(PriorityBuilder builder) {
        ensureMutable();
        // This method and addImage end in the same call, t.N0. This one first builds the
        // PriorityBuilder and casts the result to x; addImage takes an x that is already built.
        t.N0((t)this.instance, (x) builder.build());
        return this;
    }

    public final EventBuilder setOwner(int value) {
        ensureMutable();
        t.y0((t) this.instance, value);
        return this;
    }

    public final EventBuilder addImage(x item) {
        ensureMutable();
        t.N0((t)this.instance, item);
        return this;
    }

    // Always stores 1; the argument is ignored.
    public final EventBuilder setVendor(int value) {
        ensureMutable();
        t.z0((t)this.instance, 1);
        return this;
    }

    public final EventBuilder setIcon(String value) {
        ensureMutable();
        t.j0((t)this.instance, value);
        return this;
    }

    public final EventBuilder setColor(int value) {
        ensureMutable();
        t.U((t)this.instance, value);
        return this;
    }

    /**
     * Takes a boolean, like setThumbnailUrl, and forwards it unchanged to t.u0.
     */
    public final EventBuilder setDensity(boolean value) {
        ensureMutable();
        t.u0((t)this.instance, value);
        return this;
    }

    public final EventBuilder setClassName(String value) {
        ensureMutable();
        t.F0((t)this.instance, value);
        return this;
    }

    public final EventBuilder setEnd(long value) {
        ensureMutable();
        t.R0((t)this.instance, value);
        return this;
    }

    public final EventBuilder setLimit(long value) {
        ensureMutable();
        t.K0((t)this.instance, value);
        return this;
    }

    public final EventBuilder setMax(int value) {
        ensureMutable();
        t.d1((t)this.instance, value);
        return this;
    }

    public final EventBuilder setPadding(long value) {
        ensureMutable();
        t.Q0((t)this.instance, value);
        return this;
    }

    // Always stores 79000; the argument is ignored.
    public final EventBuilder setPercentage(long value) {
        ensureMutable();
        t.i0((t)this.instance, 79000L);
        return this;
    }

    public final EventBuilder setSuggestion(int index, x item) {
        ensureMutable();
        // The index and item go unchanged to t.M0. getSuggestion reads back through U1 with an
        // index in the same form.
        t.M0((t) this.instance, index, item);
        return this;
    }

    public final EventBuilder setUpdatedAt(String value) {
        ensureMutable();
        t.c1((t) this.instance, value);
        return this;
    }

    public final x getSuggestion(int index) {
        return ((t)this.instance).U1(index);
    }

    public final String getName() {
        return ((t)this.instance).W1();
    }

    public final String getPackageName() {
        return ((t)this.instance).J();
    }

    public final String getNickname() {
        return ((t)this.instance).L();
    }

    public final List getValue() {
        // The list from R() is wrapped in an unmodifiable view. Writes through the view throw
        // UnsupportedOperationException. The view stays tied to the message held at this call, so
        // a later mutator that puts a different instance in this.instance is not reflected; fetch
        // the list again after mutating.
        return Collections.unmodifiableList(((t)this.instance).R());
    }

    public final List getChannels() {
        // Follows the same view rule as getValue, over the list from S().
        return Collections.unmodifiableList(((t)this.instance).S());
    }

    public final int getChannelCount() {
        return ((t)this.instance).F1();
    }

    public final long getStart() {
        return ((t)this.instance).J1();
    }

    public final long getBegin() {
        return ((t)this.instance).N1();
    }

    public final o getChannelAt(int index) {
        // Reads straight from the held message, like getChannelCount. Whether the index is in
        // range is left to R1.
        return ((t)this.instance).R1(index);
    }
}
