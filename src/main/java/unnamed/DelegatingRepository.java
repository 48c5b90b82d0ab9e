/*
 * Implements the item repository by forwarding each call unchanged to one of four collaborators,
 * adding no logic or state of its own. Indexed access, URL lookup, ordering and bulk replacement
 * go to the tab store; id-based updates, eviction, prefix queries, counts and key-value writes go
 * to the item cache; sync and add-on listing go to the add-on repository; bookmarks come from the
 * bookmark store. The settings store is only held and returned. Every result and exception is
 * therefore whatever the delegate produces, and the order of calls the caller needs is the
 * delegate's.
 */
package unnamed;

import app.model.HistoryItem;
import java.util.List;

public class DelegatingRepository implements ItemRepository {

    public final BookmarkStore store;
    public final ItemCache cache;
    public final TabStore localSource;
    public final AddonRepository remoteSource;
    public final SettingsStore settings;

    /**
     * No argument is checked for null, so a null collaborator only fails when a method routed to
     * it is called.
     */
    public DelegatingRepository(
        BookmarkStore store,
        ItemCache cache,
        TabStore localSource,
        AddonRepository remoteSource,
        SettingsStore settings
    ) {
        this.store = store;
        this.cache = cache;
        this.localSource = localSource;
        this.remoteSource = remoteSource;
        this.settings = settings;
    }

    @Override
    public HistoryItem findByUrl(String url) { return localSource.findByUrl(url); }

    /**
     * Sync goes only to the add-on repository; the local store and the cache are not touched here.
     */
    @Override
    public void sync() { remoteSource.sync(); }

    @Override
    public void removeAt(int index) { localSource.removeAt(index); }

    @Override
    public int indexOf(HistoryItem item) { return localSource.indexOf(item); }

    @Override
    public HistoryItem get(int index) { return localSource.get(index); }

    /**
     * Both the varargs ids and a zero-length call are passed straight to the cache.
     */
    @Override
    public void update(int... ids) { cache.update(ids); }

    /**
     * The notify flag is passed through unchanged; whether listeners are told depends on the tab
     * store.
     */
    @Override
    public void setAll(List items, boolean notify) { localSource.setAll(items, notify); }

    @Override
    public List getAll() { return localSource.getAll(); }

    @Override
    public List getCached() { return cache.getCached(); }

    @Override
    public List queryCache(String prefix, int limit) { return cache.queryCache(prefix, limit); }

    @Override
    public int countSince(long timestamp) { return cache.countSince(timestamp); }

    @Override
    public List queryByUrl(String prefix, int limit) { return localSource.queryByUrl(prefix, limit); }

    @Override
    public void evict(int id) { cache.evict(id); }

    @Override
    public List rangeCached(int from, int to) { return cache.rangeCached(from, to); }

    @Override
    public List getAllCached() { return cache.getAllCached(); }

    @Override
    public void putCached(String key, String value) { cache.putCached(key, value); }

    @Override
    public List getBookmarks() { return store.getBookmarks(); }

    @Override
    public List getRemoteAddons() { return remoteSource.getRemoteAddons(); }

    @Override
    public void clearCached() { cache.clearCached(); }

    /**
     * The returned count is the cache's own result.
     */
    @Override
    public int saveAll(List items) { return cache.saveAll(items); }

    @Override
    public void move(int fromIndex, int toIndex) { localSource.move(fromIndex, toIndex); }

    /**
     * Returns the instance passed to the constructor and never replaces it.
     */
    @Override
    public SettingsStore getSettings() { return settings; }
}
