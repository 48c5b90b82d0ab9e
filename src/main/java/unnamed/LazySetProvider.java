/*
 * Collects providers and, on the first get, resolves each into a shared set that later calls
 * return as an unmodifiable view. Providers added before resolution wait in pending, and those
 * added after are resolved at once into the live set.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.inject.Provider;

public class LazySetProvider implements Provider  {
    public volatile Set resolved = null;
    public volatile Set pending = Collections.newSetFromMap(new ConcurrentHashMap());

    public LazySetProvider(Collection providers) {
        pending.addAll(providers);
    }

    public static LazySetProvider fromCollection(Collection providers) {
        // The cast requires the collection to be a Set, otherwise it throws ClassCastException.
        Set set = (Set) providers;
        return new LazySetProvider(set);
    }

    public synchronized void addProvider(Provider provider) {
        if (resolved == null) {
            pending.add(provider);
        } else {
            resolved.add(provider.get());
        }
    }

    @Override
    public Set get() {
        // Double-checked locking on the volatile field, so only the first caller creates the set
        // and drains pending.
        if (resolved == null) {
            synchronized (this) {
                if (resolved == null) {
                    resolvePending();
                }
            }
        }

        return Collections.unmodifiableSet(resolved);
    }

    // Resolves every pending provider once; later providers are resolved on add.
    public final synchronized void resolvePending() {
        Set target = Collections.newSetFromMap(new ConcurrentHashMap());
        Iterator<Provider> iterator = pending.iterator();
        while (iterator.hasNext()) {
            Provider next = iterator.next();
            target.add(next.get());
        }
        pending = null;
        this.resolved = target;
    }
}
