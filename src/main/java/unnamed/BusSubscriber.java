/*
 * Binds a k4.b listener to a v6 bus: the constructor creates an EventForwarder over itself and
 * passes it to bus.b, and getListener returns the stored listener.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public final class BusSubscriber {

    public final k4.b listener;
    public final v6 bus;
    public final EventForwarder handler;
    public final Set listeners;

    public BusSubscriber(v6 bus, k4.b listener) {
        this.listener = listener;
        this.bus = bus;
        this.handler = new EventForwarder(this);
        bus.b(this.handler);
        this.listeners = new HashSet();
    }

    public static k4.b getListener(BusSubscriber subscriber) {
        return subscriber.listener;
    }
}
