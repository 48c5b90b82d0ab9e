/*
 * Keeps two key/value maps, a primary and a secondary, loaded from a PersistedStore at creation
 * and written back in the background after changes. Each Store marks its map dirty on an accepted
 * put and queues at most one flush task on the BackgroundExecutor. A flush copies the map under
 * the store's lock, clears the mark, and writes the copy outside the lock. For writes this class
 * itself exposes only putSecondary.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

public class TwoTierCache {

    public final Store primaryStore = new Store(false);
    public final Store secondaryStore = new Store(true);
    public final AtomicMarkableReference<String> markedKey = new AtomicMarkableReference<String>(null, false);
    public final PersistedStore keyBuilder;
    public final BackgroundExecutor executor;
    public final String name;

    public TwoTierCache(String name, FileStore fileStore, BackgroundExecutor executor) {
        this.name = name;
        this.keyBuilder = new PersistedStore(fileStore);
        this.executor = executor;
    }

    /**
     * Reads both key sets and the key through its own PersistedStore; the new cache builds another
     * one over the same FileStore, which flushes write through.
     */
    public static TwoTierCache create(String name, FileStore fileStore, BackgroundExecutor executor) {
        PersistedStore store = new PersistedStore(fileStore);
        TwoTierCache cache = new TwoTierCache(name, fileStore, executor);
        ((BoundedKeyMap) cache.primaryStore.markedStore.getReference()).putAll(store.readKeys(name, false));
        ((BoundedKeyMap) cache.secondaryStore.markedStore.getReference()).putAll(store.readKeys(name, true));
        // Loaded with the mark cleared, so the stored key starts unmarked.
        cache.markedKey.set(store.readKey(name), false);
        return cache;
    }

    /**
     * Returns the cache's BackgroundExecutor, which scheduleFlush submits flush tasks to.
     */
    public static BackgroundExecutor getKeyBuilder(TwoTierCache cache) {
        return cache.executor;
    }

    public static String getName(TwoTierCache cache) {
        return cache.name;
    }

    /**
     * Returns the PersistedStore that Store.flush writes through.
     */
    public static PersistedStore getExecutor(TwoTierCache cache) {
        return cache.keyBuilder;
    }

    public static String computeKey(String name, FileStore fileStore) {
        return new PersistedStore(fileStore).readKey(name);
    }

    public Map getPrimaryMap() {
        return this.primaryStore.snapshot();
    }

    public Map getSecondaryMap() {
        return this.secondaryStore.snapshot();
    }

    public boolean putSecondary(String key, String value) {
        return this.secondaryStore.put(key, value);
    }

    public class Store {
        public final AtomicReference pendingFlush;
        public final boolean secondary;
        public final AtomicMarkableReference markedStore;

        public Store(boolean secondary) {
            super();
            this.pendingFlush = new AtomicReference(null);
            this.secondary = secondary;
            // The secondary store passes 8192 instead of 1024 as the second BoundedKeyMap
            // argument; both pass 64 as the first.
            BoundedKeyMap keyMap = new BoundedKeyMap(64, secondary ? 8192 : 1024);
            this.markedStore = new AtomicMarkableReference(keyMap, false);
        }

        public Map snapshot() {
            return (Map) ((BoundedKeyMap) this.markedStore.getReference()).toMap();
        }

        public final void scheduleFlush() {
            final Store store = this;
            Callable flushTask = new Callable() {
                @Override
                public Object call() throws Exception {
                    // pendingFlush is cleared before flushing, so a put landing during the write
                    // can queue another flush and its change is still written.
                    store.pendingFlush.set(null);
                    store.flush();
                    return null;
                }
            };

            // Only one flush task is queued at a time.
            if (this.pendingFlush.compareAndSet(null, flushTask)) {
                TwoTierCache.getKeyBuilder(TwoTierCache.this).submit(flushTask);
            }
        }

        public final void flush() {
            Map snapshot;
            synchronized (this) {
                // An unmarked map has no change since the last flush, so nothing is written.
                if (this.markedStore.isMarked()) {
                    snapshot = (Map) ((BoundedKeyMap) this.markedStore.getReference()).toMap();
                    (this.markedStore).set(((BoundedKeyMap) this.markedStore.getReference()), false);
                } else {
                    snapshot = null;
                }
            }

            if (snapshot != null) {
                // The write happens outside the lock, so puts are not held up while it runs.
                TwoTierCache.getExecutor(TwoTierCache.this).writeKeys(TwoTierCache.getName(TwoTierCache.this), snapshot, this.secondary);
            }
        }

        public boolean put(String key, String value) {
            synchronized (this) {
                // A put that BoundedKeyMap refuses returns false and leaves the mark unchanged,
                // and no flush is scheduled.
                if (!((BoundedKeyMap) this.markedStore.getReference()).put(key, value)) {
                    return false;
                }

                (this.markedStore).set(((BoundedKeyMap) this.markedStore.getReference()), true);
            }

            this.scheduleFlush();
            return true;
        }
    }
}
