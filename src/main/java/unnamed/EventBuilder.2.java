/*
 * Collects event data into a held message of type t, and takes nested items from ParamBuilder,
 * ValueBuilder and PriorityBuilder. Every mutator runs the same three steps: it calls
 * copyOnWrite(), passes this.message cast to t into a static method of t, and returns this so that
 * calls can be chained. Getters skip copyOnWrite and read the held message directly. Because of
 * this, a getter sees every earlier set, clear or add made on the same builder.
 */
package unnamed;

import com.google.android.gms.internal.measurement.o;
import com.google.android.gms.internal.measurement.t;
import com.google.android.gms.internal.measurement.u;
import com.google.android.gms.internal.measurement.x;

import java.util.Collections;
import java.util.List;

public final class EventBuilder extends AbstractSettingsHolder implements SettingsHolderApi
{
    /**
     * The marker argument is never read; it only selects this constructor. The starting message
     * handed to the superclass is whatever t.T1() returns.
     */
    public EventBuilder(BuilderMarker marker) {
        super(t.T1());
    }

    public final EventBuilder setCount(int value) {
        // copyOnWrite has to run before the cast on the next line. The static mutator then
        // receives the instance that copyOnWrite leaves in this.message, not one read earlier.
        // Every mutator below keeps this same order.
        this.copyOnWrite();
        t.q0((t)this.message, value);
        return this;
    }

    public final EventBuilder clearCount() {
        this.copyOnWrite();
        // Each clear method mirrors its set method. It passes only the held message to a t method,
        // with no value, and returns this, as the setters do.
        t.o0((t)this.message);
        return this;
    }

    public final EventBuilder setLong(long value) {
        this.copyOnWrite();
        t.b0((t)this.message, value);
        return this;
    }

    public final EventBuilder clearLong() {
        this.copyOnWrite();
        t.w0((t)this.message);
        return this;
    }

    public final EventBuilder setTimestamp(long value) {
        this.copyOnWrite();
        t.B0((t)this.message, value);
        return this;
    }

    public final EventBuilder clearTimestamp() {
        this.copyOnWrite();
        t.b1((t)this.message);
        return this;
    }

    public final EventBuilder setText(String value) {
        this.copyOnWrite();
        t.c0((t)this.message, value);
        return this;
    }

    public final EventBuilder clearText() {
        this.copyOnWrite();
        t.T((t)this.message);
        return this;
    }

    /**
     * This setter stores a long through t.p0. Its parameter type, not its name, decides what
     * callers must pass.
     */
    public final EventBuilder setTitle(long value) {
        this.copyOnWrite();
        t.p0((t)this.message, value);
        return this;
    }

    public final EventBuilder clearTitle() {
        this.copyOnWrite();
        t.I0((t)this.message);
        return this;
    }

    public final EventBuilder setUri(String value) {
        this.copyOnWrite();
        t.a1((t)this.message, value);
        return this;
    }

    public final EventBuilder clearUri() {
        this.copyOnWrite();
        t.s0((t)this.message);
        return this;
    }

    public final EventBuilder setItemName(String value) {
        this.copyOnWrite();
        t current = (t)this.message;
        int fieldValue = t.zza;
        throw null;
    }

    public final EventBuilder clearSymbol() {
        this.copyOnWrite();
        t.m0((t)this.message);
        return this;
    }

    public final EventBuilder setCapacity(long capacity) {
        this.copyOnWrite();
        t.a0((t)this.message, capacity);
        return this;
    }

    public final EventBuilder clearCapacity() {
        this.copyOnWrite();
        t.Z0((t)this.message);
        return this;
    }

    public final EventBuilder setIndex(long index) {
        this.copyOnWrite();
        t.S0((t)this.message, index);
        return this;
    }

    public final EventBuilder clearIndex() {
        this.copyOnWrite();
        t.W0((t)this.message);
        return this;
    }

    public final EventBuilder setId(String id) {
        this.copyOnWrite();
        t.J0((t)this.message, id);
        return this;
    }

    public final EventBuilder clearId() {
        this.copyOnWrite();
        t.U0((t)this.message);
        return this;
    }

    /**
     * param.build() runs first, and its result is cast to o. A build result of any other type
     * fails here with ClassCastException, before t.V sees the message. The index is handed to t.V
     * unchanged.
     */
    public final EventBuilder setItem(int index, ParamBuilder param) {
        this.copyOnWrite();
        t.V((t) this.message, index, (o) param.build());
        return this;
    }

    public final EventBuilder clearItems() {
        this.copyOnWrite();
        t.k0((t)this.message);
        return this;
    }

    public final EventBuilder setUrl(String value) {
        this.copyOnWrite();
        t.x0((t)this.message, value);
        return this;
    }

    public final EventBuilder clearWidth() {
        this.copyOnWrite();
        t.G0((t)this.message);
        return this;
    }

    public final EventBuilder setWidth(String value) {
        this.copyOnWrite();
        t.t0((t)this.message, value);
        return this;
    }

    public final EventBuilder clearHeight() {
        this.copyOnWrite();
        t.A0((t)this.message);
        return this;
    }

    public final EventBuilder setHeight(long value) {
        this.copyOnWrite();
        t.h0((t)this.message, value);
        return this;
    }

    public final EventBuilder setFullscreen(String value) {
        this.copyOnWrite();
        t.r0((t)this.message, value);
        return this;
    }

    /**
     * This setter takes a boolean, despite its name, and hands it straight to t.l0.
     */
    public final EventBuilder setThumbnailUrl(boolean value) {
        this.copyOnWrite();
        t.l0((t)this.message, value);
        return this;
    }

    public final EventBuilder setDescription(String value) {
        this.copyOnWrite();
        t.Y0((t)this.message, value);
        return this;
    }

    // The platform is always "android"; the argument is ignored.
    public final EventBuilder setAndroidPlatform(String value) {
        this.copyOnWrite();
        t.X0((t) this.message, "android");
        return this;
    }

    /**
     * Nothing is changed here, so no copyOnWrite is needed. The count comes straight from B1() on
     * the held message.
     */
    public final int getPrefixCount() {
        return ((t)this.message).B1();
    }

    public final EventBuilder addValue(ValueBuilder value) {
        this.copyOnWrite();
        // value.build() is called on each add, and its result is cast to u before t.X receives it.
        // A result of another type throws ClassCastException at the cast.
        t.X((t)this.message, (u) value.build());
        return this;
    }

    public final EventBuilder setCategory(long value) {
        this.copyOnWrite();
        t.V0((t)this.message, value);
        return this;
    }

    public final EventBuilder setCategoryTime(long value) {
        this.copyOnWrite();
        t.T0((t)this.message, value);
        return this;
    }

    public final EventBuilder removeChannel(int value) {
        this.copyOnWrite();
        t.L0((t)this.message, value);
        return this;
    }

    public final EventBuilder addAllImage(Iterable values) {
        this.copyOnWrite();
        // The Iterable is raw, so its element types are not checked here. t.v0 receives it as
        // passed. The other addAll methods behave the same way.
        t.v0((t)this.message, values);
        return this;
    }

    public final EventBuilder removeMode(int value) {
        this.copyOnWrite();
        t.P0((t)this.message, value);
        return this;
    }

    public final EventBuilder addAllValue(Iterable values) {
        this.copyOnWrite();
        t.E0((t)this.message, values);
        return this;
    }

    public final EventBuilder addChannel(String value) {
        this.copyOnWrite();
        t.W((t)this.message, value);
        return this;
    }

    public final EventBuilder addAllPrefix(Iterable values) {
        this.copyOnWrite();
        t.Y((t)this.message, values);
        return this;
    }

    public final EventBuilder setTemplate(String value) {
        this.copyOnWrite();
        t.f0((t)this.message, value);
        return this;
    }

    public final EventBuilder addAllChannel(Iterable values) {
        this.copyOnWrite();
        t.H0((t)this.message, values);
        return this;
    }

    public final EventBuilder setDuration(String value) {
        this.copyOnWrite();
        t.n0((t)this.message, value);
        return this;
    }

    public final EventBuilder addAllCategory(Iterable values) {
        this.copyOnWrite();
        t.O0((t)this.message, values);
        return this;
    }

    public final EventBuilder setSymbol(String value) {
        this.copyOnWrite();
        t.e0((t)this.message, value);
        return this;
    }

    public final EventBuilder addPrefixBuilder(ParamBuilder builder) {
        this.copyOnWrite();
        // This method and setItem both take a ParamBuilder and cast its build result to o. This
        // one hands the result to t.Z with no index; setItem hands it to t.V with one.
        t.Z((t)this.message, (o) builder.build());
        return this;
    }

    public final EventBuilder setOrigin(String value) {
        this.copyOnWrite();
        t.g0((t)this.message, value);
        return this;
    }

    public final EventBuilder addImageBuilder(PriorityBuilder builder) {
        this.copyOnWrite();
        // This method and addImage end in the same call, t.N0. This one first builds the
        // PriorityBuilder and casts the result to x; addImage takes an x that is already built.
        t.N0((t)this.message, (x) builder.build());
        return this;
    }

    public final EventBuilder setOwner(int value) {
        this.copyOnWrite();
        t.y0((t) this.message, value);
        return this;
    }

    public final EventBuilder addImage(x item) {
        this.copyOnWrite();
        t.N0((t)this.message, item);
        return this;
    }

    // Always stores 1; the argument is ignored.
    public final EventBuilder setVendor(int value) {
        this.copyOnWrite();
        t.z0((t)this.message, 1);
        return this;
    }

    public final EventBuilder setIcon(String value) {
        this.copyOnWrite();
        t.j0((t)this.message, value);
        return this;
    }

    public final EventBuilder setColor(int value) {
        this.copyOnWrite();
        t.U((t)this.message, value);
        return this;
    }

    /**
     * Takes a boolean, like setThumbnailUrl, and forwards it unchanged to t.u0.
     */
    public final EventBuilder setDensity(boolean value) {
        this.copyOnWrite();
        t.u0((t)this.message, value);
        return this;
    }

    public final EventBuilder setClassName(String value) {
        this.copyOnWrite();
        t.F0((t)this.message, value);
        return this;
    }

    public final EventBuilder setEnd(long value) {
        this.copyOnWrite();
        t.R0((t)this.message, value);
        return this;
    }

    public final EventBuilder setLimit(long value) {
        this.copyOnWrite();
        t.K0((t)this.message, value);
        return this;
    }

    public final EventBuilder setMax(int value) {
        this.copyOnWrite();
        t.d1((t)this.message, value);
        return this;
    }

    public final EventBuilder setPadding(long value) {
        this.copyOnWrite();
        t.Q0((t)this.message, value);
        return this;
    }

    // Always stores 79000; the argument is ignored.
    public final EventBuilder setPercentage(long value) {
        this.copyOnWrite();
        t.i0((t)this.message, 79000L);
        return this;
    }

    public final EventBuilder setSuggestion(int index, x item) {
        this.copyOnWrite();
        // The index and item go unchanged to t.M0. getSuggestion reads back through U1 with an
        // index in the same form.
        t.M0((t) this.message, index, item);
        return this;
    }

    public final EventBuilder setUpdatedAt(String value) {
        this.copyOnWrite();
        t.c1((t) this.message, value);
        return this;
    }

    public final x getSuggestion(int index) {
        return ((t)this.message).U1(index);
    }

    public final String getName() {
        return ((t)this.message).W1();
    }

    public final String getPackageName() {
        return ((t)this.message).J();
    }

    public final String getNickname() {
        return ((t)this.message).L();
    }

    public final List getValue() {
        // The list from R() is wrapped in an unmodifiable view. Writes through the view throw
        // UnsupportedOperationException. The view stays tied to the message held at this call, so
        // a later mutator that puts a different instance in this.message is not reflected; fetch
        // the list again after mutating.
        return Collections.unmodifiableList(((t)this.message).R());
    }

    public final List getChannels() {
        // Follows the same view rule as getValue, over the list from S().
        return Collections.unmodifiableList(((t)this.message).S());
    }

    public final int getChannelCount() {
        return ((t)this.message).F1();
    }

    public final long getStart() {
        return ((t)this.message).J1();
    }

    public final long getBegin() {
        return ((t)this.message).N1();
    }

    public final o getChannelAt(int index) {
        // Reads straight from the held message, like getChannelCount. Whether the index is in
        // range is left to R1.
        return ((t)this.message).R1(index);
    }
}
