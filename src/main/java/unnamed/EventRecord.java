/*
 * Plain event holder that converts to and from the measurement library's zzau event. fromEvent
 * copies fields out of an event, and toEvent builds a new one.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.measurement.internal.zzas;
import com.google.android.gms.measurement.internal.zzau;

public final class EventRecord {
    public final String name;
    public final String origin;
    public final Bundle params;
    public final long timestamp;

    public EventRecord(String name, String origin, Bundle params, long timestamp) {
        this.name = name;
        this.origin = origin;
        this.params = params;
        this.timestamp = timestamp;
    }

    public static EventRecord fromEvent(zzau event) {
        return new EventRecord(event.c, event.m, event.e.g(), event.n);
    }

    public final zzau toEvent() {
        // The params are copied into a new Bundle, so later changes to this record's params do not
        // reach the returned event.
        return new zzau(this.name, new zzas(new Bundle(this.params)), this.origin, this.timestamp);
    }

    @Override
    public final String toString() {
        // Requires params to be non-null; the timestamp is left out.
        return "origin=" + this.origin + ",name=" + this.name + ",params=" + this.params.toString();
    }
}
