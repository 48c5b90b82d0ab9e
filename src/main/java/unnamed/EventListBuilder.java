/*
 * Wraps a measurement message of type i and edits it in place. Read methods cast the held message
 * and call its accessors. Each change first calls ensureMutable, then a static mutator on that
 * message, and returns this so calls can be chained. setEvent builds the given ClientInfoBuilder
 * and stores the built message at the index.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class EventListBuilder extends ProtoMessageBase implements ProtoBuilderContract {
    public EventListBuilder(EventListBuilderKey key) {
        super(com.google.android.gms.internal.measurement.i.I());
    }

    public final int getEventCount() {
        return ((com.google.android.gms.internal.measurement.i) message).E();
    }

    public final com.google.android.gms.internal.measurement.h getEvent(int index) {
        return ((com.google.android.gms.internal.measurement.i) message).G(index);
    }

    public final EventListBuilder clearEvents() {
        ensureMutable();
        com.google.android.gms.internal.measurement.i.T((com.google.android.gms.internal.measurement.i) message);
        return this;
    }

    public final EventListBuilder setEvent(int index, ClientInfoBuilder clientInfoBuilder) {
        ensureMutable();
        com.google.android.gms.internal.measurement.i.S((com.google.android.gms.internal.measurement.i) message, index, (com.google.android.gms.internal.measurement.h) clientInfoBuilder.build());
        return this;
    }

    public final String getName() {
        return ((com.google.android.gms.internal.measurement.i) message).N();
    }

    /**
     * Returns read-only views, so callers must change the lists through the builder methods.
     */
    public final List getEventsList() {
        return Collections.unmodifiableList(((com.google.android.gms.internal.measurement.i) message).O());
    }

    public final List getOtherList() {
        return Collections.unmodifiableList(((com.google.android.gms.internal.measurement.i) message).P());
    }

}
