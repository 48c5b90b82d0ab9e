/*
 * Holds the current Context and notifies every registered listener whenever one is attached.
 */
package unnamed;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextHolder {

    public final Set listeners = new CopyOnWriteArraySet();

    public volatile Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public final void addListener(ContextListener listener) {
        Context context = this.context;
        // A listener added after attach is called at once with the current context, then kept for
        // later attaches.
        if (context != null) listener.onContextReady(context);
        this.listeners.add(listener);
    }

    /**
     * Listeners stay registered after clear.
     */
    public final void clear() {
        this.context = null;
    }

    public final void attach(Context context) {
        this.context = context;
        for (ContextListener listener : (Set<ContextListener>) this.listeners) {
            listener.onContextReady(context);
        }
    }
}
