/*
 * Builds a measurement message of type p and sets its timestamp and name in place after
 * ensureMutable. Each setter returns the builder so calls can be chained.
 */
package unnamed;

import com.google.android.gms.internal.measurement.p;

public final class ValueBuilder extends ProtoMessageBase implements ProtoBuilderContract {
    public ValueBuilder(MeasurementBuilderKey key) {
        super(p.E());
    }

    public final ValueBuilder setTimestamp(long value) {
        ensureMutable();
        p.G((p) message, value);
        return this;
    }

    public final ValueBuilder setName(String name) {
        ensureMutable();
        p.F((p) message, name);
        return this;
    }

}
