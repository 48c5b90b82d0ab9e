package app.storage;

/**
 * In-memory store that sits in front of a KeyValueStore; MemoryCacheStore keeps it in a map.
 */
public interface CacheStore {

    void clear();

    boolean contains(String key);

    boolean getBoolean(String key, boolean defVal);

    int getInt(String key, int defVal);

    long getLong(String key, long defVal);

    String getString(String key, String defVal);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putString(String key, String value);
}
