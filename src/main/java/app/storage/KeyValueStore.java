package app.storage;

/**
 * Persistent key-value store; PrefsStore keeps it in SharedPreferences.
 */
public interface KeyValueStore {

    boolean putStringNow(String key, String value);

    boolean contains(String key);

    boolean getBoolean(String key, boolean defVal);

    int getInt(String key, int defVal);

    long getLong(String key, long defVal);

    String getString(String key, String defVal);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putString(String key, String value);

    /** Every stored value by its key. */
    java.util.Map<String, ?> getAll();
}
