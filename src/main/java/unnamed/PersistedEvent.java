/*
 * Immutable value holding an event's id, transport context and event. Null is rejected for the
 * last two, and equality, hash and string forms cover all three fields.
 */
package unnamed;

public final class PersistedEvent extends PersistedEventBase {
    public final long id;
    public final ListItem transportContext;
    public final Event event;

    public PersistedEvent(long id, ListItem transportContext, Event event) {
        this.id = id;
        if (transportContext == null) {
            NullChecks.throwNullPointer("Null transportContext");
            // Ensures nothing after a null check runs, so a field is never assigned null.
            throw null;
        }
        this.transportContext = transportContext;
        if (event == null) {
            NullChecks.throwNullPointer("Null event");
            throw null;
        }
        this.event = event;
    }

    @Override
    public Event getEvent() {
        return this.event;
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public ListItem getTransportContext() {
        return this.transportContext;
    }

    @Override
    public boolean equals(Object oo) {
        if (oo == this) {
            return true;
        }
        // Compares through the base-type getters, so an instance equals any PersistedEventBase
        // with the same three values.
        if (oo instanceof PersistedEventBase) {
            PersistedEventBase o = (PersistedEventBase) oo;
            return this.id == o.getId() && this.transportContext.equals(o.getTransportContext()) && this.event.equals(o.getEvent());
        }
        return false;
    }

    @Override
    public int hashCode() {
        long ll = this.id;
        // The id is folded to an int by XORing its high and low halves. Each field is then mixed
        // in with a multiply by 1000003 and an XOR.
        return ((((((int) (ll ^ (ll >>> 32))) ^ 1000003) * 1000003) ^ this.transportContext.hashCode()) * 1000003) ^ this.event.hashCode();
    }

    @Override
    public String toString() {
        return "PersistedEvent{id=" + this.id + ", transportContext=" + this.transportContext + ", event=" + this.event + "}";
    }
}
