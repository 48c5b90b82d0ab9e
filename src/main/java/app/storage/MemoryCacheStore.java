/*
 * In-memory CacheStore that keeps values in a SimpleArrayMap by key; each typed getter returns the
 * stored value only when its boxed type matches. Every put ignores a null or empty key, and every
 * get answers it with the default. A null string is saved as NullMarker, so it can be told apart
 * from an absent key.
 */
package app.storage;

import androidx.collection.SimpleArrayMap;

/**
 * Memory cache store
 */
public class MemoryCacheStore implements CacheStore {

    public final SimpleArrayMap<String, Object> cache = new SimpleArrayMap<>(32);

    @Override
    public void clear() {
        cache.clear();
    }

    @Override
    public boolean contains(String key) {
        // A key holding NullMarker counts as present, since only a missing entry returns null.
        return key != null && !key.isEmpty() && cache.get(key) != null;
    }

    @Override
    public boolean getBoolean(String key, boolean defVal) {
        if (key == null || key.isEmpty()) {
            return defVal;
        }
        Object v = cache.get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return defVal;
    }

    @Override
    public int getInt(String key, int defVal) {
        if (key == null || key.isEmpty()) {
            return defVal;
        }
        Object v = cache.get(key);
        // The type must match exactly: after putInt("a", 1), getLong("a", 0) returns 0, because
        // the stored value is an Integer.
        if (v instanceof Integer) {
            return (Integer) v;
        }
        return defVal;
    }

    @Override
    public long getLong(String key, long defVal) {
        if (key == null || key.isEmpty()) {
            return defVal;
        }
        Object v = cache.get(key);
        if (v instanceof Long) {
            return (Long) v;
        }
        return defVal;
    }

    @Override
    public String getString(String key, String defVal) {
        if (key == null || key.isEmpty()) {
            return defVal;
        }
        Object v = cache.get(key);
        if (v instanceof String) {
            return (String) v;
        } else if (v instanceof NullMarker) {
            return null;
        }
        return defVal;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        if (key != null && !key.isEmpty()) {
            cache.put(key, value);
        }
    }

    @Override
    public void putInt(String key, int value) {
        if (key != null && !key.isEmpty()) {
            cache.put(key, value);
        }
    }

    @Override
    public void putLong(String key, long value) {
        if (key != null && !key.isEmpty()) {
            cache.put(key, value);
        }
    }

    @Override
    public void putString(String key, String value) {
        if (key != null && !key.isEmpty()) {
            if (value == null) {
                cache.put(key, NullMarker.INSTANCE);
            } else {
                cache.put(key, value);
            }
        }
    }
}
