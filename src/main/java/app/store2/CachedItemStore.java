/*
 * Caches GalvoBex entries from a ConfigStore backend in a synchronized map. It fills the cache by
 * a background refresh started in the constructor, and again on load and getAll. Writes, removes
 * and renames go to both the cache and the backend, while reads come only from the cache. Reads
 * may layer an optional in-memory override per key onto the cached value.
 */
package app.store2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.conf.ConfigStore;
import app.galvobex.EditableGalvoBex;
import app.galvobex.ExpiringGalvoBex;
import app.galvobex.GalvoBex;
import app.galvobex.GalvoBexUtils;
import app.util.ThreadUtils;

public class CachedItemStore implements ItemStore {
    /**
     * Compound updates lock on this map itself, which is also the lock its own methods use, so
     * single gets wait out a refresh rather than seeing it half done.
     */
    public final Map entries = Collections.synchronizedMap(new HashMap());

    public final ConfigStore backend;
    /**
     * Stays null while no override exists, so get can skip the override lookup.
     */
    public Map overrides = null;

    public CachedItemStore(ConfigStore backend) {
        this.backend = backend;
        // The first fill runs asynchronously, so get can return null for a stored key until it
        // completes.
        ThreadUtils.execute(() -> refresh());
    }

    @Override
    public boolean load(Map map) {
        backend.putAll(map);
        refresh();
        // The result reports only whether the input map had entries, not what the backend did with
        // them.
        return map.size() > 0;
    }

    @Override
    public void remove(String key) {
        synchronized (entries) {
            // The backend is touched only when the key was present in the cache.
            if (entries.remove(key) != null) {
                backend.remove(key);
            }
        }
    }

    @Override
    public boolean rename(String oldKey, String newKey) {
        if (oldKey == null || oldKey.isEmpty() || newKey == null || newKey.isEmpty() || oldKey.equals(newKey)) return false;
        synchronized (entries) {
            // An existing target key makes the rename fail. The cache moves the value only after
            // the backend reports a successful rename.
            if (entries.containsKey(newKey)) return false;
            GalvoBex conf = (GalvoBex) entries.get(oldKey);
            if (conf != null && backend.rename(oldKey, newKey)) {
                entries.remove(oldKey);
                entries.put(newKey, conf);
                return true;
            }
        }
        return false;
    }

    @Override
    public GalvoBex get(String key) {
        return get(key, false);
    }

    @Override
    public GalvoBex get(String key, boolean ignoreOverride) {
        if (key == null || key.isEmpty()) return null;
        GalvoBex conf = (GalvoBex) entries.get(key);
        if (ignoreOverride || overrides == null) return conf;
        ExpiringGalvoBex override = (ExpiringGalvoBex) overrides.get(key);
        if (override == null) return conf;
        // A stale override is dropped on read and the cached value is returned.
        if (override.isExpired() || override.getConf() == null) {
            removeOverride(key);
            return conf;
        }
        // Rank 0 replaces the cached value, rank 1 merges the cached value with the override, and
        // any other rank leaves the cached value unchanged.
        switch (override.getRank()) {
            case 0: return override.getConf();
            case 1: return GalvoBexUtils.mergeGalvoBex(conf, override.getConf());
            default: return conf;
        }
    }

    @Override
    public Map getAll() {
        refresh();
        // This returns the live cache map itself, after a full reload from the backend.
        return entries;
    }

    @Override
    public void putOverride(String key, ExpiringGalvoBex overrideConf) {
        if (key == null || key.isEmpty() || overrideConf == null || overrideConf.getConf() == null || overrideConf.isExpired()) return;
        if (overrides == null) overrides = new HashMap();
        overrides.put(key, overrideConf);
    }

    @Override
    public EditableGalvoBex getResult(String key) {
        GalvoBex conf = get(key, false);
        // A missing key yields an empty EditableGalvoBex. Otherwise a copy is returned, so edits
        // never reach the cache.
        if (conf == null) return new EditableGalvoBex();
        return GalvoBexUtils.copyGalvoBex(conf);
    }

    @Override
    public List keys() {
        ArrayList keys;
        synchronized (entries) {
            keys = new ArrayList(entries.keySet());
        }
        // Sorting happens on the snapshot, outside the lock.
        Collections.sort(keys);
        return keys;
    }

    @Override
    public void removeOverride(String key) {
        if (overrides == null || key == null || key.isEmpty()) return;
        overrides.remove(key);
        // An emptied override map is reset to null so later reads take the fast path.
        if (overrides.isEmpty()) overrides = null;
    }

    @Override
    public void put(String key, GalvoBex conf) {
        // Blank or null values are ignored rather than stored.
        if (key == null || key.isEmpty() || conf == null || conf.isBlank()) return;
        synchronized (entries) {
            entries.put(key, conf);
            backend.put(key, conf);
        }
    }

    public final void refresh() {
        synchronized (entries) {
            entries.clear();
            entries.putAll(backend.getAll());
        }
    }
}
