/*
 * Passes a bus event on only when the owner has registered that event name. It sends code 2 with a
 * bundle whose "events" entry holds the mapped name, or the original name when EventNameMapper
 * returns null.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzjb;

public final class EventForwarder implements v6.EventListener {
    public final BusSubscriber owner;

    public EventForwarder(BusSubscriber owner) {
        this.owner = owner;
    }

    @Override
    public final void onEvent(String origin, String event, Bundle bundle, long timestamp) {
        if (!owner.listeners.contains(event)) {
            return;
        }

        Bundle result = new Bundle();
        zzjb config = EventConstants.CONFIG;
        String mapped = EventNameMapper.map(event);
        result.putString("events", mapped != null ? mapped : event);

        BusSubscriber.getListener(owner).send(2, result);
    }
}
